package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import decode.CaptureActivity;

/**
 * Recognition input (type hwscandecode): a box with the text recognised and a recognition icon.
 * A tap opens the scanner screen under this view's id, and GaeaActivityController hands the text
 * it recognised back through setText.
 */
public class RichTextView extends ViewElement {

	private String initialValue;
	private Rect2 iconRect;
	private Rect2 textRect;
	private int fontSize2;

	public RichTextView(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		iconRect = new Rect2();
		textRect = new Rect2();
		elementBox = new Margins(12, 8, 12, 8);
		fontSize2 = AppUtils.scaledFontSize(1.0, isFormMode());
		AttributeMap attrs = getAttrs();
		name = attrs.getString(200, "");
		value = attrs.getString(201, "").trim();
		groupKey = attrs.getString(228, "");
		sourceText = attrs.getString(198, "");
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		initialValue = value;
		// The scanner's result comes back under this id.
		registerById(deviceDensity, this);
	}

	/** Takes the text recognised. */
	public void setText(String text) {
		value = text == null ? "" : text;
		getAttrs().put(Integer.valueOf(201), value);
		notifyPageChange();
	}

	private void openScanner() {
		if (disabled || hidden) {
			return;
		}
		try {
			Intent intent = new Intent(GaeaMain.appContext, CaptureActivity.class);
			intent.putExtra("ScannerctrlId", deviceDensity);
			intent.putExtra("mode", "hwscandecode");
			((Activity) GaeaMain.getAppContext()).startActivityForResult(intent, deviceDensity);
		} catch (Exception e) {
		}
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		fontSize2 = styleSheet.getFontSize(fontSize2, isFormMode());
		font = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() | styleSheet.getFontWeight(8), fontSize2);
		leftOffset = AppUtils.getScreenWidth();
		fixedHeight = Math.max(AppUtils.getTextHeight(font) + elementBox.left + elementBox.right, AppUtils.dp(40));
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		boolean dimmed = !scrolling && (disabled || hidden);
		painter.drawFrame(rect, styleSheet.getBorderColor(ThemeManager.colorPaleGray, false),
				dimmed ? ThemeManager.colorLightGray : styleSheet.getBackgroundColor(ThemeManager.colorWhite, true),
				AppUtils.dp(4), AppUtils.dp(1), false, -1.0);
		int iconSize = AppUtils.dp(24);
		iconRect.setBounds(rect.getRight() - elementBox.top - iconSize, rect.y + (rect.height - iconSize) / 2, iconSize,
				iconSize);
		Drawable icon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_ICON_HSWSCANDECODE,
				HtmlPage.getGlobalCounter());
		if (icon != null) {
			painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
		}
		textRect.setBounds(rect.x + elementBox.bottom, rect.y, iconRect.x - rect.x - elementBox.bottom * 2, rect.height);
		if (value.length() > 0) {
			painter.drawText(value, dimmed ? ThemeManager.colorSilver : styleSheet.getTextColor(ThemeManager.colorDarkGray, false),
					textRect, 0, 50, font, -1);
		} else if (sourceText.length() > 0) {
			painter.drawText(sourceText, styleSheet.getHintColor(ThemeManager.colorInactive, false), textRect, 0, 50, font, -1);
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return false;
		}
		msg.shape.touchedView = this;
		setTouchable(true);
		focusFlag = true;
		markTouchTime();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (focusFlag && !isOutOfBounds(msg.x, msg.y) && !isInTopLevelNavigation()) {
			msg.canvas.targetView = this;
		}
		return true;
	}

	/** Runs after the tap is released and opens the scanner. */
	@Override
	public boolean isScrollable() {
		if (focusFlag) {
			focusFlag = false;
			handleTouchEnd();
			openScanner();
		}
		return false;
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
		setText(text);
	}

	@Override
	public void onReset() {
		value = initialValue;
		getAttrs().put(Integer.valueOf(201), value);
	}

	@Override
	public String getTagName() {
		return "hwscandecode";
	}

	@Override
	public String getDescription() {
		return value;
	}
}
