package com.welmerex.gaea.client.html.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.DatePicker;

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

import java.util.Calendar;

/**
 * Date input: a box showing the date (yyyy-MM-dd) with a calendar icon; a tap opens the date
 * picker, and the date picked becomes the value. The time, recognition and camera inputs extend
 * it: each is a box showing its value or hint with an icon, and opens its own picker on a tap.
 */
public class DateInputView extends ViewElement implements DatePickerDialog.OnDateSetListener {

	public int year;
	/** Month of the year, 1 to 12. */
	public int month;
	public int day;
	/** The picker while it is open, so a second tap does not open another. */
	public Dialog pickerDialog;

	protected String initialValue;
	private int fontSize2;
	protected Rect2 iconRect;
	private Rect2 textRect;

	public DateInputView(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		iconRect = new Rect2();
		textRect = new Rect2();
		elementBox = new Margins(12, 8, 12, 8);
		baseLine = ThemeManager.colorDarkGray;
		fillWidth = ThemeManager.colorInactive;
		marginTop = AppUtils.dp(4);
		fontSize2 = AppUtils.scaledFontSize(1.0, isFormMode());
		AttributeMap attrs = getAttrs();
		name = attrs.getString(200, "");
		value = attrs.getString(201, "").trim();
		groupKey = attrs.getString(228, "");
		sourceText = attrs.getString(198, "");
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		initialValue = value;
		parseValue(value);
	}

	/**
	 * Reads the fields from a value; a value that does not parse leaves today's date.
	 */
	protected void parseValue(String text) {
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		String[] parts = text.split("-");
		if (parts.length == 3) {
			year = AppUtils.parseInt(parts[0], year);
			month = AppUtils.parseInt(parts[1], month);
			day = AppUtils.parseInt(parts[2], day);
		}
	}

	/** Writes the fields into the value and attribute 201. */
	public void updateValue() {
		value = String.format("%04d-%02d-%02d", year, month, day);
		getAttrs().put(Integer.valueOf(201), value);
	}

	/** The icon drawn at the right of the box. */
	protected SystemImage getIcon() {
		return SystemImage.SYSTEM_ICON_DATE;
	}

	/** Opens the picker on the current value. */
	public void openPicker() {
		if (pickerDialog != null) {
			return;
		}
		DatePickerDialog dialog = new DatePickerDialog(GaeaMain.getAppContext(), this, year, month - 1, day);
		showPicker(dialog);
	}

	/** Shows the picker; once it closes, picked or cancelled, the next tap opens a new one. */
	protected void showPicker(Dialog dialog) {
		pickerDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				pickerDialog = null;
			}
		});
		dialog.show();
	}

	public void onDateSet(DatePicker view, int y, int m, int d) {
		year = y;
		month = m + 1;
		day = d;
		updateValue();
		notifyPageChange();
		pickerDialog = null;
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
		int border = styleSheet.getBorderColor(ThemeManager.colorPaleGray, false);
		int background = styleSheet.getBackgroundColor(ThemeManager.colorWhite, true);
		painter.drawFrame(menuOffset, dimmed ? ThemeManager.colorGray : border,
				dimmed ? ThemeManager.colorLightGray : background, marginTop, defaultFontSize, false, -1.0);
		int iconSize = AppUtils.dp(24);
		iconRect.width = iconSize;
		iconRect.height = iconSize;
		iconRect.x = menuOffset.getRight() - elementBox.top - iconSize;
		iconRect.y = menuOffset.y + (menuOffset.height - iconSize) / 2;
		Drawable icon = SystemImageCache.getInstance().getSystemImage(getIcon(), HtmlPage.getGlobalCounter());
		if (icon != null) {
			painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
		}
		textRect.copyFrom(menuOffset);
		textRect.x += elementBox.bottom;
		textRect.width = iconRect.x - textRect.x;
		if (value != null && value.length() > 0) {
			painter.drawText(value, dimmed ? ThemeManager.colorSilver : styleSheet.getTextColor(baseLine, false),
					textRect, 0, 50, font, -1);
		} else if (sourceText.length() > 0) {
			painter.drawText(sourceText, fillWidth, textRect, 0, 50, font, -1);
		}
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		readBoxOffsets();
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return false;
		}
		msg.shape.touchedView = this;
		setTouchable(true);
		focusFlag = true;
		hideKeyboard();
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

	/** Runs after the tap is released and opens the picker. */
	@Override
	public boolean onClickReleased() {
		if (focusFlag) {
			focusFlag = false;
			handleTouchEnd();
			if (!disabled && !hidden) {
				openPicker();
			}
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
			headers.put(key, attrs.getString(201, ""));
		}
		return true;
	}

	public void setValue(String text) {
		value = text == null ? "" : text.trim();
		parseValue(value);
		getAttrs().put(Integer.valueOf(201), value);
		notifyPageChange();
	}

	public String getValue() {
		return value;
	}

	@Override
	public void onText(String text) {
		setValue(text);
	}

	@Override
	public void onReset() {
		value = initialValue;
		parseValue(value);
		getAttrs().put(Integer.valueOf(201), value);
	}

	@Override
	public String getTagName() {
		return "date";
	}

	@Override
	public String getDescription() {
		return value;
	}
}
