package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Gps, registered on the window.
 */
public class JSGpsValue extends ScriptableObject {

	private static final long serialVersionUID = 3635671228490633301L;

	public JSGpsValue() {
	}

	@Override
	public String getClassName() {
		return "Gps";
	}
}
