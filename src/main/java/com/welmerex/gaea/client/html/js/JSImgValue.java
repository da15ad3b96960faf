package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSImgValue, registered on the window.
 */
public class JSImgValue extends ScriptableObject {

	private static final long serialVersionUID = -719770918860072490L;

	public JSImgValue() {
	}

	@Override
	public String getClassName() {
		return "JSImgValue";
	}
}
