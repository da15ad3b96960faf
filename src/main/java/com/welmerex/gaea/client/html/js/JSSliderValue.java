package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSSliderValue, registered on the window.
 */
public class JSSliderValue extends ScriptableObject {

	private static final long serialVersionUID = 1846186019511390331L;

	public JSSliderValue() {
	}

	@Override
	public String getClassName() {
		return "JSSliderValue";
	}
}
