package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class TimeWindow, registered on the window.
 */
public class JSTimeWindowValue extends ScriptableObject {

	private static final long serialVersionUID = 476715264901974300L;

	public JSTimeWindowValue() {
	}

	@Override
	public String getClassName() {
		return "TimeWindow";
	}
}
