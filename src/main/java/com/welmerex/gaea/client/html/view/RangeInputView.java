package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Range input: a track with a thumb between the min and max attributes (0 and 100 unless set),
 * moved in steps of the step attribute. Pressing or dragging on the track moves the thumb there;
 * the value is submitted under the name. The number spinner extends it.
 */
public class RangeInputView extends ViewElement {

	protected int min;
	protected int max;
	protected int step;
	protected int current;
	protected int initialCurrent;
	private boolean dragging;
	private Rect2 trackRect;
	private int thumbSize;

	public RangeInputView(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		trackRect = new Rect2();
		thumbSize = AppUtils.dp(24);
		AttributeMap attrs = getAttrs();
		name = attrs.getString(200, "");
		groupKey = attrs.getString(228, "");
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		min = AppUtils.parseInt(getRawAttribute("min"), 0);
		max = AppUtils.parseInt(getRawAttribute("max"), 100);
		if (max < min) {
			max = min;
		}
		step = AppUtils.parseInt(getRawAttribute("step"), 1);
		if (step <= 0) {
			step = 1;
		}
		current = clamp(AppUtils.parseInt(attrs.getString(201, ""), min + (max - min) / 2));
		initialCurrent = current;
		updateValue();
	}

	/** An attribute the parser kept by name only, or "". */
	protected String getRawAttribute(String key) {
		if (elementSource != null && elementSource.rawAttributes != null) {
			Object v = elementSource.rawAttributes.get(key);
			if (v != null) {
				return v.toString();
			}
		}
		return "";
	}

	/** Limits a value to min..max on a whole step from min. */
	protected int clamp(int v) {
		int stepped = min + Math.round((v - min) / (float) step) * step;
		if (stepped > max) {
			stepped = max;
		}
		if (stepped < min) {
			stepped = min;
		}
		return stepped;
	}

	protected void updateValue() {
		value = String.valueOf(current);
		getAttrs().put(Integer.valueOf(201), value);
	}

	/** Moves the thumb to x, relative to the view. */
	private void moveTo(int x) {
		int left = trackRect.x - menuOffset.x;
		if (trackRect.width <= 0) {
			return;
		}
		float ratio = (x - left) / (float) trackRect.width;
		int v = clamp(min + Math.round(ratio * (max - min)));
		if (v != current) {
			current = v;
			updateValue();
			notifyPageChange();
		}
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : AppUtils.getDefaultWidth();
		fixedHeight = thumbSize + AppUtils.dp(16);
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		boolean dimmed = !scrolling && (disabled || hidden);
		int trackHeight = AppUtils.dp(4);
		trackRect.x = rect.x + thumbSize / 2;
		trackRect.width = rect.width - thumbSize;
		trackRect.y = rect.y + (rect.height - trackHeight) / 2;
		trackRect.height = trackHeight;
		painter.drawRect(trackRect, ThemeManager.colorGray, trackHeight / 2, 1.0, Paint.Style.FILL);
		int thumbX = trackRect.x;
		if (max > min) {
			thumbX += (int) ((long) trackRect.width * (current - min) / (max - min));
		}
		Rect2 filled = new Rect2(trackRect.x, trackRect.y, thumbX - trackRect.x, trackHeight);
		painter.drawRect(filled, dimmed ? ThemeManager.colorSilver
				: styleSheet.getFillColor(ThemeManager.colorOrange, false), trackHeight / 2, 1.0, Paint.Style.FILL);
		Rect2 thumb = new Rect2(thumbX - thumbSize / 2, rect.y + (rect.height - thumbSize) / 2, thumbSize, thumbSize);
		painter.drawCircle(thumb, ThemeManager.colorWhite, 0, -1.0);
		painter.drawCircle(thumb, dimmed ? ThemeManager.colorSilver : ThemeManager.colorDimGray, AppUtils.dp(1), -1.0);
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return false;
		}
		msg.shape.touchedView = this;
		setTouchable(true);
		focusFlag = true;
		dragging = true;
		moveTo(msg.width);
		return true;
	}

	@Override
	public boolean onRange(RangeMessage msg) {
		if (!dragging) {
			return false;
		}
		moveTo(msg.from);
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (!dragging) {
			return false;
		}
		dragging = false;
		focusFlag = false;
		msg.canvas.targetView = this;
		return true;
	}

	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attrs = getAttrs();
		if (attrs.getBoolean(222, false)) {
			return true;
		}
		String key = attrs.getString(200, "");
		if (key.length() > 0) {
			headers.put(key, value);
		}
		return true;
	}

	@Override
	public void onText(String text) {
		current = clamp(AppUtils.parseInt(text, current));
		updateValue();
		notifyPageChange();
	}

	/** A value a script sets moves the thumb there, as a drag does. */
	@Override
	public void setValue(String text) {
		onText(text);
	}

	@Override
	public void onReset() {
		current = initialCurrent;
		updateValue();
	}

	@Override
	public String getTagName() {
		return "range";
	}

	@Override
	public String getDescription() {
		return value;
	}
}
