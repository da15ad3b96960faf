package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSIndexbarValue, registered on the window.
 */
public class JSIndexbarValue extends ScriptableObject {

	private static final long serialVersionUID = 1342204398765286564L;

	public JSIndexbarValue() {
	}

	@Override
	public String getClassName() {
		return "JSIndexbarValue";
	}
}
