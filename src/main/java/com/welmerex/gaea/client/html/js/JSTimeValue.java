package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTimeValue, registered on the window.
 */
public class JSTimeValue extends ScriptableObject {

	private static final long serialVersionUID = 1887755399290319814L;

	public JSTimeValue() {
	}

	@Override
	public String getClassName() {
		return "JSTimeValue";
	}
}
