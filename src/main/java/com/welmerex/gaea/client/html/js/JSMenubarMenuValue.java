package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class MenubarMenu, registered on the window.
 */
public class JSMenubarMenuValue extends ScriptableObject {

	private static final long serialVersionUID = 3749883110254788180L;

	public JSMenubarMenuValue() {
	}

	@Override
	public String getClassName() {
		return "MenubarMenu";
	}
}
