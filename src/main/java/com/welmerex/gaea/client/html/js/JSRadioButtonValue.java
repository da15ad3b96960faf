package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.RadioView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of radio inputs (RadioView), registered on the window.
 */
public class JSRadioButtonValue extends JSCtrlValue {

	private static final long serialVersionUID = -2991824618102135920L;

	private RadioView radio_;

	public JSRadioButtonValue() {
	}

	@Override
	public String getClassName() {
		return "JSRadioButtonValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		radio_ = (RadioView) view;
	}

	public boolean jsGet_checked() {
		return radio_.isChecked();
	}

	public void jsSet_checked(boolean checked) {
		radio_.setChecked(checked);
	}
}
