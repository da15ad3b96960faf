package com.welmerex.gaea.client.html.js;

/**
 * The script class of efont elements (DrawerView), registered on the window.
 */
public class JSEFontValue extends JSCtrlValue {

	private static final long serialVersionUID = -4385480531934574197L;

	public JSEFontValue() {
	}

	@Override
	public String getClassName() {
		return "JSEFontValue";
	}
}
