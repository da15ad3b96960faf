package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Location, registered on the window.
 */
public class JSLocationValue extends ScriptableObject {

	private static final long serialVersionUID = -1942892917600741926L;

	public JSLocationValue() {
	}

	@Override
	public String getClassName() {
		return "Location";
	}
}
