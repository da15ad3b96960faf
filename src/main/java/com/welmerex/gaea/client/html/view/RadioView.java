package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

/**
 * Radio button: the radio image for its state with its caption to the right. Checking it
 * unchecks the other radios of the page that share its name; only the checked one of a group
 * submits its value. The state is kept in attribute 221 like a checkbox's.
 */
public class RadioView extends ViewElement {

	public boolean checked;
	private boolean defaultChecked;
	private String text;
	private Rect2 imageBox;
	private Rect2 textBox;
	private int gap;

	public RadioView(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		imageBox = new Rect2();
		textBox = new Rect2();
		gap = AppUtils.dp(8);
		AttributeMap attrs = getAttrs();
		value = attrs.getString(201, "on");
		text = attrs.getString(233, "");
		name = attrs.getString(200, "radio");
		groupKey = attrs.getString(228, "");
		checked = getBooleanAttr(attrs, 221, true, false);
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		scrolling = attrs.getBoolean(767, false);
		defaultChecked = checked;
	}

	/** Mirrors the state into attribute 221. */
	private void updateState() {
		if (checked) {
			getAttrs().put(Integer.valueOf(221), "true");
		} else {
			getAttrs().remove(221);
		}
	}

	/**
	 * Checks this radio and unchecks the others of its group (the radios of the page with the
	 * same name).
	 */
	public void setChecked(boolean check) {
		if (check) {
			HtmlPage doc = getDocument();
			ArrayList list = doc != null && doc.elementsByType != null
					? (ArrayList) doc.elementsByType.get("input") : null;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Object other = list.get(i);
					if (other != this && other instanceof RadioView) {
						RadioView radio = (RadioView) other;
						if (radio.checked && name.equals(radio.name)) {
							radio.checked = false;
							radio.updateState();
						}
					}
				}
			}
		}
		checked = check;
		updateState();
		notifyPageChange();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		int size = styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode());
		font = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle(), size);
		imageBox.width = AppUtils.dp(32);
		imageBox.height = imageBox.width;
		leftOffset = imageBox.width;
		int textWidth = width - gap - imageBox.width;
		if (text.length() > 0 && textWidth > 0) {
			Painter painter = GaeaMain.getDrawer();
			textBox.width = Math.min(painter.measureText(font, text), textWidth);
			textBox.height = painter.measureText(font, text, textWidth, -1, null);
			leftOffset += gap + textBox.width;
		} else {
			textBox.width = 0;
			textBox.height = 0;
		}
		fixedHeight = Math.max(imageBox.height, textBox.height);
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		imageBox.x = rect.x;
		imageBox.y = rect.y + (fixedHeight - imageBox.height) / 2;
		boolean dimmed = !scrolling && (disabled || hidden);
		SystemImage image;
		if (checked) {
			image = dimmed ? SystemImage.SYSTEM_IMAGE_RADIO_SELECTED_DIS : SystemImage.SYSTEM_IMAGE_RADIO_SELECTED;
		} else {
			image = dimmed ? SystemImage.SYSTEM_IMAGE_RADIO_NORMAL_DIS : SystemImage.SYSTEM_IMAGE_RADIO_NORMAL;
		}
		Drawable drawable = SystemImageCache.getInstance().getSystemImage(image, HtmlPage.getGlobalCounter());
		if (drawable != null) {
			painter.drawDrawable(drawable, painter.getCanvas(), imageBox, this);
		} else {
			// Without the image the state is drawn as a ring with a dot.
			painter.drawCircle(imageBox, dimmed ? ThemeManager.colorSilver : ThemeManager.colorDarkGray, AppUtils.dp(2), -1.0);
			if (checked) {
				Rect2 dot = new Rect2(imageBox);
				dot.inflate(-imageBox.width / 4);
				painter.drawCircle(dot, dimmed ? ThemeManager.colorSilver : ThemeManager.colorOrange, 0, -1.0);
			}
		}
		if (textBox.width > 0) {
			textBox.x = imageBox.getRight() + gap;
			textBox.y = rect.y + (fixedHeight - textBox.height) / 2;
			painter.drawText(text, dimmed ? ThemeManager.colorSilver : styleSheet.getTextColor(ThemeManager.colorDarkGray, false),
					textBox, 0, 50, font, -1, null);
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return true;
		}
		msg.shape.touchedView = this;
		focusFlag = true;
		markTouchTime();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (disabled || hidden || !focusFlag || isOutOfBounds(msg.x, msg.y)) {
			return true;
		}
		if (isInTopLevelNavigation()) {
			return false;
		}
		msg.canvas.targetView = this;
		return true;
	}

	/** Runs after the tap: a tap checks the radio; a checked one stays checked. */
	@Override
	public boolean onClickReleased() {
		if (focusFlag) {
			focusFlag = false;
			handleTouchEnd();
			if (!checked) {
				setChecked(true);
			}
		}
		return false;
	}

	/** Only a checked, enabled radio with a name submits its value. */
	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attrs = getAttrs();
		if (attrs.getBoolean(222, false) || !checked) {
			return true;
		}
		String key = attrs.getString(200, "");
		if (key.trim().length() > 0) {
			headers.put(key, attrs.getString(201, ""));
		}
		return true;
	}

	@Override
	public void onText(String text) {
		setChecked(text != null && text.equalsIgnoreCase("true"));
	}

	@Override
	public void onReset() {
		checked = defaultChecked;
		updateState();
	}

	@Override
	public String getTagName() {
		return "radio";
	}

	@Override
	public String getDisplayText() {
		return "radio";
	}

	@Override
	public String getDescription() {
		return checked ? "true" : "false";
	}
}
