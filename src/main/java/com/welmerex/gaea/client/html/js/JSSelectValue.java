package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSSelectValue, registered on the window.
 */
public class JSSelectValue extends ScriptableObject {

	private static final long serialVersionUID = 3717115315515040990L;

	public JSSelectValue() {
	}

	@Override
	public String getClassName() {
		return "JSSelectValue";
	}
}
