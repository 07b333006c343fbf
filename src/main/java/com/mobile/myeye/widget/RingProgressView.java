/*
 * Shows a recording or capture control as an ImageView. While its timer runs, it draws the elapsed
 * seconds followed by an apostrophe, centred over the image. startTimer swaps the image and starts
 * a one-thread scheduled executor that ticks once a second on its own thread. Each tick posts a
 * message to the handler, which triggers a redraw. stopTimer shuts the executor down and restores
 * the normal image. Detaching from the window stops the timer and recycles any decoded bitmap.
 */
package com.mobile.myeye.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.taba.cctvpro.R;

import app.util.AppConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 控件:自定义显示抓拍与录像时的一个进度环
 */
public class RingProgressView extends ImageView implements View.OnClickListener {

    /**
     * Index passed back through OnMyClickListener; set by setPosition, which also makes the view
     * clickable.
     */
    int position;

    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private float textHeight;

    private int totalTimes = 0; // 总计录像时间
    private int cutTimes = 0; // 计时器当前时间
    private boolean running = false; // 计时器是否开启
    private CutTimeTask cutTask;
    private ScheduledExecutorService timer;
    private float progress = 0; // 进度百分率

    /**
     * Guards startTimer and stopTimer so they never interleave their executor swaps.
     */
    private byte[] lock = new byte[1];

    public int getCutTimes() {
        return cutTimes;
    }

    @Override
    public Handler getHandler() {
        if (this.handler != null) {
            return this.handler;
        } else {
            return null;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * created the view. Message 0 from the timer task triggers a redraw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                postInvalidate();
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * White, centred, anti-aliased text, 25 pixels until setDensity scales it. textHeight spans
     * the font's top to bottom and is used by onDraw for vertical centring.
     */
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true); // 设置是否抗锯齿
        paint.setTextAlign(Paint.Align.CENTER); // 将画笔的起始画点定在中间
        paint.setColor(Color.WHITE);
        paint.setTextSize(25);

        fontMetrics = paint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * 开始计时器
     *
     */
    public void startTimer() {
        // Any running executor is shut down before a new one starts. The first tick comes after
        // one second, so resetting cutTimes after scheduling still makes that tick show 1.
        synchronized (lock) {
            running = true;
            this.setImageResource(R.drawable.montage_sel);
            if (cutTask != null) {
                if (this.timer != null) {
                    this.timer.shutdown();
                    this.timer = null;
                    cutTask = null;
                }
            }
            cutTask = new CutTimeTask();
            timer = Executors.newScheduledThreadPool(1);
            timer.scheduleAtFixedRate(cutTask, 1000, 1000,
                    TimeUnit.MILLISECONDS);
            cutTimes = 0;
        }
    }

    /**
     * 停止计时器
     *
     */
    public void stopTimer() {
        // Only acts while a timer exists. postInvalidate redraws with running false, which clears
        // the number. The restored image depends on AppConfig.isWordStyle.
        synchronized (lock) {
            running = false;
            if (cutTask != null) {
                if (this.timer != null) {
                    this.timer.shutdown();
                    this.timer = null;
                    cutTask = null;
                    postInvalidate();
                    if (AppConfig.isWordStyle(getContext())) {
                        this.setImageResource(R.drawable.record_selector_word);
                    } else {
                        this.setImageResource(R.drawable.record_selector);
                    }

                }
            }
        }
    }

    public RingProgressView(Context context) {
        super(context);
        initPaint(context);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    OnMyClickListener myClickListener;

    public interface OnMyClickListener {
        public void onPositionClick(int position, View v);
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        this.myClickListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (myClickListener != null) {
            myClickListener.onPositionClick(this.position, v);
        }
    }


    private Bitmap bitmap;
    private float density;

    private int imageWidth;

    private int imageHeight;

    // 设置图片资源
    public void setImageSrc(int resId) {
        // Decodes the resource into a bitmap and records its pixel size; onDetachedFromWindow
        // recycles this bitmap.
        bitmap = BitmapFactory.decodeResource(RingProgressView.this.getResources(), resId);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer first so its executor thread does not go on ticking after the view is
        // removed.
        stopTimer();
        recycleBitmap();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the text box vertically. Example: height 100, textHeight 30 and bottom 7 give
        // 100 - 35 - 7 = 58, so the box spans 35 to 65.
        float baseLine = getHeight() - (getHeight() - textHeight) / 2 - fontMetrics.bottom;
        if (running) {
            canvas.drawText(cutTimes + "'", getWidth() / 2, baseLine, paint);

        } else {
            canvas.drawText("", getWidth() / 2, baseLine, paint);
        }
    }

    /**
     * 按屏幕密度设置文字大小
     */
    public void setDensity(float density) {
        // Scales the base size of 25 by density, so density 2 gives 50 pixels. The font metrics
        // are recomputed because onDraw's baseline depends on them.
        this.density = density;
        paint.setTextSize(25 * this.density);

        fontMetrics = paint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        postInvalidate();
    }

    /**
     * Runs on the executor thread; redrawing goes through the handler's message 0 rather than
     * happening here.
     */
    private class CutTimeTask implements Runnable {
        @Override
        public void run() {
            cutTimes++;
            progress = (float) cutTimes / totalTimes;
            handler.sendEmptyMessage(0);
        }
    }
}
