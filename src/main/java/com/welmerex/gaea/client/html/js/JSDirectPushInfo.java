package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class DirectPushInfo, registered on the window.
 */
public class JSDirectPushInfo extends ScriptableObject {

	private static final long serialVersionUID = -4497033202744230062L;

	public JSDirectPushInfo() {
	}

	@Override
	public String getClassName() {
		return "DirectPushInfo";
	}
}
