/*
 * Draws one month on a fixed grid of 42 cells that buildCells computes from currentMonth, and
 * turns taps into dates through a GestureDetector. Setting the month rebuilds the cells; setting
 * the initial day or the file map only redraws, because onDraw reads them again for each cell.
 * onDraw and dayAt both divide the view evenly into 7 columns and 6 rows, so a touch maps back to
 * the cell drawn under it. Only cells in currentMonth's month and year are ringed, dotted or
 * reported to the listener.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One month as a grid of 7 columns (Sunday first) and 6 rows. Days with recordings (listed in
 * the file calendar) get a dot, the initial day is ringed, and days outside the month are grey.
 * Tapping a day of the month tells the DaySelectListener.
 */
public class CalendarCardView extends View {
	public static final int COLUMNS = 7;
	public static final int ROWS = 6;

	/**
	 * Month to show; only its year and month count, since buildCells moves to the 1st.
	 */
	public Calendar currentMonth = Calendar.getInstance();
	public Calendar initCalendar;
	/**
	 * A day gets a dot only when its key maps to Boolean.TRUE; a missing key or false gives none.
	 */
	public HashMap<Object, Boolean> fileCalendars;
	/**
	 * Holds exactly 42 cells after buildCells, index 0 at top left, filled row by row.
	 */
	public List<CalendarDate> cells = new ArrayList<CalendarDate>();
	public DaySelectListener daySelectListener;
	/** Style attributes handed over by the page (kept; the drawing uses the defaults below). */
	public TypedArray typedArray;
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int textColor = Color.DKGRAY;
	public int otherMonthColor = Color.LTGRAY;
	public int markColor = 0xFF2B90F5;
	public GestureDetector detector;

	public CalendarCardView(Context context) {
		this(context, null);
	}

	public CalendarCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		markPaint.setColor(markColor);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed, or the detector gets none of the later
				// events and no tap or long press is reported.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				CalendarDate day = dayAt(e.getX(), e.getY());
				if (day != null && daySelectListener != null) {
					// A clone is passed so the listener cannot change the cell's own date.
					daySelectListener.onDayClick((Calendar) day.calendar.clone());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				CalendarDate day = dayAt(e.getX(), e.getY());
				if (day != null && daySelectListener != null) {
					daySelectListener.onDayLongClick(CalendarCardView.this, (Calendar) day.calendar.clone());
				}
			}
		});
		// Fills the list before any draw or touch, since dayAt indexes into it directly.
		buildCells();
	}

	public void setTypedArray(TypedArray typedArray) {
		this.typedArray = typedArray;
	}

	public void setCurrentMonth(Calendar calendar) {
		// Cloned so later changes to the caller's Calendar do not move the grid.
		currentMonth = (Calendar) calendar.clone();
		buildCells();
		invalidate();
	}

	public void setInitCalendar(Calendar calendar) {
		initCalendar = calendar == null ? null : (Calendar) calendar.clone();
		invalidate();
	}

	public void setFileCalendars(HashMap<Object, Boolean> fileCalendars) {
		this.fileCalendars = fileCalendars;
		invalidate();
	}

	public void setOnDaySelectListener(DaySelectListener listener) {
		daySelectListener = listener;
	}

	/** Fills the 42 cells, starting with the Sunday on or before the 1st of the month. */
	public final void buildCells() {
		cells.clear();
		Calendar day = (Calendar) currentMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to Sunday: e.g. a 1st that is a Wednesday (DAY_OF_WEEK 4, SUNDAY 1) moves
		// back 3 days, and a 1st that is a Sunday stays.
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// 42 cells always cover the month: at most 6 leading days plus 31 days is 37.
		for (int i = 0; i < COLUMNS * ROWS; i++) {
			CalendarDate cell = new CalendarDate();
			cell.calendar = (Calendar) day.clone();
			cell.index = i;
			cells.add(cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public final boolean inMonth(CalendarDate cell) {
		// Month and year must both match, so the grey leading and trailing days fail this test.
		return cell.calendar.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)
				&& cell.calendar.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR);
	}

	/** The day of the month under (x, y), or null. */
	public final CalendarDate dayAt(float x, float y) {
		// Before the first layout the size is zero and no cell can be worked out.
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		// The min keeps a touch on the right or bottom edge in range: e.g. width 700 and x 700
		// give 7, clamped to column 6.
		int col = Math.min(COLUMNS - 1, (int) (x * COLUMNS / getWidth()));
		int row = Math.min(ROWS - 1, (int) (y * ROWS / getHeight()));
		CalendarDate cell = cells.get(row * COLUMNS + col);
		return inMonth(cell) ? cell : null;
	}

	/** Whether the file calendar lists the day, keyed "yyyyMMdd" or "yyyy-MM-dd". */
	public final boolean hasFiles(CalendarDate cell) {
		if (fileCalendars == null) {
			return false;
		}
		String key = cell.toString();
		// Cuts the key after its fourth and sixth characters to build the dashed form, so either
		// key style in the map is found.
		String dashed = key.substring(0, 4) + "-" + key.substring(4, 6) + "-" + key.substring(6);
		return Boolean.TRUE.equals(fileCalendars.get(key)) || Boolean.TRUE.equals(fileCalendars.get(dashed));
	}

	public final boolean isSameDay(Calendar a, Calendar b) {
		// Compares year and day of year, so the time of day is ignored; a null on either side
		// gives false.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, whose onDown returns true so the view keeps the
		// gesture.
		return detector.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) ROWS;
		// ascent is negative, so half of descent plus ascent is the offset that, once subtracted,
		// centres the digits vertically on cy.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (CalendarDate cell : cells) {
			// Cell centre from its index: e.g. index 9 is column 2, row 1.
			float cx = (cell.index % COLUMNS) * cellW + cellW / 2;
			float cy = (cell.index / COLUMNS) * cellH + cellH / 2;
			boolean inMonth = inMonth(cell);
			if (inMonth && isSameDay(cell.calendar, initCalendar)) {
				// markPaint is shared by the ring and the dot, so its style is set before each
				// use.
				markPaint.setStyle(Paint.Style.STROKE);
				markPaint.setStrokeWidth(2);
				// Ring radius is 0.4 of the smaller cell side, so it fits inside the cell.
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, markPaint);
			}
			textPaint.setColor(inMonth ? textColor : otherMonthColor);
			canvas.drawText(String.valueOf(cell.calendar.get(Calendar.DAY_OF_MONTH)), cx, cy - textOffset, textPaint);
			if (inMonth && hasFiles(cell)) {
				markPaint.setStyle(Paint.Style.FILL);
				// Dot sits 0.3 of a cell height below the centre, with radius cellH/20 but never
				// under 2 px.
				canvas.drawCircle(cx, cy + cellH * 0.3f, Math.max(2, cellH / 20), markPaint);
			}
		}
	}
}
