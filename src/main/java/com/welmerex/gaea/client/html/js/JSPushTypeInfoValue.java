package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PushTypeInfo, registered on the window.
 */
public class JSPushTypeInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 3093533612697883303L;

	public JSPushTypeInfoValue() {
	}

	@Override
	public String getClassName() {
		return "PushTypeInfo";
	}
}
