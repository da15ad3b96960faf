package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class DownloadInfo, registered on the window.
 */
public class JSDownloadInfo extends ScriptableObject {

	private static final long serialVersionUID = -345315571007297432L;

	public JSDownloadInfo() {
	}

	@Override
	public String getClassName() {
		return "DownloadInfo";
	}
}
