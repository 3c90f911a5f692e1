/*
 * Opens a date picker starting on the date in initDate and writes the chosen date back into the
 * TextView in the same "yyyy/MM/dd " form.
 */
package com.example.xx.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期：弹出定位在 initDate（"yyyy/MM/dd "）的日期对话框，确定后把所选日期按同样格式写入 TextView。
 */
public class DateSelectDialog {
	private Activity activity;
	private String initDate;

	public DateSelectDialog(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public void showDatePicker(final TextView target) {
		Calendar calendar = Calendar.getInstance();
		try {
			// trim drops the trailing space that the written form carries. A parse failure, or a
			// null initDate, is caught, and the picker then starts on today.
			calendar.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).parse(initDate.trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Calendar and DatePicker months start at 0, so the month is shifted by one for
				// display, keeping the trailing space the parser expects.
				target.setText(String.format(Locale.CHINA, "%04d/%02d/%02d ", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
