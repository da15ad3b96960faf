package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSHwDecodeValue, registered on the window.
 */
public class JSHwDecodeValue extends ScriptableObject {

	private static final long serialVersionUID = 1562161506536157271L;

	public JSHwDecodeValue() {
	}

	@Override
	public String getClassName() {
		return "JSHwDecodeValue";
	}
}
