package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSListDataProviderValue, registered on the window.
 */
public class JSListDataProviderValue extends ScriptableObject {

	private static final long serialVersionUID = 135359662080149657L;

	public JSListDataProviderValue() {
	}

	@Override
	public String getClassName() {
		return "JSListDataProviderValue";
	}
}
