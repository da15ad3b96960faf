package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Decode, registered on the window.
 */
public class JSDecodeValue extends ScriptableObject {

	private static final long serialVersionUID = -4078170917653513043L;

	public JSDecodeValue() {
	}

	@Override
	public String getClassName() {
		return "Decode";
	}
}
