package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHandWritingValue, registered on the window.
 */
public class JSHandWritingValue extends ScriptableObject {

	private static final long serialVersionUID = -3808614648420680211L;

	public JSHandWritingValue() {
	}

	@Override
	public String getClassName() {
		return "JSHandWritingValue";
	}
}
