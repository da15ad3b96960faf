package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSNativeComponentValue, registered on the window.
 */
public class JSNativeComponentValue extends ScriptableObject {

	private static final long serialVersionUID = 1877126775096358452L;

	public JSNativeComponentValue() {
	}

	@Override
	public String getClassName() {
		return "JSNativeComponentValue";
	}
}
