package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class MailObject, registered on the window.
 */
public class JSMailObjectValue extends ScriptableObject {

	private static final long serialVersionUID = 471184906379194322L;

	public JSMailObjectValue() {
	}

	@Override
	public String getClassName() {
		return "MailObject";
	}
}
