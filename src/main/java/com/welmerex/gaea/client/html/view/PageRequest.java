package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class PageRequest extends ViewElement {
	public PageRequest(HtmlElement e) {
		super(e);
	}
}
