package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHeaderValue, registered on the window.
 */
public class JSHeaderValue extends ScriptableObject {

	private static final long serialVersionUID = 650407067953503013L;

	public JSHeaderValue() {
	}

	@Override
	public String getClassName() {
		return "JSHeaderValue";
	}
}
