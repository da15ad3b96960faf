package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * A named place in the page that a scroll by name can be sent to; it lays out and behaves as a
 * div.
 */
public class AnchorView extends DivView {
	public AnchorView(HtmlElement e) {
		super(e);
	}
}
