package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of list item elements (LineItemView), registered on the window.
 */
public class JSListItemValue extends JSCtrlValue {

	private static final long serialVersionUID = 575715788200445673L;

	private LineItemView item_;

	public JSListItemValue() {
	}

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		item_ = (LineItemView) view;
	}

	public String jsGet_rIconText() {
		return item_.getRIconText();
	}

	public void jsSet_rIconText(String rIconText) {
		item_.setRIconText(rIconText);
	}

	public void jsFunction_setIconUrl(String url) {
		item_.setIconUrl(url);
	}

	public void jsFunction_setPressedIconUrl(String url) {
		item_.setPressedIconUrl(url);
	}

	public void jsFunction_setIconClickUrl(String url) {
		item_.setIconClickUrl(url);
	}

	public void jsFunction_setRightIconUrl(String url) {
		item_.setRightIconUrl(url);
	}

	public void jsFunction_setRightIconPressedUrl(String url) {
		item_.setRightIconPressedUrl(url);
	}

	public void jsFunction_setRIconClickUrl(String url) {
		item_.setRIconClickUrl(url);
	}

	public void jsFunction_setSummary(String summary) {
		item_.setSummary(summary);
	}

	public void jsFunction_setSubtitle(String subtitle) {
		item_.setSubtitle(subtitle);
	}

	public void jsFunction_setSideText(String text) {
		item_.setSideText(text);
	}

	public void jsFunction_setSelectedSideText(String text) {
		item_.setSelectedSideText(text);
	}

	public void jsFunction_setActionParam(String param) {
		item_.setActionParam(param);
	}

	public void jsFunction_setCheckable(boolean checkable) {
		item_.setCheckable(checkable);
	}
}
