package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class EmphasisView extends ViewElement {
	public EmphasisView(HtmlElement e) {
		super(e);
	}
}
