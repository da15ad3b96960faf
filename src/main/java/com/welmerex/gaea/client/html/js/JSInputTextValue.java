package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSInputTextValue, registered on the window.
 */
public class JSInputTextValue extends ScriptableObject {

	private static final long serialVersionUID = -4115670244414332069L;

	public JSInputTextValue() {
	}

	@Override
	public String getClassName() {
		return "JSInputTextValue";
	}
}
