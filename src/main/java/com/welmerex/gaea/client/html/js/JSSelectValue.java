package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.SelectPopup;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of select elements (SelectPopup), registered on the window.
 */
public class JSSelectValue extends JSCtrlValue {

	private static final long serialVersionUID = 3717115315515040990L;

	private SelectPopup select_;

	public JSSelectValue() {
	}

	@Override
	public String getClassName() {
		return "JSSelectValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		select_ = (SelectPopup) view;
	}

	public String jsGet_value() {
		return select_.getSelectedText();
	}

	public void jsSet_value(String value) {
		select_.selectByValue(value);
	}

	public void jsFunction_setReadOnly(boolean readOnly) {
		select_.setReadOnly(readOnly);
	}

	public boolean jsFunction_insertOption(JSOptionValue option, int index) {
		return select_.insertOption(option.option, index);
	}

	public boolean jsFunction_removeOption(int index) {
		return select_.removeOption(index);
	}

	public int jsFunction_indexOfOption(JSOptionValue option) {
		return select_.indexOfOption(option.option);
	}

	public Object jsFunction_getOptions() {
		return JSOptionValue.toArray(glob_, select_.getOptions());
	}

	public int jsFunction_getOptionCount() {
		return select_.getOptionCount();
	}

	public boolean jsFunction_clearOptions() {
		return select_.clearOptions();
	}
}
