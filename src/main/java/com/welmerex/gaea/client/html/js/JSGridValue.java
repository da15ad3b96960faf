package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of grid elements (GridView2), registered on the window.
 */
public class JSGridValue extends JSCtrlValue {

	private static final long serialVersionUID = -3728138210761277040L;

	private GridView2 grid_;

	public JSGridValue() {
	}

	@Override
	public String getClassName() {
		return "JSGridValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		grid_ = (GridView2) view;
	}

	public void jsFunction_setCellsHtml(String html) {
		grid_.setCellsHtml(html);
	}

	public boolean jsFunction_insertCells(String html, int pos) {
		return grid_.insertCells(html, pos);
	}

	public void jsFunction_setSelectedCell(int pos) {
		grid_.setSelectedCell(pos);
	}

	public String jsFunction_buildCellsHtml() {
		return grid_.buildCellsHtml();
	}
}
