package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Vcard, registered on the window.
 */
public class JSVcardValue extends ScriptableObject {

	private static final long serialVersionUID = 297684402478836972L;

	public JSVcardValue() {
	}

	@Override
	public String getClassName() {
		return "Vcard";
	}
}
