package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class BodyView extends BlockView {
	public BodyView(HtmlElement e) {
		super(e);
	}
}
