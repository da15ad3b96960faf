package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class EmbedView extends BlockView {
	public EmbedView(HtmlElement e) {
		super(e);
	}
}
