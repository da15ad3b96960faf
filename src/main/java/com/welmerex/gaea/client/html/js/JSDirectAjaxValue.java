package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A direct ajax request made by a script (DirectAjax); ajaxInfo holds its settings, callbacks and result.
 */
public class JSDirectAjaxValue extends ScriptableObject {

	private static final long serialVersionUID = 2527421573272282979L;

	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSDirectAjaxValue() {
	}

	@Override
	public String getClassName() {
		return "DirectAjax";
	}
}
