package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class AppManager, registered on the window.
 */
public class JSAppManagerValue extends ScriptableObject {

	private static final long serialVersionUID = 1484076886330200238L;

	public JSAppManagerValue() {
	}

	@Override
	public String getClassName() {
		return "AppManager";
	}
}
