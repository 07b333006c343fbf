/*
 * Lays out a square box in onSizeChanged and draws everything in onDraw. Each draw pass also moves
 * the scan line and schedules the next pass, so the view animates itself without a timer. The tip
 * text is set from outside, wrapped to the box width and drawn under the box. getBox exposes the
 * same Rect the drawing uses.
 */
package com.mobile.myeye.qrcode.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * The overlay of the QR scanner: darkens everything outside a centred square box, marks the box
 * corners, sweeps a scan line through it and shows the tip text below it.
 */
public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private String tipText = "";
    private float scanLineY = -1;
    private final float density;

    public ScanBoxView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * density);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    public Rect getBox() {
        return box;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box side is two thirds of the shorter edge. On a 1080 x 1920 view that gives side
        // 720, left 180 and top 400, a third of the spare height, so the box sits above centre and
        // leaves room for the tip.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 3;
        box.set(left, top, left + side, top + side);
        // A new size restarts the sweep at the new box top.
        scanLineY = box.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout the box is empty and there is nothing to place.
        if (box.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Shade outside the box
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        // The four rectangles tile the area around the box without overlap, so the translucent
        // shade has the same darkness everywhere.
        canvas.drawRect(0, 0, w, box.top, paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, w, box.bottom, paint);
        canvas.drawRect(0, box.bottom, w, h, paint);

        // Corners
        float corner = 20 * density;
        float stroke = 3 * density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(box.left, box.top, box.left + corner, box.top + stroke, paint);
        canvas.drawRect(box.left, box.top, box.left + stroke, box.top + corner, paint);
        canvas.drawRect(box.right - corner, box.top, box.right, box.top + stroke, paint);
        canvas.drawRect(box.right - stroke, box.top, box.right, box.top + corner, paint);
        canvas.drawRect(box.left, box.bottom - stroke, box.left + corner, box.bottom, paint);
        canvas.drawRect(box.left, box.bottom - corner, box.left + stroke, box.bottom, paint);
        canvas.drawRect(box.right - corner, box.bottom - stroke, box.right, box.bottom, paint);
        canvas.drawRect(box.right - stroke, box.bottom - corner, box.right, box.bottom, paint);

        // Scan line, moved a little each frame while the view is shown
        canvas.drawRect(box.left + stroke, scanLineY, box.right - stroke, scanLineY + 2 * density, paint);

        // Tip text under the box
        if (tipText.length() > 0) {
            // Wraps the tip to the box width and centres each line inside it.
            StaticLayout layout = new StaticLayout(tipText, tipPaint, box.width(),
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            canvas.save();
            canvas.translate(box.left, box.bottom + 16 * density);
            layout.draw(canvas);
            canvas.restore();
        }

        if (getVisibility() == VISIBLE) {
            scanLineY += 4 * density;
            // The line wraps back to the top once its 2 dp height would pass the bottom. At
            // density 3 it moves 12 px a pass, so a 720 px box is swept in about 60 passes,
            // roughly a second at the 16 ms delay.
            if (scanLineY > box.bottom - 2 * density) {
                scanLineY = box.top;
            }
            // Only the box area is redrawn. No next pass is posted once the view is hidden, which
            // is how stopSpotAndHiddenRect ends the animation.
            postInvalidateDelayed(16, box.left, box.top, box.right, box.bottom);
        }
    }
}
