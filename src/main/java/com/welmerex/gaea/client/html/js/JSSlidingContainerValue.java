package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSSlidingContainerValue, registered on the window.
 */
public class JSSlidingContainerValue extends ScriptableObject {

	private static final long serialVersionUID = -1130957375199527617L;

	public JSSlidingContainerValue() {
	}

	@Override
	public String getClassName() {
		return "JSSlidingContainerValue";
	}
}
