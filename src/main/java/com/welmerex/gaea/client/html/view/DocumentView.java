package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class DocumentView extends BlockView {
	public DocumentView(HtmlElement e) {
		super(e);
	}
}
