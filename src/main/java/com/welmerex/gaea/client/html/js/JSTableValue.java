package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlTableView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of table elements (HtmlTableView), registered on the window.
 */
public class JSTableValue extends JSCtrlValue {

	private static final long serialVersionUID = -368821764859945723L;

	private HtmlTableView table_;

	public JSTableValue() {
	}

	@Override
	public String getClassName() {
		return "JSTableValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		table_ = (HtmlTableView) view;
	}

	public boolean jsFunction_insertRow(JSTableRowValue row, int position) {
		return table_.insertRow(row, position);
	}

	public boolean jsFunction_removeRow(int index) {
		return table_.removeRow(index);
	}
}
