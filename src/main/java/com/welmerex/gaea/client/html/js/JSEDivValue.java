package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSEDivValue, registered on the window.
 */
public class JSEDivValue extends ScriptableObject {

	private static final long serialVersionUID = -3401072425221360724L;

	public JSEDivValue() {
	}

	@Override
	public String getClassName() {
		return "JSEDivValue";
	}
}
