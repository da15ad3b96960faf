package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class BodyView2 extends BlockView {
	public BodyView2(HtmlElement e) {
		super(e);
	}
}
