package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHdivValue, registered on the window.
 */
public class JSHdivValue extends ScriptableObject {

	private static final long serialVersionUID = -1347565203051043527L;

	public JSHdivValue() {
	}

	@Override
	public String getClassName() {
		return "JSHdivValue";
	}
}
