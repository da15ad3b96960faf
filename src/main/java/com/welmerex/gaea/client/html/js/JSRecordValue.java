package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSRecordValue, registered on the window.
 */
public class JSRecordValue extends ScriptableObject {

	private static final long serialVersionUID = 3012757582642986925L;

	public JSRecordValue() {
	}

	@Override
	public String getClassName() {
		return "JSRecordValue";
	}
}
