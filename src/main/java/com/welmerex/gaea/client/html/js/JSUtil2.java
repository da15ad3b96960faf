package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Second script helper object (window.util2), bound to its window.
 */
public class JSUtil2 extends ScriptableObject {

	private static final long serialVersionUID = -3187402659126607251L;

	private JSWindowValue glob_;

	public JSUtil2() {
	}

	public JSUtil2(JSWindowValue glob) {
		glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "JSUtil2";
	}
}
