package com.welmerex.gaea.client.html.js;

/**
 * The script class of indexbar elements (IndexBarComponent), registered on the window.
 */
public class JSIndexbarValue extends JSNativeComponentValue {

	private static final long serialVersionUID = 1342204398765286564L;

	public JSIndexbarValue() {
	}

	@Override
	public String getClassName() {
		return "JSIndexbarValue";
	}
}
