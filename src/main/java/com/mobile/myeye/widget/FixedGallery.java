/*
 * A Gallery with two switches. setCanTouch(false) makes onTouchEvent consume every event without
 * acting on it. setCanSlide(false) makes fling and scroll report unhandled, so the strip stops
 * moving while other touches still pass. setOnTouchListener is overridden to keep the listener in
 * a field rather than register it with View, so it is called from onTouchEvent only while
 * touchable is true, and its return value is ignored.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 可控制是否响应触屏事件及是否可左右滑动的画廊.
 *
 */
public class FixedGallery  extends Gallery {
    public boolean touchable = true;
    public boolean slidable = true;
    public View.OnTouchListener touchListener;

    public FixedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning true absorbs the event here, so neither the Gallery nor the parent acts on
            // it.
            return true;
        } else {
            if (touchListener != null) {
                // The stored listener sees the event before the Gallery handles it and cannot stop
                // that handling.
                touchListener.onTouch(this, event);
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (slidable) {
            return super.onFling(e1, e2, velocityX, velocityY);
        } else {
            // Returning false for every fling and scroll leaves the selected item in place.
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (slidable) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            return false;
        }
    }

    /**
     * 控制画廊是否可响应触屏事件
     * @param touchable
     */
    public void setCanTouch(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * 控制画廊是否可左右滑动
     * @param slidable
     */
    public void setCanSlide(boolean slidable) {
        this.slidable = slidable;
    }

    @Override
    public void setOnTouchListener( View.OnTouchListener l) {
        this.touchListener = l;
    }
}
