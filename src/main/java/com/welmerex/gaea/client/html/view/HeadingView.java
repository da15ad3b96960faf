package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class HeadingView extends ViewElement {
	public HeadingView(HtmlElement e) {
		super(e);
	}
}
