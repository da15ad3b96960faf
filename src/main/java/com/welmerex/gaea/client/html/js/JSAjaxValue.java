package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * An ajax request made by a script (Ajax); ajaxInfo holds its settings, callbacks and result.
 */
public class JSAjaxValue extends ScriptableObject {

	private static final long serialVersionUID = -4424292916499711097L;

	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSAjaxValue() {
	}

	@Override
	public String getClassName() {
		return "Ajax";
	}
}
