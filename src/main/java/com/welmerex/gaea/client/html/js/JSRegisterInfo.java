package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class RegisterInfo, registered on the window.
 */
public class JSRegisterInfo extends ScriptableObject {

	private static final long serialVersionUID = -1561665593144237079L;

	public JSRegisterInfo() {
	}

	@Override
	public String getClassName() {
		return "RegisterInfo";
	}
}
