/*
 * A date entry holding a Calendar with flag fields. toString gives an eight-digit yyyyMMdd string,
 * adding 1900 to Date's year and 1 to its zero-based month, or returns null when no calendar is
 * set.
 */
package com.mobile.myeye.widget;

import java.util.Calendar;

// 日期类
public class CalendarDate {
	public boolean dirty = false;
	public boolean fixed = false;
	public Calendar calendar; // 具体日期
	public int index;

	@Override
	public String toString() {
		return calendar != null ? String.format("%04d%02d%02d", calendar.getTime().getYear() + 1900, (calendar.getTime().getMonth() + 1), calendar.getTime().getDate()) : null;
	}
}
