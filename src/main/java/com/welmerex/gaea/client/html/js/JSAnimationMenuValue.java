package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSAnimationMenuValue, registered on the window.
 */
public class JSAnimationMenuValue extends ScriptableObject {

	private static final long serialVersionUID = -2242057709776883540L;

	public JSAnimationMenuValue() {
	}

	@Override
	public String getClassName() {
		return "JSAnimationMenuValue";
	}
}
