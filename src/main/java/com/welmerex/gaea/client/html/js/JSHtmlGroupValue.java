package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHtmlGroupValue, registered on the window.
 */
public class JSHtmlGroupValue extends ScriptableObject {

	private static final long serialVersionUID = 4305974584813342220L;

	public JSHtmlGroupValue() {
	}

	@Override
	public String getClassName() {
		return "JSHtmlGroupValue";
	}
}
