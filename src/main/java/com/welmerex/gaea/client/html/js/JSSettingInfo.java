package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class SettingInfo, registered on the window.
 */
public class JSSettingInfo extends ScriptableObject {

	private static final long serialVersionUID = 2668998863754434204L;

	public JSSettingInfo() {
	}

	@Override
	public String getClassName() {
		return "SettingInfo";
	}
}
