package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GifImageElement;
import com.welmerex.gaea.client.html.view.ImgElement;

/**
 * The script class of img elements (ImgElement, GifImageElement for a gif), registered on the window.
 */
public class JSImgValue extends JSCtrlValue {

	private static final long serialVersionUID = -719770918860072490L;

	public JSImgValue() {
	}

	@Override
	public String getClassName() {
		return "JSImgValue";
	}

	public String jsGet_srcAttr() {
		return ((ImgElement) view_).getSrcAttr();
	}

	public void jsSet_srcAttr(String srcAttr) {
		((ImgElement) view_).setSrcAttr(srcAttr);
	}

	public String jsFunction_getRawSrc() {
		return ((ImgElement) view_).getRawSrc();
	}

	public void jsFunction_clearDrawable() {
		((ImgElement) view_).clearDrawable();
	}

	public String jsFunction_getImagePath() {
		return ((GifImageElement) view_).getImagePath();
	}
}
