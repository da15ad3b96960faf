package com.welmerex.gaea.client.html.js;

/**
 * The script class of date inputs (DateInputView), registered on the window.
 */
public class JSDateValue extends JSCtrlValue {

	private static final long serialVersionUID = 428626638477383483L;

	public JSDateValue() {
	}

	@Override
	public String getClassName() {
		return "JSDateValue";
	}
}
