package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSRightContainerValue, registered on the window.
 */
public class JSRightContainerValue extends ScriptableObject {

	private static final long serialVersionUID = 2346199797717652654L;

	public JSRightContainerValue() {
	}

	@Override
	public String getClassName() {
		return "JSRightContainerValue";
	}
}
