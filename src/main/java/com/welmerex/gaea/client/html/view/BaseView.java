package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class BaseView extends BlockView {
	public BaseView(HtmlElement e) {
		super(e);
	}
}
