package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTableStyleValue, registered on the window.
 */
public class JSTableStyleValue extends ScriptableObject {

	private static final long serialVersionUID = -3349016704490240732L;

	public JSTableStyleValue() {
	}

	@Override
	public String getClassName() {
		return "JSTableStyleValue";
	}
}
