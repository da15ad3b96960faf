package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSDivValue, registered on the window.
 */
public class JSDivValue extends ScriptableObject {

	private static final long serialVersionUID = 1353105972907718465L;

	public JSDivValue() {
	}

	@Override
	public String getClassName() {
		return "JSDivValue";
	}
}
