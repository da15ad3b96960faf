package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager3;

/**
 * A direct form submit made by a script (DirectFormSubmit); its fields and files (the parts)
 * are posted to its url directly.
 */
public class JSDirectFormSubmitValue extends JSAjaxValue {

	private static final long serialVersionUID = -4203109596738715366L;

	public JSDirectFormSubmitValue() {
	}

	@Override
	public String getClassName() {
		return "DirectFormSubmit";
	}

	public void jsFunction_addData(String name, String value) {
		addPart(0, name, value);
	}

	public void jsFunction_addFile(String name, String path) {
		addPart(1, name, path);
	}

	private void addPart(int type, String name, String value) {
		DirectFormSubmitInfo part = new DirectFormSubmitInfo();
		part.type_ = type;
		part.name_ = name;
		part.value_ = value;
		ajaxInfo.directSubmitDatas_.add(part);
	}

	@Override
	public void jsFunction_send() {
		ajaxInfo.mPage = page();
		ConnectManager3.instance.sendFormSubmit(this);
	}
}
