package com.welmerex.gaea.client.html.js;

/**
 * The script class of hidden inputs (HiddenInputView), registered on the window.
 */
public class JSHiddenValue extends JSCtrlValue {

	private static final long serialVersionUID = 2066564249351495469L;

	public JSHiddenValue() {
	}

	@Override
	public String getClassName() {
		return "JSHiddenValue";
	}
}
