/*
 * Robolectric tests of the account screens opened from the login page: registration, and password
 * reset by an email or a phone code. A fresh login page is built before each test. Every flow
 * clicks a row on that page, accepts the privacy dialog with "Agree", and takes the activity the
 * click started with AppFlow.open. A verification code is read back with codeSentTo for the
 * address just typed, so the get-code click has to come before the code is typed. A result from
 * one screen is handed to another by calling onActivityResult directly.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.AccountFlow.click;
import static com.mobile.myeye.AccountFlow.codeSentTo;
import static com.mobile.myeye.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

/** Register, forgot password and change password, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Rebuilt for each test by setUp; every flow starts with a click on this page, and the
     * register result is fed back into it.
     */
    private LoginPageActivity loginPage;

    @Before
    public void setUp() {
        // Called before the page is built, so the page is created against the state this call
        // leaves.
        AccountFlow.fresh();
        loginPage = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
    }

    private RegitsterActivity registerPage() {
        click(loginPage, R.id.register_user);
        // The privacy dialog has to be agreed to before AppFlow.open looks for the started
        // register screen.
        AppFlow.clickDialogButton("Agree");
        RegitsterActivity reg = AppFlow.open(loginPage, RegitsterActivity.class);
        type(reg, R.id.register_mobile, "new@example.com");
        click(reg, R.id.btn_get_code);
        type(reg, R.id.etRegCode, codeSentTo("new@example.com"));
        click(reg, R.id.btn_next_step);
        return reg;
    }

    @Test
    public void registeringWithAnEmailCodeChecksTheNameAndTheNewAccountsEmptyListShowsNoSpinner() {
        RegitsterActivity reg = registerPage();
        type(reg, R.id.et_reg_username, "freshname1");
        // Three seconds let the name check run after typing, before the check mark is read.
        AppFlow.idle(3000);
        assertEquals(View.VISIBLE, reg.userCheckButton.getVisibility());
        assertTrue(reg.userCheckButton.isChecked());

        type(reg, R.id.register_passwd, "newpass123");
        type(reg, R.id.register_passwd2, "newpass123");
        AppFlow.tap(reg.checkBox);
        click(reg, R.id.register_ok_btn);

        // The screen must finish with result code 1002. Robolectric does not deliver that result
        // back by itself, so it is passed straight to the login page under request 100.
        assertEquals(1002, shadowOf(reg).getResultCode());
        loginPage.onActivityResult(100, 1002, shadowOf(reg).getResultIntent());
        AppFlow.tap(loginPage.findViewById(R.id.btnLogin));
        AppFlow.clickDialogButton("Agree");
        AppFlow.idle(2000);
        AppFlow.open(loginPage, MainPageActivity.class);
        assertEquals("freshname1", FunSDK.GetFunStrAttr(12));
        // Ten seconds give any loading dialog for the new account's empty list time to appear;
        // none may be showing afterwards.
        AppFlow.idle(10000);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aTakenNameIsReportedWhileTypingAndRegisteringItFails() {
        RegitsterActivity reg = registerPage();
        type(reg, R.id.et_reg_username, "demo");
        AppFlow.idle(3000);
        TextView error = reg.findViewById(R.id.tvErrorInfo);
        // The taken name is reported in tvErrorInfo as EE_ followed by the SDK's user-exists code,
        // and the check mark stays unchecked.
        assertEquals("EE_" + FunSDK.ERR_USER_EXISTS, error.getText().toString());
        assertFalse(reg.userCheckButton.isChecked());

        type(reg, R.id.register_passwd, "newpass123");
        // The passwords differ, so the mismatch message replaces the taken-name message in the
        // same TextView, and the screen stays open.
        type(reg, R.id.register_passwd2, "newpass124");
        AppFlow.tap(reg.checkBox);
        click(reg, R.id.register_ok_btn);
        assertEquals("EE_ACCOUNT_PASSWORD_NOT_SAME", error.getText().toString());
        assertFalse(reg.isFinishing());
    }

    /**
     * Submits account with either the code sent to it or the fixed wrong code 000000.
     * assertNotNull checks that a code was sent at all before one is chosen.
     */
    private ForgetPasswordActivity forgotPassword(String account, boolean rightCode) {
        click(loginPage, R.id.forget_password);
        AppFlow.clickDialogButton("Agree");
        ForgetPasswordActivity forget = AppFlow.open(loginPage, ForgetPasswordActivity.class);
        type(forget, R.id.email, account);
        click(forget, R.id.register_get_captcha_btn);
        assertNotNull(codeSentTo(account));
        type(forget, R.id.register_captcha_input, rightCode ? codeSentTo(account) : "000000");
        click(forget, R.id.forget_btn);
        return forget;
    }

    /**
     * The user_info section is visible only after a code is accepted. The new password is
     * confirmed, and the reset screen must then open the login page.
     */
    private void resetTo(ForgetPasswordActivity forget, String password) {
        assertEquals(View.VISIBLE, forget.findViewById(R.id.user_info).getVisibility());
        type(forget, R.id.passwd, password);
        type(forget, R.id.surepwd, password);
        click(forget, R.id.ok_btn);
        AppFlow.open(forget, LoginPageActivity.class);
    }

    @Test
    public void aPasswordIsResetWithACodeSentByEmail() {
        resetTo(forgotPassword("demo@example.com", true), "newpass456");

        // A login with the new password shows that the reset took effect.
        AccountFlow.loginAs("demo", "newpass456");
        assertEquals("demo", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void aPasswordIsResetWithACodeSentByPhone() {
        // Adds an account bound to a phone number, so the same reset path runs with a phone number
        // in place of an email address.
        AccountFlow.accountWithPhone("phoneuser", "phonepass1", "13800138000");
        resetTo(forgotPassword("13800138000", true), "newpass789");

        AccountFlow.loginAs("phoneuser", "newpass789");
        assertEquals("phoneuser", FunSDK.GetFunStrAttr(12));
    }

    @Test
    public void aWrongResetCodeIsRefusedAndNoNewPasswordIsAsked() {
        ForgetPasswordActivity forget = forgotPassword("demo@example.com", false);

        // A wrong code brings the SDK's code-error dialog, and user_info stays GONE, so no new
        // password can be entered.
        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_CODE));
        assertEquals(View.GONE, forget.findViewById(R.id.user_info).getVisibility());
    }
}
