package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class XMLHttpRequest, registered on the window.
 */
public class XMLHttpRequest extends ScriptableObject {

	private static final long serialVersionUID = 2416481560530436311L;

	public XMLHttpRequest() {
	}

	@Override
	public String getClassName() {
		return "XMLHttpRequest";
	}
}
