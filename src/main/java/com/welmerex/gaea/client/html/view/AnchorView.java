package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class AnchorView extends BlockView {
	public AnchorView(HtmlElement e) {
		super(e);
	}
}
