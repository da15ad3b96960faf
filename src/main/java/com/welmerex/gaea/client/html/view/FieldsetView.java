package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * The fieldset block: a div grouping form inputs, drawn with its border and, like a div, opening
 * its href when tapped.
 */
public class FieldsetView extends DivView {
	public FieldsetView(HtmlElement e) {
		super(e);
	}
}
