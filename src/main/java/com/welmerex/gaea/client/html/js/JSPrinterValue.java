/*
 * Script wrapper for an input element backed by ShareableInputView. setView calls the base class
 * and then caches the cast view. Every property and function forwards to that cached view, so none
 * works before setView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.ShareableInputView;

public class JSPrinterValue extends JSCtrlValue{

	private static final long serialVersionUID = -4739800073893280334L;

	private ShareableInputView printerView_;
	public JSPrinterValue(){
	}
	
	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		printerView_ = (ShareableInputView)view;
	}
	
	@Override
	public String getClassName(){
		return "JSPrinterValue";
	}
	
	public String jsGet_className(){
		return printerView_.getTitle();
	}
	
	public void jsSet_className(String style){
		printerView_.reloadWithValue(style);
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	/**
	 * readonly reads the view's hidden flag, while assigning it calls setLocked.
	 */
	public boolean jsGet_readonly() {
		return printerView_.hidden;
	}
	public void jsSet_readonly(boolean flag) {
		printerView_.setLocked(flag);
	}
	
	public boolean jsGet_disabled() {
		return printerView_.disabled;
	}

	public void jsSet_disabled(boolean flag) {
		printerView_.setDisabled(flag);
	}
	
	public String jsGet_value() {
		return printerView_.getText();
	}

	public void jsSet_value(String text) {
		printerView_.setTextValue(text);
	}
	
	public String jsGet_name() {
		return printerView_.getName();
	}
	
	public String jsGet_id() {
		return printerView_.getGroupName();
	}
	
	public String jsGet_objName() {
		// Unlike the fixed names in the other wrappers, objName here is the element's own tag
		// name.
		return printerView_.getTagName();
	}
	
	/**
	 * focus and blur only switch whether the view accepts touches.
	 */
	public void jsFunction_focus() {
		printerView_.setTouchable(true);
	}
	
	public void jsFunction_blur() {
		printerView_.setTouchable(false);
	}

	public String jsFunction_getTitle3() {
		return printerView_.getTitle3();
	}
}
