package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSPageView, registered on the window.
 */
public class JSPageView extends ScriptableObject {

	private static final long serialVersionUID = -1841612735398279486L;

	public JSPageView() {
	}

	@Override
	public String getClassName() {
		return "JSPageView";
	}
}
