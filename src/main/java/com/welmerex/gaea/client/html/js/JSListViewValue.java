package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSListViewValue, registered on the window.
 */
public class JSListViewValue extends ScriptableObject {

	private static final long serialVersionUID = 1455240091422458702L;

	public JSListViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSListViewValue";
	}
}
