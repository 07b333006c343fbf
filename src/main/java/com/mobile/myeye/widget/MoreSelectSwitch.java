/*
 * A custom view that draws a pill-shaped switch with several positions: a rounded track split into
 * switchCount equal slots, a filled circle marking the current slot, and an optional label centred
 * in each slot. Each click moves switchState forward by one and wraps to 0 after the last slot. It
 * then posts a repaint and reports the old and new state to the registered listener. onMeasure
 * takes the slot size from the available height, so the width grows with the slot count, and
 * onDraw divides getWidth() into equal slots to place the track, knob and labels.
 */
package com.mobile.myeye.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taba.cctvpro.R;


import util.DensityUtil;

public class MoreSelectSwitch extends View implements View.OnClickListener{

	/**
	 * Index of the selected slot; the modulo in onClick and setSwitchState keeps it in
	 * 0..switchCount-1 for a non-negative argument.
	 */
	public int switchState = 0;
	
	/**
	 * Number of slots. It is a divisor in onClick, onDraw and setSwitchState, so it must stay
	 * above zero or integer division throws ArithmeticException.
	 */
	public int switchCount = 2;
	
	public Paint bgPaint;
	
	/**
	 * Labels drawn one per slot from left to right; entries beyond switchCount are not drawn and
	 * null entries are skipped.
	 */
	public String[] switchNames;
	
	public Paint textPaint;
	
	public FontMetrics fontMetrics;
	
	public OnSwitchClickListener switchListener;
	
	public int themeColor;
	
	public int lineColor;
	
	public interface OnSwitchClickListener{
		/**
		 * Called after the state has advanced and a repaint has been posted, with the state from
		 * before the click and the state after it.
		 */
		void onSwitchClick(View view, int oldState, int currentState);
	}
	
	public MoreSelectSwitch(Context context) {
		this(context, null);
	}

	public MoreSelectSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoreSelectSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initAttributes(context, attrs);
	}
	
	/**
	 * Reads the slot count and the two colours from XML attributes, falling back to 2 slots and
	 * the app's theme and line colour resources, then prepares both paints. fontMetrics is
	 * captured once for the 16dp text size set here, and onDraw relies on it for vertical
	 * centring.
	 */
	public final void initAttributes(Context context, AttributeSet attrs){
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MoreSelectSwitch, 0, 0);
		
		if(attributes != null){
			// The slot count falls back to 2 when unset.
			switchCount = attributes.getInt(R.styleable.MoreSelectSwitch_switchCount, 2);
			
			themeColor = attributes.getColor(R.styleable.MoreSelectSwitch_switchThemeColor, context.getResources().getColor(R.color.theme_color));
			
			lineColor = attributes.getColor(R.styleable.MoreSelectSwitch_switchLineColor, context.getResources().getColor(R.color.line_color));
			
			// recycle hands the TypedArray back to the framework, so it must not be read after
			// this line.
			attributes.recycle();
		}
		
		bgPaint = new Paint();
		bgPaint.setStyle(Style.FILL);
		bgPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(DensityUtil.dpToPx(getContext(), 16f));
		fontMetrics = textPaint.getFontMetrics();
		
		// The view listens to its own clicks, so any tap on it cycles the state.
		setOnClickListener(this);
	}

	public int getSwitchState() {
		return switchState;
	}

	@Override
	public void onClick(View v) {
		int oldState = switchState;
		
		// With switchCount 3, successive clicks give 0 → 1 → 2 → 0.
		switchState += 1;
		
		switchState = switchState % switchCount;
		
		postInvalidate();
		
		if(switchListener != null) switchListener.onSwitchClick(this, oldState, switchState);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		bgPaint.setColor(lineColor);
		
		// Integer slot width: a 300px-wide view with 3 slots gives 100. Without padding, onMeasure
		// makes this equal to the height, so each slot is a square.
		int width = getWidth() / switchCount;
		
		//画背景
		RectF leftArc = new RectF(0.0f, 0.0f, width, width);
		// Left end cap: the half disc inscribed in the first slot. It sweeps 180° clockwise from
		// 90° (bottom) through the left side to the top.
		canvas.drawArc(leftArc, 90.0f, 180.0f, false, bgPaint);
		
		// Joins the caps, running from the centre of the first slot to the centre of the last one.
		RectF midRect = new RectF(width / 2, 0.0f, getWidth() - width / 2, width);
		canvas.drawRect(midRect, bgPaint);
		
		RectF rightArc = new RectF(getWidth() - width, 0.0f, getWidth(), width); 
		canvas.drawArc(rightArc, 270.0f, 180.0f, false, bgPaint);
		
		// For a non-zero state, a second pill covering slots 0..switchState is painted in
		// lineColor. For example, with width 100 and state 2, the rectangle spans 50..250 and the
		// right cap sits in 200..300.
		if(switchState > 0){
			//画选中部分的背景
			bgPaint.setColor(lineColor);
			
			RectF posiLeftArc = new RectF(0.0f, 0.0f, width, width);
			canvas.drawArc(posiLeftArc, 90.0f, 180.0f, false, bgPaint);
			
			RectF posiMidRect = new RectF(width / 2, 0.0f, width / 2 + switchState * width, width);
			canvas.drawRect(posiMidRect, bgPaint);
			
			RectF posiRightArc = new RectF(
					(switchState) * width,
					0.0f,
					(switchState + 1) * width,
					width);
			canvas.drawArc(posiRightArc, 270.0f, 180.0f, false, bgPaint);
		}
		
		bgPaint.setColor(themeColor);
		// Knob centred on the selected slot and inset by 5px: with width 100 and state 1, the
		// centre is (150, 50) and the radius is 45.
		canvas.drawCircle(width / 2 + switchState * width, width / 2, width / 2 - 5, bgPaint);
		
		float textH = fontMetrics.bottom - fontMetrics.top;
		
		// Centres the text box vertically: with height 100, top -15 and bottom 4, textH is 19 and
		// the baseline is 100 - 40.5 - 4 = 55.5, so the glyphs span 40.5..59.5 around the midline.
		float baseLineY = getHeight() - (getHeight() - textH) / 2 - fontMetrics.bottom;
		
		if(switchNames != null){
			for(int i = 0; i < switchCount; i ++){
				if(i >= switchNames.length){
					break;
				}
				
				if(switchNames[i] == null) continue;
				
				if(switchState == i){
					textPaint.setColor(Color.WHITE);
					
				}else{
					textPaint.setColor(getResources().getColor(R.color.default_normal_text_color));
				}
				// Because the paint aligns text to CENTER, this x is the slot's horizontal centre.
				canvas.drawText(switchNames[i], i * width + width / 2, baseLineY, textPaint);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int lPadding = getPaddingLeft();
		int rPadding = getPaddingRight();
		int horizontalPaddingTotal = lPadding + rPadding;
		
		int tPadding = getPaddingTop();
		int bPadding = getPaddingBottom();
		int verticalPaddingTotal = tPadding + bPadding;
		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		width = height - verticalPaddingTotal;
		
		int measuredWidth = width * switchCount + horizontalPaddingTotal;
		
		int measureHeight = width + verticalPaddingTotal;
		
		setMeasuredDimension(measuredWidth, measureHeight);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setOnMoreSelSwitchClickListener(OnSwitchClickListener listener){
		switchListener = listener;
	}
	
	/**
	 * Replaces the labels with a fresh array of nulls, so setSwitchName must be called after this
	 * to show text.
	 */
	public void setSwitchCount(int count){
		switchCount = count;
		switchNames = new String[count];
		postInvalidate();
	}
	
	/**
	 * Wraps the requested state into range, so state 5 with 3 slots selects slot 2. The listener
	 * is not notified.
	 */
	public void setSwitchState(int state){
		state = state % switchCount;
		
		switchState = state;
		
		postInvalidate();
	}
	
	/**
	 * 
	 * @param names 按照从左到右的顺序放入
	 */
	public void setSwitchName(String... names){
		// The array is kept by reference; element i becomes the label of slot i.
		this.switchNames = names;
		
		postInvalidate();
	}
	
}
