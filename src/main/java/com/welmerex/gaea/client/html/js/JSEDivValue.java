package com.welmerex.gaea.client.html.js;

/**
 * The script class of ediv elements (EDivView), registered on the window.
 */
public class JSEDivValue extends JSDivValue {

	private static final long serialVersionUID = -3401072425221360724L;

	public JSEDivValue() {
	}

	@Override
	public String getClassName() {
		return "JSEDivValue";
	}
}
