package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class LinkView extends BlockView {
	public LinkView(HtmlElement e) {
		super(e);
	}
}
