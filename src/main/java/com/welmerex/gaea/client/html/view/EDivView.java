package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * The ediv block: a div that the block layout keeps between its style's min-width and max-width
 * and places beside its siblings while they fit on the line (see BlockView.layoutChildren).
 */
public class EDivView extends DivView {
	public EDivView(HtmlElement e) {
		super(e);
	}
}
