package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSAlbumValue, registered on the window.
 */
public class JSAlbumValue extends ScriptableObject {

	private static final long serialVersionUID = 3037725188939765543L;

	public JSAlbumValue() {
	}

	@Override
	public String getClassName() {
		return "JSAlbumValue";
	}
}
