package com.welmerex.gaea.client.html.js;

/**
 * The script class of autocompletetext inputs (AutoCompleteTextView), registered on the window.
 */
public class JSAutocompleteTextValue extends JSInputTextValue {

	private static final long serialVersionUID = 2578413754334858064L;

	public JSAutocompleteTextValue() {
	}

	@Override
	public String getClassName() {
		return "JSAutocompleteTextValue";
	}
}
