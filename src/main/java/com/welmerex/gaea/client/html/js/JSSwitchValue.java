package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSSwitchValue, registered on the window.
 */
public class JSSwitchValue extends ScriptableObject {

	private static final long serialVersionUID = -92013073142840527L;

	public JSSwitchValue() {
	}

	@Override
	public String getClassName() {
		return "JSSwitchValue";
	}
}
