package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSFileItemValue, registered on the window.
 */
public class JSFileItemValue extends ScriptableObject {

	private static final long serialVersionUID = -3833788046317942027L;

	public JSFileItemValue() {
	}

	@Override
	public String getClassName() {
		return "JSFileItemValue";
	}
}
