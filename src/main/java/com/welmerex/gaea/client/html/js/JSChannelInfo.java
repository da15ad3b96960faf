package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class ChannelInfo, registered on the window.
 */
public class JSChannelInfo extends ScriptableObject {

	private static final long serialVersionUID = -1830278088098384966L;

	public JSChannelInfo() {
	}

	@Override
	public String getClassName() {
		return "ChannelInfo";
	}
}
