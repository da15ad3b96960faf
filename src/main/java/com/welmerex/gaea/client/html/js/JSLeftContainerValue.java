package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSLeftContainerValue, registered on the window.
 */
public class JSLeftContainerValue extends ScriptableObject {

	private static final long serialVersionUID = -1643365383402606385L;

	public JSLeftContainerValue() {
	}

	@Override
	public String getClassName() {
		return "JSLeftContainerValue";
	}
}
