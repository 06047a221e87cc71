/*
 * Opens pickers that write a chosen time into a TextView. Pickup time runs a date picker and then
 * the time picker, and delivery time uses the time picker alone. Both pickers start at the current
 * moment, and the text is written only when the user confirms.
 */
package com.belrenex.merchant.utils;

import java.util.Calendar;
import java.util.Locale;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * 时间选择
 */
public class DatetimeDialogUtil {

	private final Context context;

	public DatetimeDialogUtil(Context context) {
		this.context = context;
	}

	/** 取货时间：先选日期再选时间，写成 yyyy-MM-dd HH:mm */
	public void dialogQuDate(final TextView textView) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				// DatePicker months start at 0, hence month + 1, so month 0 with day 5 gives
				// "-01-05". The trailing space separates the date from the time that pickTime
				// appends.
				pickTime(textView, String.format(Locale.CHINA, "%04d-%02d-%02d ", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 送货时间：选时间，写成 HH:mm */
	public void dialogSongTime(TextView textView) {
		pickTime(textView, "");
	}

	/**
	 * The prefix lets one time listener serve both formats, either date plus time or time only.
	 * The picker uses 24-hour mode, so 9:05 becomes "09:05".
	 */
	private void pickTime(final TextView textView, final String prefix) {
		Calendar c = Calendar.getInstance();
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				textView.setText(prefix + String.format(Locale.CHINA, "%02d:%02d", hour, minute));
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}
}
