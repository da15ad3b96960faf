package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class CallRecord, registered on the window.
 */
public class JSCallRecordValue extends ScriptableObject {

	private static final long serialVersionUID = 2445187338263443210L;

	public JSCallRecordValue() {
	}

	@Override
	public String getClassName() {
		return "CallRecord";
	}
}
