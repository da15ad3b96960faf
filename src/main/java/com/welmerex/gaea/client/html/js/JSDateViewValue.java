package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSDateViewValue, registered on the window.
 */
public class JSDateViewValue extends ScriptableObject {

	private static final long serialVersionUID = 2283452314617760827L;

	public JSDateViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSDateViewValue";
	}
}
