package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSFormValue, registered on the window.
 */
public class JSFormValue extends ScriptableObject {

	private static final long serialVersionUID = -2850463299846994820L;

	public JSFormValue() {
	}

	@Override
	public String getClassName() {
		return "JSFormValue";
	}
}
