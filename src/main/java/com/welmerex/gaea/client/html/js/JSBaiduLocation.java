package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class BaiduLocation, registered on the window.
 */
public class JSBaiduLocation extends ScriptableObject {

	private static final long serialVersionUID = -3087847284317794545L;

	public JSBaiduLocation() {
	}

	@Override
	public String getClassName() {
		return "BaiduLocation";
	}
}
