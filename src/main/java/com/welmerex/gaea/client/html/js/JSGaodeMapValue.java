package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSGaodeMapValue, registered on the window.
 */
public class JSGaodeMapValue extends ScriptableObject {

	private static final long serialVersionUID = -2135607937179172670L;

	public JSGaodeMapValue() {
	}

	@Override
	public String getClassName() {
		return "JSGaodeMapValue";
	}
}
