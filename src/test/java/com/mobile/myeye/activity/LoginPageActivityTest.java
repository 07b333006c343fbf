/*
 * Robolectric tests of the login page: cloud login, the checks on empty input, local and hotspot
 * login, and the WeChat sign-in with its bind screen. Each page is built with the is_aoto_login
 * extra, and passing true makes the page log in on its own. The outcome is read from
 * FunSDK.GetFunStrAttr(12) and from DeviceManager's config type and device list. A later start is
 * played by calling MyUnInitNetSDK and then building a new page. Results from the bind screen are
 * fed back through onActivityResult directly.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.AccountFlow.click;
import static com.mobile.myeye.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device2.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {

    @Before
    public void setUp() {
        AccountFlow.fresh();
    }

    private LoginPageActivity loginPage(boolean autoLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginPageActivity.class).putExtra("is_aoto_login", autoLogin);
        return Robolectric.buildActivity(LoginPageActivity.class, intent).setup().get();
    }

    /**
     * Types both fields, taps login, accepts the privacy dialog and idles two seconds. It asserts
     * nothing, so each caller checks which screen or message followed.
     */
    private LoginPageActivity cloudLogin(String user, String password) {
        LoginPageActivity page = loginPage(false);
        type(page, R.id.login_username, user);
        type(page, R.id.login_password, password);
        AppFlow.tap(page.findViewById(R.id.btnLogin));
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(2000);
        return page;
    }

    @Test
    public void cloudLoginOpensTheMainPageAndTheNextStartLogsInByItself() {
        AppFlow.open(cloudLogin("demo", "demo1234"), MainPageActivity.class);
        assertEquals("demo", FunSDK.GetFunStrAttr(12));

        // After the SDK is uninitialised, a page built with auto login set must reach the main
        // page under the same name without typing.
        FunSDK.MyUnInitNetSDK();
        LoginPageActivity next = loginPage(true);
        AppFlow.idle(2000);
        AppFlow.open(next, MainPageActivity.class);
        assertEquals("demo", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void atTheFirstStartTheLoginPageIsNotCoveredByTheSpinner() {
        // AppFlow.start reaches the page as a first launch does, rather than building it directly.
        LoginPageActivity page = AppFlow.start();
        assertTrue(page.findViewById(R.id.btnLogin).isShown());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnTheLoginPage() {
        LoginPageActivity page = cloudLogin("demo", "wrong-pass");

        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_USER_PASSWORD));
        AccountFlow.assertNotStarted(page, MainPageActivity.class);
    }

    @Test
    public void anEmptyUserNameOrPasswordIsRefusedBeforeAnyRequest() {
        // A name made only of spaces is refused as empty, so the check looks at the trimmed text.
        LoginPageActivity page = cloudLogin("  ", "demo1234");
        assertEquals("UserNameEmpty", AccountFlow.toast());
        AccountFlow.assertNotStarted(page, MainPageActivity.class);

        page = cloudLogin("demo", "");
        assertEquals("Password_empty", AccountFlow.toast());
        AccountFlow.assertNotStarted(page, MainPageActivity.class);
        // The empty string shows that neither refused attempt logged in.
        assertEquals("", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void localLoginOpensTheMainPageWithoutAnAccount() {
        LoginPageActivity page = loginPage(false);
        click(page, R.id.Local_login);
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(1000);

        AppFlow.open(page, MainPageActivity.class);
        // Local login sets config type 2 and leaves the name empty; no account is used.
        assertEquals(2, DeviceManager.getInstance().getConfigs().getType());
        assertEquals("", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void hotspotLoginFindsTheDeviceOnItsOwnWifiAndOpensTheMainPage() {
        AccountFlow.hotspotLogin("robot_cam01");
        // Config type 3 and exactly one device, the one found on the hotspot robot_cam01.
        assertEquals(3, DeviceManager.getInstance().getConfigs().getType());
        assertEquals(1, DeviceManager.getInstance().getDevices().size());
    }

    /** The WeChat button, approved in WeChat, of a sign-in not bound yet opens the bind screen; returns it, with the login page. */
    private Activity[] wechatSignIn() {
        LoginPageActivity page = loginPage(false);
        assertEquals(View.VISIBLE, page.findViewById(R.id.weixin_login).getVisibility());
        click(page, R.id.weixin_login);
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(1000);
        BindXMAccountActivity bind = AppFlow.open(page, BindXMAccountActivity.class);
        // The bind screen is started with Login_type 4, the same value the config type takes after
        // a skipped binding.
        assertEquals(4, bind.getIntent().getIntExtra("Login_type", -1));
        return new Activity[]{page, bind};
    }

    /**
     * The bind screen has to have finished before its result code and intent are forwarded to the
     * login page.
     */
    private MainPageActivity returnToLoginAndSignInAgain(Activity[] screens) {
        LoginPageActivity page = (LoginPageActivity) screens[0];
        Activity bind = screens[1];
        assertTrue(bind.isFinishing());
        // The bind screen was started for request 101 (it changes its own intent, so the result is
        // handed over directly).
        page.onActivityResult(101, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // The sign-in starts again in WeChat, which hands a new code.
        AppFlow.idle(1000);
        return AppFlow.open(page, MainPageActivity.class);
    }

    /** The personal center shows the account signed in, and the next start signs in to it by itself. */
    private void centerShowsAndNextStartSignsIn(MainPageActivity main, String name) {
        // Opens the personal center tab; its tv_personal_center text must equal the account name.
        click(main, R.id.bc_main_activity_personal_center);
        assertEquals(name, ((TextView) main.personalCenterFragment.getView().findViewById(R.id.tv_personal_center)).getText().toString());
        // Simulates a restart: the SDK is uninitialised and the app is started again, and the same
        // name must come back without typing.
        FunSDK.MyUnInitNetSDK();
        AppFlow.open(AppFlow.start(), MainPageActivity.class);
        assertEquals(name, FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void aWechatSignInBoundToAnExistingAccountLogsIntoThatAccount() {
        Activity[] screens = wechatSignIn();
        BindXMAccountActivity bind = (BindXMAccountActivity) screens[1];
        // Binding to demo means the next sign-in logs into demo, with its two devices.
        click(bind, R.id.bind_now);
        type(bind, R.id.username, "demo");
        type(bind, R.id.passwd, "demo1234");
        click(bind, R.id.btn_ok);

        MainPageActivity main = returnToLoginAndSignInAgain(screens);
        assertEquals("demo", FunSDK.GetFunStrAttr(12));
        assertEquals(2, DeviceManager.getInstance().getDevices().size());
        centerShowsAndNextStartSignsIn(main, "demo");
    }

    @Test
    public void bindingWithAWrongPasswordShowsTheErrorAndKeepsTheBindScreen() {
        BindXMAccountActivity bind = (BindXMAccountActivity) wechatSignIn()[1];
        click(bind, R.id.bind_now);
        type(bind, R.id.username, "demo");
        type(bind, R.id.passwd, "not-it");
        click(bind, R.id.btn_ok);

        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_USER_PASSWORD));
        // A wrong password shows the SDK's password error, and the bind screen stays open so the
        // user can try again.
        assertTrue(!bind.isFinishing());
    }

    @Test
    public void skippingTheBindingLogsInWithTheSignInsOwnAccount() {
        Activity[] screens = wechatSignIn();
        // Skipping finishes the bind screen without binding any account.
        click(screens[1], R.id.tv_skip);

        MainPageActivity main = returnToLoginAndSignInAgain(screens);
        assertEquals(4, DeviceManager.getInstance().getConfigs().getType());
        // Config type 4, no devices and the name wx_user: the sign-in's own account, not demo.
        assertEquals(0, DeviceManager.getInstance().getDevices().size());
        centerShowsAndNextStartSignsIn(main, "wx_user");
    }
}
