package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSBaidumapValue, registered on the window.
 */
public class JSBaidumapValue extends ScriptableObject {

	private static final long serialVersionUID = 1165029874842809633L;

	public JSBaidumapValue() {
	}

	@Override
	public String getClassName() {
		return "JSBaidumapValue";
	}
}
