package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSItemValue, registered on the window.
 */
public class JSItemValue extends ScriptableObject {

	private static final long serialVersionUID = 3856436420839571218L;

	public JSItemValue() {
	}

	@Override
	public String getClassName() {
		return "JSItemValue";
	}
}
