package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSFixValue, registered on the window.
 */
public class JSFixValue extends ScriptableObject {

	private static final long serialVersionUID = -88768698882305878L;

	public JSFixValue() {
	}

	@Override
	public String getClassName() {
		return "JSFixValue";
	}
}
