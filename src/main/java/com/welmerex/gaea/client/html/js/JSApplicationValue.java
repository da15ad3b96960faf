package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class ApplicationInfo, registered on the window.
 */
public class JSApplicationValue extends ScriptableObject {

	private static final long serialVersionUID = 3948237920819556377L;

	public JSApplicationValue() {
	}

	@Override
	public String getClassName() {
		return "ApplicationInfo";
	}
}
