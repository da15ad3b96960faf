package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Calendar;

/**
 * Time input: a box showing the time (HH:mm) with a clock icon; a tap opens the time picker, and
 * TimePickerListener hands the time picked back.
 */
public class TimeInputView extends DateInputView {

	public int hour;
	public int minute;

	public TimeInputView(HtmlElement element) {
		super(element);
	}

	/**
	 * Reads hour and minute from a value; a value that does not parse leaves the time now.
	 */
	@Override
	protected void parseValue(String text) {
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		String[] parts = text.split(":");
		if (parts.length >= 2) {
			hour = AppUtils.parseInt(parts[0], hour);
			minute = AppUtils.parseInt(parts[1], minute);
		}
	}

	@Override
	public void updateValue() {
		value = String.format("%02d:%02d", hour, minute);
		getAttrs().put(Integer.valueOf(201), value);
	}

	@Override
	protected SystemImage getIcon() {
		return SystemImage.SYSTEM_ICON_TIME;
	}

	@Override
	public void openPicker() {
		if (pickerDialog != null) {
			return;
		}
		TimePickerDialog dialog = new TimePickerDialog(GaeaMain.getAppContext(), new TimePickerListener(this), hour,
				minute, true);
		showPicker(dialog);
	}

	@Override
	public String getTagName() {
		return "time";
	}
}
