package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of record inputs (RecordView), registered on the window.
 */
public class JSRecordValue extends JSCtrlValue {

	private static final long serialVersionUID = 3012757582642986925L;

	private RecordView record_;

	public JSRecordValue() {
	}

	@Override
	public String getClassName() {
		return "JSRecordValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		record_ = (RecordView) view;
	}

	public int jsFunction_selectedDuration() {
		return record_.selectedDuration();
	}

	public String jsFunction_selectedFullPath() {
		return record_.selectedFullPath();
	}
}
