/*
 * Builds one calendar month page by inflating a layout that holds a weekday header row and a
 * CalendarCardView, styling the header and forwarding all month, file-marker, initial-date and
 * day-selection calls to the card. init runs from the constructor. When XML attributes exist, the
 * styled-attribute array supplies the weekday text appearance and is then handed to the card;
 * otherwise the card receives null. The setters only work after init has run, because cardView is
 * assigned there.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taba.cctvpro.R;

import app.base.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarPageView extends LinearLayout {

    public Context context;

    public CalendarCardView cardView;

    public CalendarPageView(Context context) {
        this(context, null);
    }

    public CalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        TypedArray type = null;
        // Default header style, used when the view is built in code (attrs is null) or the
        // attribute is not set.
        int textColorId = R.style.textView_sp13_grey_bg_bold;
        if (attrs != null) {
            type = context.obtainStyledAttributes(attrs, R.styleable.CalendarPageView);
            // text appearance used for the weekday header
            textColorId = type.getResourceId(R.styleable.CalendarPageView_weekdayTextAppearance, R.style.textView_sp13_grey_bg_bold);
        }

        LinearLayout.inflate(context, R.layout.widget_calendar_pageview, this);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = (LinearLayout) findViewById(R.id.widget_calendar_card_weekdays);
        // The header labels go through translateViews before they are restyled. Only TextView
        // children get the appearance; any other child is left untouched.
        BaseActivity.translateViews(header);
        for (int i = 0; i < header.getChildCount(); i++) {
            View view = header.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextAppearance(context, textColorId);
            }
        }

        cardView = (CalendarCardView) findViewById(R.id.widget_calendar_pageview_card);
        // type is null whenever attrs was null, so the card gets exactly the array that was read
        // above, or nothing.
        cardView.setTypedArray(type);
    }

    public void setCurrentMonth(Calendar calendar) {
        cardView.setCurrentMonth(calendar);
    }

    public void setFileCalendars(HashMap<Object, Boolean> fileCalendars) {
        cardView.setFileCalendars(fileCalendars);
    }

    public void setInitCalendar(Calendar calendar) {
        cardView.setInitCalendar(calendar);
    }

    public void setOnDaySelectListener(DaySelectListener listener) {
        cardView.setOnDaySelectListener(listener);
    }
}
