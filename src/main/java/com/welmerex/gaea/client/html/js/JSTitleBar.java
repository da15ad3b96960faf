package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTitleBar, registered on the window.
 */
public class JSTitleBar extends ScriptableObject {

	private static final long serialVersionUID = -3956965406836809496L;

	public JSTitleBar() {
	}

	@Override
	public String getClassName() {
		return "JSTitleBar";
	}
}
