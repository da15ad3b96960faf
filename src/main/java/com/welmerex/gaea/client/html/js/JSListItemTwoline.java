package com.welmerex.gaea.client.html.js;

/**
 * The script class of twoline listitem elements (AttachPagerContainer), registered on the window.
 */
public class JSListItemTwoline extends JSListItemValue {

	private static final long serialVersionUID = 935301456434633844L;

	public JSListItemTwoline() {
	}

	@Override
	public String getClassName() {
		return "JSListItemTwoline";
	}
}
