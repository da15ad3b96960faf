package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTableValue, registered on the window.
 */
public class JSTableValue extends ScriptableObject {

	private static final long serialVersionUID = -368821764859945723L;

	public JSTableValue() {
	}

	@Override
	public String getClassName() {
		return "JSTableValue";
	}
}
