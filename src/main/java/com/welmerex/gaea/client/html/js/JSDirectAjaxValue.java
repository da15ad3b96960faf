package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager3;

/**
 * A direct ajax request made by a script (DirectAjax); sent to its url directly, not through
 * the gateway; its functions are named by text.
 */
public class JSDirectAjaxValue extends JSAjaxValue {

	private static final long serialVersionUID = 2527421573272282979L;

	public JSDirectAjaxValue() {
	}

	@Override
	public String getClassName() {
		return "DirectAjax";
	}

	@Override
	public void jsFunction_send() {
		ajaxInfo.mPage = page();
		ConnectManager3.instance.sendAjax(this);
	}
}
