/*
 * Script wrapper for one photo entry, backed by an ImageBox. setView binds the surrounding
 * BodyView, and setOption swaps in the ImageBox that the getters and setters edit. The src and
 * icon setters keep the raw script value in title or altText and store a resolved address in url
 * or src.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.ImageBox;

public class JSPhotoValue extends JSCtrlValue{
	
	private static final long serialVersionUID = -5383044065075828505L;
	public BodyView albumView;
	/**
	 * Starts as an empty ImageBox so that the getters and setters work before setOption supplies
	 * the real one.
	 */
	public ImageBox photo = new ImageBox();
	public JSPhotoValue()
	{
		
	}
	
	public JSPhotoValue(JSWindowValue glob, Object[] params)
	{
	}

	@Override
	public void setView(ViewElement view){
		super.setView(view);
		// The super call comes first, so the base class also records the view. The cast throws if
		// the element is not a BodyView.
		albumView = (BodyView)view;
	}
	
	public void setOption(ImageBox photo){
		this.photo = photo;
	}
	public ImageBox getView(){
		return photo;
	}
	
	@Override
	public String getClassName() {
		return "Photo";
	}
	public String jsGet_id() {
		return photo.href;
	}
	
	public void jsSet_id(String id) {
		photo.href = id;
	}

	public String jsGet_src() {
		return photo != null ? photo.title : "";
	}
	
	public void jsSet_src(String src) {
		if (src != null) {
			photo.title = src;
			// Values containing "http:/" or "cache@" are stored unchanged. Anything else, such as
			// "img/a.png", is resolved against the current page's appId, pageToken and
			// pushIdentifier.
			if(!src.contains("http:/") && !src.contains("cache@")){
				HtmlPage page = AppUtils.getCurrentPage();
				src = AppUtils.resolveUrl(page.appId, src, page.pageToken, page.pushIdentifier);
			}
			photo.url = src;
		}
	}

	public String jsGet_icon() {
		return photo != null ? photo.altText : "";
	}
	
	public void jsSet_icon(String src) {
		if (src != null) {
			photo.altText = src;
			// Uses the same rule as jsSet_src: the raw value goes to altText and the resolved one
			// to photo.src.
			if(!src.contains("http:/") && !src.contains("cache@")){
				HtmlPage page = AppUtils.getCurrentPage();
				src = AppUtils.resolveUrl(page.appId, src, page.pageToken, page.pushIdentifier);
			}
			photo.src = src;
		}
	}
	
	public String jsGet_caption() {
		return photo.text;
	}
	
	public void jsSet_caption(String caption)
	{
	    photo.text = caption;
	}
	
	public String jsGet_objName()
	{
		return "photo";
	}
	
}
