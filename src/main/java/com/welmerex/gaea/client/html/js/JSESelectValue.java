package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSESelectValue, registered on the window.
 */
public class JSESelectValue extends ScriptableObject {

	private static final long serialVersionUID = 995166876325225606L;

	public JSESelectValue() {
	}

	@Override
	public String getClassName() {
		return "JSESelectValue";
	}
}
