package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class ArrayList, registered on the window.
 */
public class JSArrayList extends ScriptableObject {

	private static final long serialVersionUID = 496104988063076401L;

	public JSArrayList() {
	}

	@Override
	public String getClassName() {
		return "ArrayList";
	}
}
