package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSContextmenuValue, registered on the window.
 */
public class JSContextmenuValue extends ScriptableObject {

	private static final long serialVersionUID = -1242011573979695814L;

	public JSContextmenuValue() {
	}

	@Override
	public String getClassName() {
		return "JSContextmenuValue";
	}
}
