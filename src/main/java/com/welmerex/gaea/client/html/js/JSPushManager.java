package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PushManager, registered on the window.
 */
public class JSPushManager extends ScriptableObject {

	private static final long serialVersionUID = -3003411346011365833L;

	public JSPushManager() {
	}

	@Override
	public String getClassName() {
		return "PushManager";
	}
}
