/*
 * Base activity that translates its title and text through FunSDK.TS, slides out on close and can
 * be dismissed by a fast swipe to the right. onCreate calls the subclass's initData before
 * searching the view tree, so only views already in place by then get translated. Clicks on
 * ImageViews tagged with an ImageSwapper switch their image before onViewClick receives the view
 * id. onDestroy cancels asyncTask, dismisses loadingDialog and unregisters funSdkId, while
 * onStart, onRestart and onResume each call LoadingDialog.attach.
 */
package app.base;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

import ui.dialog.LoadingDialog;
import app.util.NoopHelper;

public abstract class SwipeBackActivity extends FragmentActivity implements View.OnClickListener, ViewInitializer, IFunSDKResult, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public static final String TAG = SwipeBackActivity.class.getName();

    /**
     * downX is the raw X at ACTION_DOWN and lastX the latest raw X on ACTION_MOVE, and their
     * difference is the swipe distance.
     */
    public float downX;
    public float lastX;

    /**
     * Created lazily by addVelocityMovement and recycled and cleared at ACTION_UP, and
     * getVelocityX and releaseVelocityTracker need it to be non-null.
     */
    public VelocityTracker velocityTracker;

    public final void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    /**
     * Set as a view's tag to toggle that ImageView between two images on click.
     */
    public class ImageSwapper {
        /**
         * index starts at 0, so the first click shows imageIds[1] and returns altImageIds[1], and
         * both arrays need at least two entries.
         */
        public int index;
        public int[] imageIds;
        public int[] altImageIds;

        public int swapImage(ImageView imageView) {
            index = index == 0 ? 1 : 0;
            imageView.setImageResource(imageIds[index]);
            return altImageIds[index];
        }
    }

    public final int getVelocityX() {
        // With units of 1000 the velocity is in pixels per second, and the absolute value drops
        // the sign, which onTouch checks separately through the distance.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    public final void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    public static void translateViews(ViewGroup container) {
        if (container == null) {
            return;
        }
        // The method recurses into every nested ViewGroup, and only TextViews and their subclasses
        // have their text and any hint replaced.
        int cs = container.getChildCount();
        for (int i = 0; i < cs; i++) {
            View v = container.getChildAt(i);
            if (v instanceof ViewGroup) {
                translateViews((ViewGroup) v);
            } else if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setText(FunSDK.TS(textView.getText().toString()));
                if (textView.getHint() != null) {
                    textView.setHint(FunSDK.TS(textView.getHint().toString()));
                }
            }
        }
    }

    /**
     * Returns the layout root, or else the topmost parent of the focused view.
     */
    public ViewGroup findRootView() {
        // Null when the current layout has no view with this id.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.layoutRoot);
        if (rootView == null) {
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                ViewParent viewParent = focusedView.getParent();
                if (viewParent != null) {
                    rootView = (ViewGroup) viewParent;
                    while (true) {
                        // The loop climbs until getParent returns null and returns the last parent
                        // it reached.
                        viewParent = viewParent.getParent();
                        if (viewParent == null) {
                            return rootView;
                        }
                        rootView = (ViewGroup) viewParent;
                    }
                }
                // A focused view with no parent becomes the root itself.
                rootView = (ViewGroup) focusedView;
            }
        }
        return rootView;
    }

    public int funSdkId = 0xff00ff;

    public int mode = 0;

    public AsyncTask asyncTask;

    public AlertDialog loadingDialog;

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing screen slides to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageView) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof ImageSwapper) {
                ((ImageSwapper) tag).swapImage((ImageView) v);
            }
        }
        // Runs for every clicked view, after any image swap.
        onViewClick(v.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        setTitle(FunSDK.TS(getTitle().toString()));
        ViewGroup rootView = findRootView();
        translateViews(rootView);
        MyEyeApplication.getInstance().registerActivity(this);
    }

    @Override
    public void onDestroy() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onDestroy() invoked!!");
        if (asyncTask != null) {
            if (!asyncTask.isCancelled()) {
                // cancel(false) lets background work already running finish, and the field is
                // cleared only when the task was not already cancelled.
                asyncTask.cancel(false);
                asyncTask = null;
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Releases the id registered with FunSDK before the activity itself is torn down.
        FunSDK.UnRegUser(funSdkId);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onPause() invoked!!");
        super.onPause();
    }

    @Override
    public void onRestart() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onRestart() invoked!!");
        LoadingDialog.attach(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onResume() invoked!!");
        LoadingDialog.attach(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onStart() invoked!!");
        LoadingDialog.attach(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        NoopHelper.noop(TAG, getClass().getSimpleName() + " onStop() invoked!!");
        super.onStop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // A fast swipe to the right closes the activity.
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Every event is recorded, ACTION_DOWN included, so the velocity covers the whole gesture.
        this.addVelocityMovement(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_MOVE: {
                lastX = motionEvent.getRawX();
                int direction = (int) (lastX - downX);
                int velocityX = getVelocityX();
                // Example: a press at x 100 and a move to x 300 give a distance of 200, above 150,
                // so the screen closes if the speed is over 200 px/s, while leftward moves give a
                // negative distance and never close it.
                if (direction > 150 && velocityX > 200) {
                    finish();
                    // Replaces the push-right animation that finish() had just set.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // The next ACTION_DOWN obtains a fresh tracker through addVelocityMovement.
                this.releaseVelocityTracker();
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }
}
