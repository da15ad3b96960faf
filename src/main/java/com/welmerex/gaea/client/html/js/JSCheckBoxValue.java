package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSCheckBoxValue, registered on the window.
 */
public class JSCheckBoxValue extends ScriptableObject {

	private static final long serialVersionUID = 3870719394748609414L;

	public JSCheckBoxValue() {
	}

	@Override
	public String getClassName() {
		return "JSCheckBoxValue";
	}
}
