package com.welmerex.gaea.client.html.js;

/**
 * The script class of range inputs (RangeInputView), registered on the window.
 */
public class JSSliderValue extends JSCtrlValue {

	private static final long serialVersionUID = 1846186019511390331L;

	public JSSliderValue() {
	}

	@Override
	public String getClassName() {
		return "JSSliderValue";
	}
}
