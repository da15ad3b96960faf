package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSTabbarValue, registered on the window.
 */
public class JSTabbarValue extends ScriptableObject {

	private static final long serialVersionUID = -4571840122162009798L;

	public JSTabbarValue() {
	}

	@Override
	public String getClassName() {
		return "JSTabbarValue";
	}
}
