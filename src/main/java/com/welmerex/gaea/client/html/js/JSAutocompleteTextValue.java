package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSAutocompleteTextValue, registered on the window.
 */
public class JSAutocompleteTextValue extends ScriptableObject {

	private static final long serialVersionUID = 2578413754334858064L;

	public JSAutocompleteTextValue() {
	}

	@Override
	public String getClassName() {
		return "JSAutocompleteTextValue";
	}
}
