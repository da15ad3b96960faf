package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSRadioButtonValue, registered on the window.
 */
public class JSRadioButtonValue extends ScriptableObject {

	private static final long serialVersionUID = -2991824618102135920L;

	public JSRadioButtonValue() {
	}

	@Override
	public String getClassName() {
		return "JSRadioButtonValue";
	}
}
