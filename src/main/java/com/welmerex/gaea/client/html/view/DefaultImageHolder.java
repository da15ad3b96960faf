package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class DefaultImageHolder extends BlockView {
	public DefaultImageHolder(HtmlElement e) {
		super(e);
	}
}
