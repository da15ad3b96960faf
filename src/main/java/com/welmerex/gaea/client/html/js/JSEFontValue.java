package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSEFontValue, registered on the window.
 */
public class JSEFontValue extends ScriptableObject {

	private static final long serialVersionUID = -4385480531934574197L;

	public JSEFontValue() {
	}

	@Override
	public String getClassName() {
		return "JSEFontValue";
	}
}
