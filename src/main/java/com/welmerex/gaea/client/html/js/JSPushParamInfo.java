package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class PushParamInfo, registered on the window.
 */
public class JSPushParamInfo extends ScriptableObject {

	private static final long serialVersionUID = -3552379633307156962L;

	public JSPushParamInfo() {
	}

	@Override
	public String getClassName() {
		return "PushParamInfo";
	}
}
