package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Date, registered on the window.
 */
public class JSDateValue extends ScriptableObject {

	private static final long serialVersionUID = 428626638477383483L;

	public JSDateValue() {
	}

	@Override
	public String getClassName() {
		return "Date";
	}
}
