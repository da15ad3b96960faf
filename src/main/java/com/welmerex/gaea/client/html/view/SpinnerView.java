package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Number spinner: the value between a minus and a plus button. A tap on a button steps the value
 * by the step attribute (1 unless set), within the min and max attributes when they are set; the
 * value is submitted under the name.
 */
public class SpinnerView extends RangeInputView {

	/** -1 while the minus button is pressed, 1 for the plus button, 0 for none. */
	private int pressed;
	private Rect2 minusRect;
	private Rect2 plusRect;
	private int fontSize2;

	public SpinnerView(HtmlElement element) {
		super(element);
		minusRect = new Rect2();
		plusRect = new Rect2();
		fontSize2 = AppUtils.scaledFontSize(1.0, isFormMode());
		// Unlike the range, min and max are unbounded unless set.
		min = AppUtils.parseInt(getRawAttribute("min"), Integer.MIN_VALUE);
		max = AppUtils.parseInt(getRawAttribute("max"), Integer.MAX_VALUE);
		current = clamp(AppUtils.parseInt(getAttrs().getString(201, ""), min > 0 ? min : 0));
		initialCurrent = current;
		updateValue();
	}

	/** Limits a value to min..max, on any step. */
	@Override
	protected int clamp(int v) {
		return Math.max(min, Math.min(max, v));
	}

	/** Steps the value up (1) or down (-1). */
	private void stepBy(int direction) {
		long next = (long) current + (long) direction * step;
		int v = (int) Math.max(min, Math.min(max, next));
		if (v != current) {
			current = v;
			updateValue();
		}
		notifyPageChange();
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		fontSize2 = styleSheet.getFontSize(fontSize2, isFormMode());
		font = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(), fontSize2);
		fixedHeight = Math.max(AppUtils.getTextHeight(font) + AppUtils.dp(16), AppUtils.dp(40));
		leftOffset = styleWidth > 0 ? styleWidth : fixedHeight * 2 + AppUtils.dp(80);
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		boolean dimmed = !scrolling && (disabled || hidden);
		int radius = AppUtils.dp(4);
		int border = styleSheet.getBorderColor(ThemeManager.colorPaleGray, false);
		painter.drawFrame(rect, border, dimmed ? ThemeManager.colorLightGray : ThemeManager.colorWhite, radius,
				AppUtils.dp(1), false, -1.0);
		int buttonWidth = rect.height;
		minusRect.setBounds(rect.x, rect.y, buttonWidth, rect.height);
		plusRect.setBounds(rect.getRight() - buttonWidth, rect.y, buttonWidth, rect.height);
		painter.fillRoundRect(minusRect, radius, 1, pressed < 0 ? ThemeManager.colorGray : ThemeManager.colorLightGray,
				Painter.ROUND_LEFT, Paint.Style.FILL);
		painter.fillRoundRect(plusRect, radius, 1, pressed > 0 ? ThemeManager.colorGray : ThemeManager.colorLightGray,
				Painter.ROUND_RIGHT, Paint.Style.FILL);
		int signColor = dimmed ? ThemeManager.colorSilver : ThemeManager.colorDarkGray;
		int half = buttonWidth / 4;
		int lineWidth = AppUtils.dp(2);
		int cy = rect.y + rect.height / 2;
		int mx = minusRect.x + buttonWidth / 2;
		painter.drawLine(mx - half, cy, mx + half, cy, signColor, lineWidth);
		int px = plusRect.x + buttonWidth / 2;
		painter.drawLine(px - half, cy, px + half, cy, signColor, lineWidth);
		painter.drawLine(px, cy - half, px, cy + half, signColor, lineWidth);
		Rect2 textRect = new Rect2(minusRect.getRight(), rect.y, plusRect.x - minusRect.getRight(), rect.height);
		painter.drawText(value, dimmed ? ThemeManager.colorSilver : styleSheet.getTextColor(ThemeManager.colorDarkGray, false),
				textRect, 50, 50, font, -1);
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return false;
		}
		int x = msg.width + menuOffset.x;
		int y = msg.height + menuOffset.y;
		pressed = minusRect.contains(x, y) ? -1 : (plusRect.contains(x, y) ? 1 : 0);
		msg.shape.touchedView = this;
		focusFlag = pressed != 0;
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (!focusFlag || isOutOfBounds(msg.x, msg.y)) {
			pressed = 0;
			return false;
		}
		msg.canvas.targetView = this;
		return true;
	}

	/** Runs after the tap: a tap released on the button it pressed steps the value. */
	@Override
	public boolean onClickReleased() {
		if (focusFlag) {
			focusFlag = false;
			int direction = pressed;
			pressed = 0;
			stepBy(direction);
		}
		return false;
	}

	@Override
	public String getTagName() {
		return "spinner";
	}
}
