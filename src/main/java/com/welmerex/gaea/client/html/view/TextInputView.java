/*
 * A view element for a text input that copies its settings into the owning HtmlPage when it is
 * built: a wrap flag, a placeholder taken from the first child element, and a name. It returns
 * true for every canvas message, paints nothing and handles no keys, while cleanup and release
 * defer to ViewElement.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;

public class TextInputView extends ViewElement {

	public String placeholder;
	private boolean wrap = true;

	public TextInputView(HtmlElement page) {
		super(page);
		
		// Runs inside the constructor after super, so getAttrs, elementSource and getDocument must
		// already work at that point.
		initAttributes();
	}
	
	// get all attributes from HTML elements
	private void initAttributes() {
		AttributeMap attrs = getAttrs();
		
		HtmlElement content = elementSource.getChild(0);
		
		wrap = attrs.getBoolean(311, true);
		// The placeholder stays a single space when the first child or its attributes are missing.
		placeholder = " ";
		
		if ((content != null) && (content.attributes != null)) {
			AttributeMap contentAttrs = content.attributes;
			placeholder = contentAttrs.getString(201, placeholder);
		}
		
		String name = attrs.getString(204, "");	
		
		HtmlPage page = getDocument();
		// Each new view overwrites the page's title, auto-size flag and status label.
		page.title = placeholder;
		page.isAutoSize = wrap;
		page.statusLabel = name;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		return true;
	}
		
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		return true;
	}
	
	@Override
	public void onDraw(Painter drawer, Rect2 rect, Context c,
			SettingsHolder settings) {
		
	}
	
	/**
	 * Handles no key code and always returns false.
	 */
	@Override
	public boolean onKeyEvent(int keycode, Context c) { 
		switch (keycode) {
		
        default : break;
		}
		
        return false; 
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}
	
	@Override
	public void release() {
		super.release();
	}	
}
