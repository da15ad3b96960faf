package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSGridValue, registered on the window.
 */
public class JSGridValue extends ScriptableObject {

	private static final long serialVersionUID = -3728138210761277040L;

	public JSGridValue() {
	}

	@Override
	public String getClassName() {
		return "JSGridValue";
	}
}
