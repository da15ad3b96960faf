package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSListItemOneline, registered on the window.
 */
public class JSListItemOneline extends ScriptableObject {

	private static final long serialVersionUID = 2872496345338239104L;

	public JSListItemOneline() {
	}

	@Override
	public String getClassName() {
		return "JSListItemOneline";
	}
}
