package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class SlidingItem, registered on the window.
 */
public class JSSlidingItemInfo extends ScriptableObject {

	private static final long serialVersionUID = 2984109817602106858L;

	public JSSlidingItemInfo() {
	}

	@Override
	public String getClassName() {
		return "SlidingItem";
	}
}
