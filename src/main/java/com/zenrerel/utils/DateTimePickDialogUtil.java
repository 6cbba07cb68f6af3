/*
 * Builds and shows a dialog with a DatePicker and, optionally, a 24-hour TimePicker stacked
 * vertically. The start value is initTime, replaced by initDateTime when that text parses with the
 * same pattern the result will use. Confirming reads the pickers into a cleared Calendar and
 * passes the text, formatted with that pattern, to the listener. Cancelling does nothing.
 */
package com.zenrerel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期（可带时间）选择对话框，选好后按给定格式把时间文本交给监听。
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	private long initTime;
	private int minYear;
	private int maxYear;
	private String title;

	/**
	 * @param initDateTime 初始时间文本，按 dateTimePicKDialog 的格式解析；为空时用 initTime
	 * @param initTime 初始时间（毫秒）
	 * @param minYear 可选的最早年份，0 表示不限
	 * @param maxYear 可选的最晚年份，0 表示不限
	 * @param title 对话框标题
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, long initTime, int minYear,
			int maxYear, String title) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.initTime = initTime;
		this.minYear = minYear;
		this.maxYear = maxYear;
		this.title = title;
	}

	/**
	 * @param showTime 是否同时选择时分
	 * @param pattern 返回文本的格式，如 "yyyy-MM-dd"
	 */
	public AlertDialog dateTimePicKDialog(boolean showTime, final String pattern,
			final OnDateChangeListener listener) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(initTime);
		if (!TextUtils.isEmpty(initDateTime)) {
			try {
				// A parse failure is only logged, so the pickers fall back to initTime.
				calendar.setTime(new SimpleDateFormat(pattern).parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final DatePicker datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		if (minYear > 0) {
			Calendar min = Calendar.getInstance();
			// clear() drops the current time of day, so the limit is midnight at the start of
			// January 1 of minYear.
			min.clear();
			min.set(minYear, Calendar.JANUARY, 1);
			datePicker.setMinDate(min.getTimeInMillis());
		}
		if (maxYear > 0) {
			Calendar max = Calendar.getInstance();
			max.clear();
			// The upper limit is December 31 of maxYear, the last selectable day.
			max.set(maxYear, Calendar.DECEMBER, 31);
			datePicker.setMaxDate(max.getTimeInMillis());
		}
		layout.addView(datePicker);

		final TimePicker timePicker;
		if (showTime) {
			timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		} else {
			timePicker = null;
		}

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus makes a date typed into the picker's text fields commit
						// before it is read.
						datePicker.clearFocus();
						Calendar selected = Calendar.getInstance();
						// Without clear, the seconds and milliseconds of now would leak in. With
						// no time picker the time stays 00:00, so a pattern with HH:mm always
						// prints 00:00.
						selected.clear();
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (timePicker != null) {
							selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						}
						if (listener != null) {
							listener.onDateChangeListener(new SimpleDateFormat(pattern).format(selected.getTime()));
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		return dialog;
	}

	public interface OnDateChangeListener {
		void onDateChangeListener(String selectTime);
	}
}
