package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of a elements (LinkElement), registered on the window.
 */
public class JSAnchorValue extends JSCtrlValue {

	private static final long serialVersionUID = 566382214491785139L;

	private LinkElement link_;

	public JSAnchorValue() {
	}

	@Override
	public String getClassName() {
		return "JSAnchorValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		link_ = (LinkElement) view;
	}

	public void jsFunction_setUrl2(String url) {
		link_.setUrl2(url);
	}
}
