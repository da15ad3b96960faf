package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSListItemValue, registered on the window.
 */
public class JSListItemValue extends ScriptableObject {

	private static final long serialVersionUID = 575715788200445673L;

	public JSListItemValue() {
	}

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}
}
