/*
 * Chains a DatePickerDialog, opened on today's date, to a TimerSelectedDialog that is created once
 * a date is set. The time dialog's callback then passes year, month, day, hour and minute on to
 * the OnDateTimerListenter.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selsavan.interfaces.OnDateTimerListenter;
import com.selsavan.interfaces.SelsaVanMsgListener;

import java.util.Calendar;

/**
 * 先选日期再选时间（TimerSelectedDialog），月份从1开始回调
 */
public class DateTimerPickerDialog {
	private Activity activity;
	private OnDateTimerListenter listener;
	/**
	 * Kept as a field so the inner callback can read the hour and minutes from the same instance
	 * that reports the choice.
	 */
	private TimerSelectedDialog timerDialog;

	public DateTimerPickerDialog(Activity activity, String title, OnDateTimerListenter listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show(String title) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				// 日期选好后接着选时间
				timerDialog = new TimerSelectedDialog(activity, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object obj, boolean isError) {
						// monthOfYear is zero-based, so March arrives as 2 and is passed on as 3.
						listener.onDateTimerSet(year, monthOfYear + 1, dayOfMonth,
								timerDialog.getHour(), timerDialog.getMinutes());
					}
				});
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle(title);
		dateDialog.show();
	}
}
