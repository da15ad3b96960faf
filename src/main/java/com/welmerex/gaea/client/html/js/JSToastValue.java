package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Toast, registered on the window.
 */
public class JSToastValue extends ScriptableObject {

	private static final long serialVersionUID = 3321456130859802434L;

	public JSToastValue() {
	}

	@Override
	public String getClassName() {
		return "Toast";
	}
}
