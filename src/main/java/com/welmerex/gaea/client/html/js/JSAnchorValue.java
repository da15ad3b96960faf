package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSAnchorValue, registered on the window.
 */
public class JSAnchorValue extends ScriptableObject {

	private static final long serialVersionUID = 566382214491785139L;

	public JSAnchorValue() {
	}

	@Override
	public String getClassName() {
		return "JSAnchorValue";
	}
}
