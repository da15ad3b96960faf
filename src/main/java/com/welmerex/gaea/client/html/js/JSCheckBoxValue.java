package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of checkbox inputs (CheckBoxView), registered on the window.
 */
public class JSCheckBoxValue extends JSCtrlValue {

	private static final long serialVersionUID = 3870719394748609414L;

	private CheckBoxView checkBox_;

	public JSCheckBoxValue() {
	}

	@Override
	public String getClassName() {
		return "JSCheckBoxValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		checkBox_ = (CheckBoxView) view;
	}

	public boolean jsGet_checked() {
		return checkBox_.isChecked();
	}

	public void jsSet_checked(boolean checked) {
		checkBox_.setChecked(checked);
	}

	public void jsFunction_click() {
		checkBox_.performClick();
	}
}
