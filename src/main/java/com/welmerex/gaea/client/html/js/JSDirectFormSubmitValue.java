package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A direct form submit made by a script (DirectFormSubmit); ajaxInfo holds its settings, parts, callbacks and result.
 */
public class JSDirectFormSubmitValue extends ScriptableObject {

	private static final long serialVersionUID = -4203109596738715366L;

	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSDirectFormSubmitValue() {
	}

	@Override
	public String getClassName() {
		return "DirectFormSubmit";
	}
}
