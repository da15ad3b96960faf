package com.welmerex.gaea.client.html.js;

/**
 * The script class of text and password inputs (TextInputView2), registered on the window.
 */
public class JSInputTextValue extends JSCtrlValue {

	private static final long serialVersionUID = -4115670244414332069L;

	public JSInputTextValue() {
	}

	@Override
	public String getClassName() {
		return "JSInputTextValue";
	}
}
