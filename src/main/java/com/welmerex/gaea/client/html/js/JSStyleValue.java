package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSStyleValue, registered on the window.
 */
public class JSStyleValue extends ScriptableObject {

	private static final long serialVersionUID = 1397577507932232854L;

	public JSStyleValue() {
	}

	@Override
	public String getClassName() {
		return "JSStyleValue";
	}
}
