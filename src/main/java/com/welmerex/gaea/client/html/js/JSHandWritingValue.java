package com.welmerex.gaea.client.html.js;

/**
 * The script class of handwriting elements (HandSignView2), registered on the window.
 */
public class JSHandWritingValue extends JSCtrlValue {

	private static final long serialVersionUID = -3808614648420680211L;

	public JSHandWritingValue() {
	}

	@Override
	public String getClassName() {
		return "JSHandWritingValue";
	}
}
