package lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps track of the activity the user sees last (weakly, so it is not kept alive).
 */
public class ActivityLifecycleHelper {

    public static WeakReference<Activity> visibleActivity;

    /** Called from an activity's onStart/onRestart/onResume. */
    public static void onActivityVisible(Activity activity) {
        visibleActivity = new WeakReference<>(activity);
    }

    /** The activity that became visible last, or null when it is gone or finishing. */
    public static Activity getVisibleActivity() {
        Activity activity = visibleActivity == null ? null : visibleActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
