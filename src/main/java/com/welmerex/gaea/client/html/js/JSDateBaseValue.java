package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class DataBase, registered on the window.
 */
public class JSDateBaseValue extends ScriptableObject {

	private static final long serialVersionUID = 885630373480457953L;

	public JSDateBaseValue() {
	}

	@Override
	public String getClassName() {
		return "DataBase";
	}
}
