package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class FieldsetView extends BlockView {
	public FieldsetView(HtmlElement e) {
		super(e);
	}
}
