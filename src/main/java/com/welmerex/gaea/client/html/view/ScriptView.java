package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/** provisional */
public class ScriptView extends BlockView {
	public ScriptView(HtmlElement e) {
		super(e);
	}
}
