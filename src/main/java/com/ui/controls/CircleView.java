/*
 * Draws three white dots in a row and enlarges one at a time in turn, giving a looping loading
 * indicator. onMeasure places the row. onDraw paints the dots from radii and, if no message is
 * pending, posts a delayed message to the handler. The handler enlarges the next dot, shrinks the
 * previous one and invalidates, which leads to another draw and so to another message. Detaching
 * from the window removes the pending message.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleView extends View {
		public int frequency=300;
		public Paint paint;
		public int[] radii;
		public int centerX=10;
		public int centerY;
		/**
		 * index is the last dot enlarged and tick the next one; both count steps and are taken
		 * modulo 3.
		 */
		public int index=0;
		public int viewWidth;
		public int viewHeight;
		
		public int tick=0;
		
		
		public CircleView(Context context) {
	        this(context, null);
	    }	
		public CircleView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }
		public CircleView(Context context, AttributeSet attrs,int defStyle) {
	        super(context, attrs, defStyle);
	        initRadii();
	    }
		public final Paint createPaint() {
	        Paint paint = new Paint();
	        paint.setColor(Color.WHITE);
	        paint.setAntiAlias(true);
	        paint.setStyle(Paint.Style.FILL);//实心

	        return paint;
	    }
		public final void initRadii() {
	        setMinimumWidth(100);
	        radii = new int[3];
	        for (int i = 0; i < radii.length ; i++) {
	            // All three dots start at radius 7; the handler raises one of them to 9.
	            radii[i] = 7;
	        }
	    }		
		 public final void updateSize(int widthMeasureSpec, int heightMeasureSpec) {
		        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		        // Shifting left by 30 centers the middle dot, since dots sit 30 px apart: a width
		        // of 200 gives dots at 70, 100 and 130.
		        centerX = viewWidth / 2 -30;
		        
		        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		        if (heightMode == MeasureSpec.EXACTLY) {
		            centerY = viewHeight/2;
		        } else {
		            // Without an exact height, the row's vertical position reuses the horizontal
		            // offset.
		            centerY = centerX;
		        }
		        
		        Log.e("TTTTT", viewWidth+" "+viewHeight+" "+centerX);
		       
		    }		 
		 
		 
		 
		 @Override
		    public void onDetachedFromWindow() {
		        super.onDetachedFromWindow();
		        handler.removeMessages(0);
		    }
		 @Override
		    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		        updateSize(widthMeasureSpec, heightMeasureSpec);
		    }

		 // 轮流放大一个圆点，形成加载动画
		 public Handler handler=new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					
					// Restores the previously enlarged dot, then enlarges dot tick mod 3: tick 1
					// resets dot 0 and grows dot 1, and tick 3 grows dot 0 again.
					radii[(index)%3]=7;
		        	radii[(tick)%3]=9;
					
					
					invalidate();
					
					
					index=tick;
					tick++;
				}
				
			};
		    @Override
		    public void onDraw(Canvas canvas) {
		        if (paint == null) paint = createPaint();
		        for (int i = 0; i < 3 ; i++) {
		            int radius = radii[i];
		            canvas.drawCircle(centerX + 30 * i, centerY, radius, paint);
		        }
		        super.onDraw(canvas);
		        // A draw schedules the next step after frequency ms unless one is already pending,
		        // so the animation keeps running for as long as the view is drawn.
		        if (!handler.hasMessages(0)) handler.sendEmptyMessageDelayed(0, frequency);
		    }
		    /**
		     * A new delay applies from the next scheduled step; a message already pending keeps
		     * its old delay.
		     */
		    public void setFrequence(int frequence) {
		        this.frequency = frequence;
		    }
}
