package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSFooterValue, registered on the window.
 */
public class JSFooterValue extends ScriptableObject {

	private static final long serialVersionUID = -1743329047632490695L;

	public JSFooterValue() {
	}

	@Override
	public String getClassName() {
		return "JSFooterValue";
	}
}
