/*
 * A view element for a form control that keeps its text, length limit, hint and type, and can
 * register itself as the active owner in the FilePreviewHelper singleton.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;

public class ControlView extends ViewElement {
	public ControlView(HtmlElement node) {
		super(node);
	}

	public String text = "";

	public int maxLength = 0;

	public String hint = "";

	public String type = "";

	/**
	 * Only the value is stored; the unit name, type, radix and focus arguments are ignored here.
	 */
	public void setValue(String value, String unitName, String type,
			String radix, boolean focused) {
		this.text = value;
	}

	public void registerAsActive() {
		FilePreviewHelper.getInstance().owner = this;
	}

}
