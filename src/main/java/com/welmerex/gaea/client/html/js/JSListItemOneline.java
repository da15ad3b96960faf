package com.welmerex.gaea.client.html.js;

/**
 * The script class of oneline listitem elements (CameraMenuView), registered on the window.
 */
public class JSListItemOneline extends JSListItemValue {

	private static final long serialVersionUID = 2872496345338239104L;

	public JSListItemOneline() {
	}

	@Override
	public String getClassName() {
		return "JSListItemOneline";
	}
}
