package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.activity.welcome.view.WelcomeActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.manager.userinfo.UserInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import app.status.DeviceStatusManager;
import app.util.PreferenceStore;
import app.util.PrivacyUtils;

/** Test helper: a fresh stand-in, the login a user makes, and the screens the app opens next. */
public final class AppFlow {

    private AppFlow() {
    }

    /**
     * The stand-in's seed data, no app singletons left from another test (no user info kept, no
     * message dialog counted as open), privacy agreed, and the status the welcome screen sets when
     * the app starts (else each screen goes back to it).
     */
    public static void fresh() {
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).release();
        FunSDK.ResetStandIn();
        DeviceManager.instance = null;
        PreferenceStore.instance = null;
        PrivacyUtils.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        DeviceStatusManager.getInstance().setStatus(1);
        MessageDialogs.setDialogShowing(false);
    }

    /** Runs the main looper's tasks and timers for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in with the cloud account demo/demo1234 from the login page; returns the main page. */
    public static MainPageActivity login() {
        fresh();
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.login_username)).setText("demo");
        ((EditText) page.findViewById(R.id.login_password)).setText("demo1234");
        tap(page.findViewById(R.id.btnLogin));
        clickDialogButton("Agree");
        idle(2000);
        return open(page, MainPageActivity.class);
    }

    /** The splash screen, built from the launcher intent as a tap on the app's icon starts it. */
    public static ActivityController<WelcomeActivity> launch() {
        Intent icon = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, icon).setup();
    }

    /** Starts the app from its icon (the splash screen, then its delay); returns the login page it opens. */
    public static LoginPageActivity start() {
        WelcomeActivity splash = launch().get();
        idle(500);
        return open(splash, LoginPageActivity.class);
    }

    /** Builds and shows the screen that from started last, which must be of the given type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but " + (next == null ? "nothing" : next.getComponent().getClassName()) + " was started");
        }
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle(1000);
        return screen;
    }

    /** The view, which must be one a user can tap: shown (it and its parents visible, in a window) and enabled. */
    public static <V extends View> V shown(V view) {
        if (!view.isShown() || !view.isEnabled()) {
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
            throw new AssertionError(name + " is " + (view.isShown() ? "disabled" : "not shown"));
        }
        return view;
    }

    /** Taps the view as a user does; it must be shown and enabled. */
    public static boolean tap(View view) {
        return shown(view).performClick();
    }

    /** The list's row at this position as shown, the list scrolled to it first when it is out of sight. */
    public static View row(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle(100);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        return shown(row);
    }

    /** Taps the list's row at this position, as shown (scrolled to). */
    public static boolean tapItem(AdapterView<?> list, int position) {
        return list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Clicks the shown button with this text in the dialog shown last, if one shows it. */
    public static boolean clickDialogButton(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        return click(dialog.getWindow().getDecorView(), text);
    }

    private static boolean click(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return tap(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
