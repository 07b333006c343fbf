/*
 * Tests the account menu, UserManagerActivity. Each test builds it, finds a row by its "MoreId"
 * label in menu.list and taps it at that list position. Sub-screens are reached through
 * AppFlow.open and filled by typing into their fields. For the bind screens, returnTo passes the
 * result back so the menu rebuilds its rows. Checks are made on toast texts, dialog texts and the
 * whole list of row labels. Password change, binding an e-mail or phone number, and cancelling the
 * account, right or wrong code, are each covered.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.AccountFlow.click;
import static com.mobile.myeye.AccountFlow.codeSentTo;
import static com.mobile.myeye.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The account menu (personal settings → account): change password, bind e-mail / phone, cancel. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the same account state before it logs
        // in or creates its own account.
        AccountFlow.fresh();
    }

    /** The account menu as personal settings opens it, with its rows read from the server. */
    private UserManagerActivity accountMenu() {
        UserManagerActivity menu = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        // The menu's rows come from the server, so the wait lets them arrive before they are read.
        AppFlow.idle(500);
        // Dropping what setup started means the next started activity is the one a row tap starts.
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    private List<String> rows(UserManagerActivity menu) {
        List<String> labels = new ArrayList<>();
        for (Map<String, Object> row : menu.list) {
            // Labels are kept in list order, so the tests can compare the whole menu as one
            // string.
            labels.add((String) row.get("MoreId"));
        }
        return labels;
    }

    private void clickRow(UserManagerActivity menu, String label) {
        int position = rows(menu).indexOf(label);
        // indexOf gives -1 for a missing label, and the message then lists the labels that are
        // there.
        assertTrue(label + " in " + rows(menu), position >= 0);
        // The list index doubles as the view position, which relies on menu.list and listView rows
        // lining up one to one.
        AppFlow.tapItem(menu.listView, position);
        AppFlow.idle(500);
    }

    /** Hands the result of the screen last started from the menu back to it. */
    private void returnTo(UserManagerActivity menu, Activity screen) {
        assertTrue(screen.isFinishing());
        // Replays the finished screen's own intent as the request, with its result code and data,
        // as the system would on return.
        shadowOf(menu).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() {
        AppFlow.login();
        UserManagerActivity menu = accountMenu();
        clickRow(menu, "Change_DEVPassword");
        ModifyUserPwdActivity modify = AppFlow.open(menu, ModifyUserPwdActivity.class);
        // demo1234 is the password of the demo account that AppFlow.login uses, the same one the
        // cancel test later tries again.
        type(modify, R.id.modify_old_pwd, "demo1234");
        type(modify, R.id.modify_new_pwd, "changed123");
        type(modify, R.id.modify_sure_pwd, "changed123");
        click(modify, R.id.modify_ok_btn);

        assertEquals("Modify_pwd_success", AccountFlow.toast());
        assertTrue(modify.isFinishing());
        // The SDK is shut down before logging in again, and the login as demo with the new
        // password must then report demo as its user name.
        FunSDK.MyUnInitNetSDK();
        AccountFlow.loginAs("demo", "changed123");
        assertEquals("demo", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void aWrongOldPasswordIsReportedAndThePasswordStays() {
        AppFlow.login();
        UserManagerActivity menu = accountMenu();
        clickRow(menu, "Change_DEVPassword");
        ModifyUserPwdActivity modify = AppFlow.open(menu, ModifyUserPwdActivity.class);
        type(modify, R.id.modify_old_pwd, "not-the-one");
        type(modify, R.id.modify_new_pwd, "changed123");
        type(modify, R.id.modify_sure_pwd, "changed123");
        click(modify, R.id.modify_ok_btn);

        // A wrong old password shows a dialog whose text is EE_ followed by the SDK's password
        // error code.
        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_USER_PASSWORD));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void bindingAnEmailRemovesItsRow() {
        // An account with a phone number bound lists the e-mail row and no phone row.
        AccountFlow.accountWithPhone("phoneuser", "phonepass1", "13800138000");
        AccountFlow.loginAs("phoneuser", "phonepass1");
        UserManagerActivity menu = accountMenu();
        assertEquals("[Change_DEVPassword, bind_email_address, Cancel_Account]", rows(menu).toString());

        clickRow(menu, "bind_email_address");
        BindngEmailActivity bind = AppFlow.open(menu, BindngEmailActivity.class);
        type(bind, R.id.binding_email, "phoneuser@example.com");
        click(bind, R.id.binding_get_captcha_btn);
        // The code sent to the address is typed into the captcha field.
        type(bind, R.id.binding_captcha_input, codeSentTo("phoneuser@example.com"));
        click(bind, R.id.binding_ok_btn);
        // The menu only drops the row once the bind screen's result reaches it.
        returnTo(menu, bind);

        assertEquals("[Change_DEVPassword, Cancel_Account]", rows(menu).toString());
    }

    @Test
    public void onAPhoneThePhoneRowShowsAndBindingANumberRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone row needs the telephony feature and every permission the app requests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        AppFlow.login();
        UserManagerActivity menu = accountMenu();
        // The demo account already has an e-mail, so only the phone row appears.
        assertEquals("[Change_DEVPassword, bind_phoneNumber, Cancel_Account]", rows(menu).toString());

        clickRow(menu, "bind_phoneNumber");
        BindngPhoneActivity bind = AppFlow.open(menu, BindngPhoneActivity.class);
        type(bind, R.id.binding_mobile, "13900139000");
        click(bind, R.id.binding_get_captcha_btn);
        type(bind, R.id.binding_captcha_input, codeSentTo("13900139000"));
        click(bind, R.id.binding_ok_btn);
        returnTo(menu, bind);

        assertEquals("[Change_DEVPassword, Cancel_Account]", rows(menu).toString());
    }

    private CancelAccountActivity cancelScreen() {
        AppFlow.login();
        UserManagerActivity menu = accountMenu();
        clickRow(menu, "Cancel_Account");
        // OK on the confirm dialog starts the cancel screen, with the account's e-mail in the
        // "email" extra; the code goes to that address.
        AppFlow.clickDialogButton("OK");
        AppFlow.idle(500);
        Intent next = shadowOf(menu).peekNextStartedActivity();
        assertEquals("demo@example.com", next.getStringExtra("email"));
        return AppFlow.open(menu, CancelAccountActivity.class);
    }

    private void enterCode(CancelAccountActivity cancel, String code) {
        // The code is split one character per box, so it must have at least six characters or
        // substring throws.
        int[] boxes = {R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5, R.id.et_code_6};
        for (int i = 0; i < boxes.length; i++) {
            type(cancel, boxes[i], code.substring(i, i + 1));
        }
        click(cancel, R.id.img_confirm);
        // The confirm dialog after the code must be accepted before the cancel request is sent.
        AppFlow.clickDialogButton("OK");
        AppFlow.idle(500);
    }

    @Test
    public void cancellingTheAccountWithTheEmailedCodeEndsIt() {
        CancelAccountActivity cancel = cancelScreen();
        enterCode(cancel, codeSentTo("demo@example.com"));

        assertEquals("Cancel_Account_Success", AccountFlow.toast());
        AppFlow.open(cancel, LoginPageActivity.class);
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        type(page, R.id.login_username, "demo");
        type(page, R.id.login_password, "demo1234");
        AppFlow.tap(page.findViewById(R.id.btnLogin));
        // The login page first asks for agreement, which must be accepted for the login to go on.
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(1000);
        // The cancelled account no longer exists, so the old login is refused with the SDK's
        // user-not-exist error.
        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_USER_NOT_EXIST));
    }

    @Test
    public void aWrongCancelCodeKeepsTheAccount() {
        CancelAccountActivity cancel = cancelScreen();
        String code = codeSentTo("demo@example.com");
        // A code that differs in its first digit: for 135790 it types 222222, otherwise 111111.
        enterCode(cancel, code.startsWith("1") ? "222222" : "111111");

        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_CODE));
        // A refused code must not lead to the login page.
        AccountFlow.assertNotStarted(cancel, LoginPageActivity.class);
    }

    @Test
    public void afterAWrongCancelCodeTheEmailedOneStillEndsTheAccount() {
        CancelAccountActivity cancel = cancelScreen();
        String code = codeSentTo("demo@example.com");
        enterCode(cancel, code.startsWith("1") ? "222222" : "111111");
        // Closing the error dialog also checks that it showed; the same screen then takes the
        // right code.
        assertTrue(AppFlow.clickDialogButton("OK"));
        enterCode(cancel, code);

        assertEquals("Cancel_Account_Success", AccountFlow.toast());
    }
}
