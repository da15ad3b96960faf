package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHtmlValue, registered on the window.
 */
public class JSHtmlValue extends ScriptableObject {

	private static final long serialVersionUID = 1851010149657254593L;

	public JSHtmlValue() {
	}

	@Override
	public String getClassName() {
		return "JSHtmlValue";
	}
}
