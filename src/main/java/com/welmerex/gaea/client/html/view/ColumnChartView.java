package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * Chart element (tag 93, type "columnchart") drawn as vertical columns: the categories run along
 * the bottom and the values up the left side. The data is read as for BarChartView.
 */
public class ColumnChartView extends BarChartView {

	public ColumnChartView(HtmlElement e) {
		super(e);
	}

	@Override
	boolean isHorizontal() {
		return false;
	}
}
