package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class BreakView extends ViewElement {
	public BreakView(HtmlElement e) {
		super(e);
	}
}
