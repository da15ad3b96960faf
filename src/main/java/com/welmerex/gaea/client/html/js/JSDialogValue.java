package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSDialogValue, registered on the window.
 */
public class JSDialogValue extends ScriptableObject {

	private static final long serialVersionUID = -2480797780377842543L;

	public JSDialogValue() {
	}

	@Override
	public String getClassName() {
		return "JSDialogValue";
	}
}
