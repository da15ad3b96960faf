package com.welmerex.gaea.client.html.js;

/**
 * The script class of form elements (DefaultImageHolder), registered on the window.
 */
public class JSFormValue extends JSCtrlValue {

	private static final long serialVersionUID = -2850463299846994820L;

	public JSFormValue() {
	}

	@Override
	public String getClassName() {
		return "JSFormValue";
	}
}
