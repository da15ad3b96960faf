package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSToggleValue, registered on the window.
 */
public class JSToggleValue extends ScriptableObject {

	private static final long serialVersionUID = 3065028353160845802L;

	public JSToggleValue() {
	}

	@Override
	public String getClassName() {
		return "JSToggleValue";
	}
}
