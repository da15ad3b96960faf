package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * One photo of a photo upload view: the image file of attribute 253 drawn to fit its box, with
 * the tag the user gave it (its value) on a band along the bottom.
 */
public class CalendarView extends ViewElement {

	private String path;

	public CalendarView(HtmlElement element) {
		super(element);
		menuOffset = new Rect2();
		AttributeMap attrs = getAttrs();
		path = attrs.getString(253, "");
		value = attrs.getString(201, "");
	}

	/** Path of the photo file. */
	public String getPath() {
		return path;
	}

	/** The photo's tag. */
	public String getValue() {
		return value;
	}

	public void setValue(String tag) {
		value = tag == null ? "" : tag;
		getAttrs().put(Integer.valueOf(201), value);
		notifyPageChange();
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : Math.max(width, 0);
		fixedHeight = styleHeight > 0 ? styleHeight : (height > 0 ? height : leftOffset);
		font = ThemeManager.instance.obtainFontSpec(0, AppUtils.scaledFontSize(1.0, isFormMode()));
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		Drawable image = null;
		if (path.length() > 0) {
			image = SystemImageCache.getInstance().getCustomImage2(path, HtmlPage.getGlobalCounter());
		}
		if (image != null) {
			painter.drawDrawable(image, painter.getCanvas(), rect, 1, this);
		} else {
			painter.drawPlaceholder(rect);
		}
		if (value != null && value.length() > 0) {
			int bandHeight = AppUtils.getTextHeight(font) + AppUtils.dp(8);
			Rect2 band = new Rect2(rect.x, rect.getBottom() - bandHeight, rect.width, bandHeight);
			painter.drawRect(band, Color.BLACK, 0, 0.5, Paint.Style.FILL);
			band.inflate(-AppUtils.dp(4));
			painter.drawText(value, Color.WHITE, band, 0, 50, font, -1);
		}
	}

	@Override
	public void onText(String text) {
		setValue(text);
	}

	@Override
	public String getDescription() {
		return value;
	}
}
