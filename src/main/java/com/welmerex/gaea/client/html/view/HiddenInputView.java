package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * Hidden input: takes no room and draws nothing, but submits its name and value with the form.
 */
public class HiddenInputView extends ViewElement {

	private String type;
	private String initialValue;

	public HiddenInputView(HtmlElement element) {
		super(element);
		AttributeMap attrs = getAttrs();
		name = attrs.getString(200, "");
		value = attrs.getString(201, "");
		groupKey = attrs.getString(228, "");
		type = attrs.getString(204, "hidden").trim().toLowerCase();
		disabled = attrs.getBoolean(222, false);
		initialValue = value;
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return 0;
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = 0;
		fixedHeight = 0;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
	}

	/**
	 * Puts the value under the name; a disabled input or one without a name adds nothing.
	 */
	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attrs = getAttrs();
		if (attrs.getBoolean(222, false)) {
			return true;
		}
		String key = attrs.getString(200, "");
		if (key.trim().length() > 0) {
			headers.put(key, attrs.getString(201, ""));
		}
		return true;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text == null ? "" : text;
		getAttrs().put(Integer.valueOf(201), value);
	}

	@Override
	public void onText(String text) {
		setValue(text);
	}

	@Override
	public void onReset() {
		setValue(initialValue);
	}

	@Override
	public String getDisplayText() {
		return type;
	}

	@Override
	public String getTagName() {
		return "hidden";
	}

	@Override
	public String getDescription() {
		return value;
	}
}
