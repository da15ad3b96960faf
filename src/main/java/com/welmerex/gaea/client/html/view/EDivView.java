package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class EDivView extends BlockView {
	public EDivView(HtmlElement e) {
		super(e);
	}
}
