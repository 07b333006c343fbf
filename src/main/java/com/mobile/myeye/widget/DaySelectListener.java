package com.mobile.myeye.widget;

import android.view.View;

import java.util.Calendar;

/**
 * Taps on the days of a calendar card.
 */
public interface DaySelectListener {
	void onDayClick(Calendar date);

	void onDayLongClick(View view, Calendar date);
}
