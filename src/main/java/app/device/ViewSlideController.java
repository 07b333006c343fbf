package app.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides a set of control views out of the screen and back, each towards its own side
 * (0 up, 1 down, 2 left, 3 right). With animationEnabled the views move; otherwise they are only
 * hidden and shown. With auto hide on, shown views slide out again after HIDE_DELAY ms.
 */
public class ViewSlideController {
    public static final int HIDE_DELAY = 5000;
    public static final int SLIDE_DURATION = 300;

    public Activity activity;
    public boolean animationEnabled;
    public boolean autoHide;
    public boolean shown = true;
    public List<View> views = new ArrayList<View>();
    public List<Integer> directions = new ArrayList<Integer>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            slideViews(false, SLIDE_DURATION);
        }
    };

    public ViewSlideController(Activity activity) {
        this.activity = activity;
    }

    public void addView(View view, int direction) {
        if (view == null) {
            return;
        }
        views.add(view);
        directions.add(direction);
    }

    /**
     * Shows the views when hidden and hides them when shown.
     */
    public void toggle() {
        slideViews(!shown, SLIDE_DURATION);
    }

    /**
     * Slides the views in (show) or out, taking duration ms when animated.
     */
    public void slideViews(boolean show, int duration) {
        handler.removeCallbacks(hideTask);
        shown = show;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (!animationEnabled) {
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                continue;
            }
            view.setVisibility(View.VISIBLE);
            float x = 0;
            float y = 0;
            if (!show) {
                switch (directions.get(i)) {
                    case 0:
                        y = -(view.getBottom());
                        break;
                    case 1:
                        y = view.getRootView().getHeight() - view.getTop();
                        break;
                    case 2:
                        x = -(view.getRight());
                        break;
                    default:
                        x = view.getRootView().getWidth() - view.getLeft();
                        break;
                }
            }
            view.animate().translationX(x).translationY(y).setDuration(duration).start();
        }
        if (show && autoHide) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    /**
     * Puts every view back in place, visible, and drops a pending hide.
     */
    public void resetViews() {
        handler.removeCallbacks(hideTask);
        shown = true;
        for (View view : views) {
            view.animate().cancel();
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        handler.removeCallbacks(hideTask);
        if (autoHide && shown) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }
}
