package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class ScrollPanel extends BlockView {
	public ScrollPanel(HtmlElement e) {
		super(e);
	}
}
