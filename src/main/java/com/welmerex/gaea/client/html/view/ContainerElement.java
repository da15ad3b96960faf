package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class ContainerElement extends BlockView {
	public ContainerElement(HtmlElement e) {
		super(e);
	}
}
