package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSSlidingItemValue, registered on the window.
 */
public class JSSlidingItemValue extends ScriptableObject {

	private static final long serialVersionUID = 4363993298900181528L;

	public JSSlidingItemValue() {
	}

	@Override
	public String getClassName() {
		return "JSSlidingItemValue";
	}
}
