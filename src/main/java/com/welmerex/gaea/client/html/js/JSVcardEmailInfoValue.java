package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class EmailInfo, registered on the window.
 */
public class JSVcardEmailInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -3434859703833801908L;

	public JSVcardEmailInfoValue() {
	}

	@Override
	public String getClassName() {
		return "EmailInfo";
	}
}
