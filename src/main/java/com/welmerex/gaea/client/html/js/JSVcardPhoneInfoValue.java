package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PhoneInfo, registered on the window.
 */
public class JSVcardPhoneInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -3301838916470046858L;

	public JSVcardPhoneInfoValue() {
	}

	@Override
	public String getClassName() {
		return "PhoneInfo";
	}
}
