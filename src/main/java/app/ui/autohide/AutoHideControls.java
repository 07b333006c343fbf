/*
 * Shows a set of views together and, when autoHide is on, hides them again five seconds after the
 * latest show. show starts a java.util.Timer whose task runs on a background thread and only posts
 * message 0 to handler. handleMessage then sets every view to GONE on the handler's thread, which
 * is where Android views must be changed. Each show cancels the previous timer and queued message,
 * so the delay starts over. hideAll and setAutoHide cancel a pending timer.
 */
package app.ui.autohide;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoHideControls {

    public boolean autoHide = true;
    public Timer hideTimer;
    public ArrayList<View> views = new ArrayList<View>();
    /**
     * Built without a Looper, so it runs on the thread that creates this object, and that thread
     * must have a Looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<View> panels = getViews(AutoHideControls.this);
            for (View view : panels) {
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            super.handleMessage(msg);
        }
    };

    public static ArrayList getViews(AutoHideControls controls) {
        return controls.views;
    }

    public static Handler getHandler(AutoHideControls controls) {
        return controls.handler;
    }

    public void addView(View view) {
        // Duplicates are ignored, so each view is changed once per pass.
        if (views.contains(view)) {
            return;
        }

        views.add(view);

    }

    public void hideAll() {

        for (View view : views) {
            if (view != null)
                view.setVisibility(View.GONE);
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

    }

    /**
     * 是否已显示
     */
    public boolean isShowing() {
        // Only the first view added is checked, and an empty list counts as hidden.
        if (views.size() == 0) {
            return false;
        } else {
            return views.get(0).getVisibility() == View.VISIBLE;
        }

    }

    public void removeView(View view) {
        if (views.contains(view)) {
            views.remove(view);
        }
    }

    public void setAutoHide(boolean value) {
        autoHide = value;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public void show() {
        if (autoHide) {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            getHandler(AutoHideControls.this).removeMessages(0);
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getHandler(AutoHideControls.this).sendEmptyMessage(0);
                }
            }, 5000);
        }

        for (View view : views) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }
}
