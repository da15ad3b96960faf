package com.welmerex.gaea.client.html.js;

/**
 * Script wrapper of an html view, handed to the script functions the view's page calls.
 */
public class JSHtmlViewValue extends JSCtrlValue {

	private static final long serialVersionUID = -6406834972156620447L;

	public JSHtmlViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSHtmlViewValue";
	}
}
