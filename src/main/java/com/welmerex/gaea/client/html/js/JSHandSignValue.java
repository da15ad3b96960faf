package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHandSignValue, registered on the window.
 */
public class JSHandSignValue extends ScriptableObject {

	private static final long serialVersionUID = -170841920072210418L;

	public JSHandSignValue() {
	}

	@Override
	public String getClassName() {
		return "JSHandSignValue";
	}
}
