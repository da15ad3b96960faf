package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of menu elements (SelectView), registered on the window.
 */
public class JSESelectValue extends JSCtrlValue {

	private static final long serialVersionUID = 995166876325225606L;

	private SelectView select_;

	public JSESelectValue() {
	}

	@Override
	public String getClassName() {
		return "JSESelectValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		select_ = (SelectView) view;
	}

	public int jsFunction_indexOfItem(JSOptionValue option) {
		return select_.indexOfItem(option.option);
	}

	public void jsFunction_setSelectedValue(String value) {
		select_.setSelectedValue(value);
	}

	public void jsFunction_setSelectedKey(String key) {
		select_.setSelectedKey(key);
	}

	public void jsFunction_setSelectionLocked(boolean locked) {
		select_.setSelectionLocked(locked);
	}

	public void jsFunction_truncateItems(int index) {
		select_.truncateItems(index);
	}

	public boolean jsFunction_canScroll() {
		return select_.canScroll();
	}

	public boolean jsFunction_clearItems() {
		return select_.clearItems();
	}

	public String jsFunction_refreshSelectedValue() {
		return select_.refreshSelectedValue();
	}

	public String jsFunction_buildOptionsXml() {
		return select_.buildOptionsXml();
	}
}
