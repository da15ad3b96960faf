package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Tab, registered on the window.
 */
public class JSTabbarCellValue extends ScriptableObject {

	private static final long serialVersionUID = 1520447681776168104L;

	public JSTabbarCellValue() {
	}

	@Override
	public String getClassName() {
		return "Tab";
	}
}
