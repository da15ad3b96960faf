package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSMarqueeValue, registered on the window.
 */
public class JSMarqueeValue extends ScriptableObject {

	private static final long serialVersionUID = -1393354677446238830L;

	public JSMarqueeValue() {
	}

	@Override
	public String getClassName() {
		return "JSMarqueeValue";
	}
}
