package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * Multi-line list item: a line item of type 5, whose title and subtitle wrap over several lines,
 * styled by the view manager node its class names.
 */
public class ListItemsView extends LineItemView {

	public ListItemsView(HtmlElement element) {
		super(element);
		lineType = 5;
		loadAttributes2();
	}
}
