package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A direct download made by a script (DirectDownload); ajaxInfo holds its settings, callbacks and result.
 */
public class JSDirectDownloadValue extends ScriptableObject {

	private static final long serialVersionUID = 4009597444438720443L;

	public AjaxValueInfo ajaxInfo = new AjaxValueInfo();

	public JSDirectDownloadValue() {
	}

	@Override
	public String getClassName() {
		return "DirectDownload";
	}
}
