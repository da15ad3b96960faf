package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The window's log object (window.log).
 */
public class JSLogValue extends ScriptableObject {

	private static final long serialVersionUID = 2401939184718233302L;

	public JSLogValue() {
	}

	@Override
	public String getClassName() {
		return "JSLogValue";
	}
}
