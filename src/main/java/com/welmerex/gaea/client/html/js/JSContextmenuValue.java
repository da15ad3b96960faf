package com.welmerex.gaea.client.html.js;

/**
 * The script class of contextmenu elements (EmphasisView), registered on the window.
 */
public class JSContextmenuValue extends JSCtrlValue {

	private static final long serialVersionUID = -1242011573979695814L;

	public JSContextmenuValue() {
	}

	@Override
	public String getClassName() {
		return "JSContextmenuValue";
	}
}
