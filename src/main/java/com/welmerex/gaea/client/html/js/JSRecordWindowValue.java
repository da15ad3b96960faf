package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class Record, registered on the window.
 */
public class JSRecordWindowValue extends ScriptableObject {

	private static final long serialVersionUID = -2006866353337923537L;

	public JSRecordWindowValue() {
	}

	@Override
	public String getClassName() {
		return "Record";
	}
}
