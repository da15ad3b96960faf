package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class SangforInfo, registered on the window.
 */
public class JSSangforInfo extends ScriptableObject {

	private static final long serialVersionUID = -3064529143515344596L;

	public JSSangforInfo() {
	}

	@Override
	public String getClassName() {
		return "SangforInfo";
	}
}
