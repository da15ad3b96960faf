package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSFileSetValue, registered on the window.
 */
public class JSFileSetValue extends ScriptableObject {

	private static final long serialVersionUID = -1530863037334832245L;

	public JSFileSetValue() {
	}

	@Override
	public String getClassName() {
		return "JSFileSetValue";
	}
}
