package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSDragRefreshValue, registered on the window.
 */
public class JSDragRefreshValue extends ScriptableObject {

	private static final long serialVersionUID = -3651313828100242491L;

	public JSDragRefreshValue() {
	}

	@Override
	public String getClassName() {
		return "JSDragRefreshValue";
	}
}
