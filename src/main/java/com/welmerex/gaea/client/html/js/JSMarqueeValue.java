package com.welmerex.gaea.client.html.js;

/**
 * The script class of marquee elements (MarqueeTextView), registered on the window.
 */
public class JSMarqueeValue extends JSCtrlValue {

	private static final long serialVersionUID = -1393354677446238830L;

	public JSMarqueeValue() {
	}

	@Override
	public String getClassName() {
		return "JSMarqueeValue";
	}
}
