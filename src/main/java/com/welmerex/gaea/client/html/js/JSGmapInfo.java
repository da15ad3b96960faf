package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class GmapInfo, registered on the window.
 */
public class JSGmapInfo extends ScriptableObject {

	private static final long serialVersionUID = 450773399159886026L;

	public JSGmapInfo() {
	}

	@Override
	public String getClassName() {
		return "GmapInfo";
	}
}
