package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JsonArray, registered on the window.
 */
public class JsonArray extends ScriptableObject {

	private static final long serialVersionUID = 356893411943607102L;

	public JsonArray() {
	}

	@Override
	public String getClassName() {
		return "JsonArray";
	}
}
