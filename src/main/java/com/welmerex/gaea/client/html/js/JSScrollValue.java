package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSScrollValue, registered on the window.
 */
public class JSScrollValue extends ScriptableObject {

	private static final long serialVersionUID = -847565408322600853L;

	public JSScrollValue() {
	}

	@Override
	public String getClassName() {
		return "JSScrollValue";
	}
}
