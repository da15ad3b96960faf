package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHiddenValue, registered on the window.
 */
public class JSHiddenValue extends ScriptableObject {

	private static final long serialVersionUID = 2066564249351495469L;

	public JSHiddenValue() {
	}

	@Override
	public String getClassName() {
		return "JSHiddenValue";
	}
}
