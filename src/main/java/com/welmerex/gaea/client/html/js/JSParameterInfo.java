package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * One native parameter (ParameterInfo): its key and value.
 */
public class JSParameterInfo extends ScriptableObject {

	private static final long serialVersionUID = 6690427123004195524L;

	public String key;
	public String value;

	public JSParameterInfo() {
	}

	@Override
	public String getClassName() {
		return "ParameterInfo";
	}

	public String jsGet_key() {
		return key;
	}

	public String jsGet_value() {
		return value;
	}
}
