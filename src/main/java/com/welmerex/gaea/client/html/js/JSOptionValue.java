package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Option, registered on the window.
 */
public class JSOptionValue extends ScriptableObject {

	private static final long serialVersionUID = -3021900463962165890L;

	public JSOptionValue() {
	}

	@Override
	public String getClassName() {
		return "Option";
	}
}
