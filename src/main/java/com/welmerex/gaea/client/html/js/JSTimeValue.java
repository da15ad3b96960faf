package com.welmerex.gaea.client.html.js;

/**
 * The script class of time inputs (TimeInputView), registered on the window.
 */
public class JSTimeValue extends JSDateValue {

	private static final long serialVersionUID = 1887755399290319814L;

	public JSTimeValue() {
	}

	@Override
	public String getClassName() {
		return "JSTimeValue";
	}
}
