package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSMenubarViewValue, registered on the window.
 */
public class JSMenubarViewValue extends ScriptableObject {

	private static final long serialVersionUID = -4163506341762880361L;

	public JSMenubarViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSMenubarViewValue";
	}
}
