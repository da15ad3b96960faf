package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSListItemTwoline, registered on the window.
 */
public class JSListItemTwoline extends ScriptableObject {

	private static final long serialVersionUID = 935301456434633844L;

	public JSListItemTwoline() {
	}

	@Override
	public String getClassName() {
		return "JSListItemTwoline";
	}
}
