package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * A block holding photo entries, which scripts reach through the Photo value bound to it; it
 * lays out and draws its children as a block does.
 */
public class BodyView extends BlockView {
	public BodyView(HtmlElement e) {
		super(e);
	}
}
