package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;


/** Test helper of the account screens: typing, the codes the stand-in sends, toasts and dialogs. */
public final class AccountFlow {

    private AccountFlow() {
    }

    public static void fresh() {
        AppFlow.fresh();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        AppFlow.tap(screen.findViewById(id));
        AppFlow.idle(500);
    }

    /** The code the stand-in last sent to target (its log stands for the user's inbox), or null. */
    public static String codeSentTo(String target) {
        String prefix = "verification code for " + target + ": ";
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunSDK")) {
            if (item.msg.startsWith(prefix)) {
                code = item.msg.substring(prefix.length());
            }
        }
        return code;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the dialog shown last is open and shows a text containing part. */
    public static boolean dialogShows(String part) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), part);
    }

    public static boolean shows(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Fails if from started a screen of the given type. */
    public static void assertNotStarted(Activity from, Class<? extends Activity> type) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                throw new AssertionError(type.getSimpleName() + " was started");
            }
        }
    }

    /** Runs the main looper until check holds (answers from other threads), at most 10 s. */
    public static void waitUntil(BooleanSupplier check) {
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            AppFlow.idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Makes a cloud account with a phone number through the account server, as another phone would. */
    public static void accountWithPhone(String user, String password, String phone) {
        int handle = FunSDK.RegUser((msg, ex) -> 0);
        FunSDK.SysSendPhoneMsg(handle, "", phone, 0);
        AppFlow.idle(100);
        FunSDK.SysRegUserToXM(handle, user, password, codeSentTo(phone), phone, 0);
        AppFlow.idle(100);
        FunSDK.UnRegUser(handle);
    }

    /** Logs in to the cloud account user/password from the login page (no reset); returns the main page. */
    public static MainPageActivity loginAs(String user, String password) {
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        type(page, R.id.login_username, user);
        type(page, R.id.login_password, password);
        AppFlow.tap(page.findViewById(R.id.btnLogin));
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(2000);
        return AppFlow.open(page, MainPageActivity.class);
    }

    /** With the WeChat sign-in bound to user on the account server, signs in with the login page's WeChat button; returns the main page. */
    public static MainPageActivity wechatLogin(String user, String password) {
        int handle = FunSDK.RegUser((msg, ex) -> 0);
        FunSDK.SysBindingAccount(handle, user, password, 0);
        AppFlow.idle(100);
        FunSDK.UnRegUser(handle);
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        click(page, R.id.weixin_login);
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(2000);
        return AppFlow.open(page, MainPageActivity.class);
    }

    /** With the phone on the Wi-Fi hotspot ssid of a camera, logs in through it from the login page; returns the main page. */
    public static MainPageActivity hotspotLogin(String ssid) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.NEARBY_WIFI_DEVICES);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);

        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        click(page, R.id.direct_login);
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(2000);
        return AppFlow.open(page, MainPageActivity.class);
    }
}
