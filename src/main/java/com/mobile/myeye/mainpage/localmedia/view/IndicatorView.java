/*
 * Draws one centred page title per equal-width tab and a bar along the bottom edge, and keeps both
 * in step with a ViewPager. setupWithViewPager attaches the view. The page callbacks store
 * position and offset and redraw, and onDraw reads them. onTouchEvent turns a tap into
 * setCurrentItem, which comes back through the same callbacks. With no pager or adapter the count
 * is zero, so nothing is drawn and touches are not consumed.
 */
package com.mobile.myeye.mainpage.localmedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page with the page title, and a bar under the current
 * tab that follows the paging. A tap on a tab shows its page.
 */
public class IndicatorView extends View implements ViewPager.OnPageChangeListener {
	public ViewPager viewPager;
	public int position = 0;
	public float offset = 0;
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint barPaint = new Paint();
	public float barHeight;
	public int normalColor = Color.GRAY;
	public int selectedColor = 0xFF2B90F5;

	public IndicatorView(Context context) {
		this(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		barPaint.setColor(selectedColor);
	}

	public void setupWithViewPager(ViewPager pager) {
		// Detaching from the previous pager stops its scrolling from moving this bar.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(this);
			// Taking the pager's current item makes the highlight right before any scroll callback
			// arrives.
			position = pager.getCurrentItem();
		}
		invalidate();
	}

	public final int getCount() {
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) count;
		// Ascent is negative, so this baseline puts the midpoint of ascent and descent on the
		// view's middle and the text is centred vertically.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < count; i++) {
			CharSequence title = viewPager.getAdapter().getPageTitle(i);
			if (title != null) {
				textPaint.setColor(i == position ? selectedColor : normalColor);
				canvas.drawText(title.toString(), tabWidth * i + tabWidth / 2, y, textPaint);
			}
		}
		// Offset is the fraction scrolled toward the next page. With 100 px tabs, position 1 and
		// offset 0.5 put the bar at 150 to 250 px, halfway between tabs 1 and 2.
		float left = tabWidth * (position + offset);
		canvas.drawRect(left, getHeight() - barHeight, left + tabWidth, getHeight(), barPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getCount();
		if (count == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Tab under the finger: on a 300 px view with 3 tabs, x = 250 gives 2. The clamp keeps
			// a tap at the very edge inside 0..count-1.
			int tab = (int) (event.getX() / (getWidth() / (float) count));
			viewPager.setCurrentItem(Math.max(0, Math.min(count - 1, tab)));
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		offset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
