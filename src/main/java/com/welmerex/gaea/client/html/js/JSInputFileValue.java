package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSInputFileValue, registered on the window.
 */
public class JSInputFileValue extends ScriptableObject {

	private static final long serialVersionUID = -540266494160624458L;

	public JSInputFileValue() {
	}

	@Override
	public String getClassName() {
		return "JSInputFileValue";
	}
}
