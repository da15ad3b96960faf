package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class ParagraphBreakView extends ViewElement {
	public ParagraphBreakView(HtmlElement e) {
		super(e);
	}
}
