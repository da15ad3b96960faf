package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTextAreaValue, registered on the window.
 */
public class JSTextAreaValue extends ScriptableObject {

	private static final long serialVersionUID = 2982375725015190438L;

	public JSTextAreaValue() {
	}

	@Override
	public String getClassName() {
		return "JSTextAreaValue";
	}
}
