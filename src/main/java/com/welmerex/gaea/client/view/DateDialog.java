/*
 * Shows an Android date picker dialog whose title mirrors the selected date as formatted text,
 * with an option to hide the day column. Each constructor builds a Calendar and a SimpleDateFormat
 * and then calls updateTitle, so both must be set before that first call. onDateChanged calls
 * updateTitle again on every picker change. show() finds the DatePicker inside the dialog window
 * and, when hideDay is set, hides its day field by reflection.
 */
package com.welmerex.gaea.client.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDialog extends DatePickerDialog {
	/**
	 * Reused for every title. Only year, month and day are overwritten, so the time of day stays
	 * what it was at construction.
	 */
	private Calendar calendar;
	private SimpleDateFormat dateFormat;
	/**
	 * Only the constructor with a format argument sets this. The other constructors keep the day
	 * column visible.
	 */
	private boolean hideDay = false;

	public DateDialog(Context context, int theme, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, (monthOfYear - 1), dayOfMonth);
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-EEEE");
		// monthOfYear is 1-based here, the calendar expects it 0-based
		updateTitle(year, monthOfYear - 1, dayOfMonth);
	}

	public DateDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		// monthOfYear is passed through unchanged, so here it is 0-based as DatePickerDialog
		// expects, unlike the first constructor.
		super(context, callBack, year, monthOfYear, dayOfMonth);
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-EEEE");
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	public DateDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, String format, boolean hideDay) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		calendar = Calendar.getInstance();
		// A null or empty format falls back to the default pattern, whose last dash-separated part
		// is the weekday name.
		if (format != null && format.length() > 0) {
			dateFormat = new SimpleDateFormat(format);
		} else {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd-EEEE");
		}
		this.hideDay = hideDay;
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Depth-first search that returns the first DatePicker in child order, or null when the group
	 * is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private void updateTitle(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		String title = dateFormat.format(calendar.getTime());
		// Only a split into exactly four parts is rebuilt as date plus weekday. A custom format
		// with a different number of dashes is shown as formatted.
		String[] temp = title.split("-");
		if (temp.length == 4) {
			String weekDay = temp[3];

			// A one-character fourth part is read as a number, where 1 gives the localized Sunday
			// and 7 gives Saturday. Any other number keeps the digit.
			if (weekDay.length() <= 1) {
				int n = Integer.valueOf(weekDay);
				switch (n) {
				case 1:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_sunday",GaeaMain.getAppContext() );
					break;
				case 2:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_monday",GaeaMain.getAppContext() );
					break;
				case 3:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_tuesday",GaeaMain.getAppContext() );
					break;
				case 4:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_wednesday",GaeaMain.getAppContext() );
					break;
				case 5:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_thursday",GaeaMain.getAppContext() );
					break;
				case 6:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_friday",GaeaMain.getAppContext() );
					break;
				case 7:
					weekDay = ThemeManager.localizeText("exmobi_mydatedialog_saturday",GaeaMain.getAppContext() );
					break;
				default:
					break;
				}
			}

			// With the default pattern the title becomes the three date parts joined by dashes,
			// then two spaces, then the weekday name in the default locale.
			setTitle(temp[0] + "-" + temp[1] + "-" + temp[2] + "  " + weekDay);
		} else {
			setTitle(title);
		}
	}

	/**
	 * The picker calls this with a 0-based month on each change, so the title tracks the
	 * selection.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle(year, month, day);
	}

	@Override
	public void show() {
		// super.show() runs first so the dialog's content exists in the window before it is
		// searched.
		super.show();
		Window window = getWindow();
		DatePicker datePicker = findDatePicker((ViewGroup) window
				.getDecorView());

		// getDeclaredFields lists only fields declared on the picker's own runtime class, not
		// inherited ones. The first matching name is hidden and the loop stops, and nothing
		// happens when hideDay is false.
		Field[] fields = datePicker.getClass().getDeclaredFields();
		for (Field field : fields) {
			String name = field.getName();
			if (hideDay
					&& ("mDayPicker".equals(name) || "mDaySpinner"
							.equals(name) || "mDayWheel".equals(name))) {
				field.setAccessible(true);
				try {
					View ret = (View) field.get(datePicker);
					ret.setVisibility(View.GONE);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
