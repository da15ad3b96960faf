package com.welmerex.gaea.client.html.js;

/**
 * The script class of scroll elements (FrameView), registered on the window.
 */
public class JSScrollValue extends JSCtrlValue {

	private static final long serialVersionUID = -847565408322600853L;

	public JSScrollValue() {
	}

	@Override
	public String getClassName() {
		return "JSScrollValue";
	}
}
