package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class DB, registered on the window.
 */
public class JSDbValue extends ScriptableObject {

	private static final long serialVersionUID = 3823789716775326057L;

	public JSDbValue() {
	}

	@Override
	public String getClassName() {
		return "DB";
	}
}
