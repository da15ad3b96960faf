package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class HashMap, registered on the window.
 */
public class JSHashMap extends ScriptableObject {

	private static final long serialVersionUID = 62575829786342885L;

	public JSHashMap() {
	}

	@Override
	public String getClassName() {
		return "HashMap";
	}
}
