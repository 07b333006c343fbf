/*
 * Drives the device password recovery screens under Robolectric and checks each outcome three
 * ways: the toast text, whether the screen finishes, and whether the device then takes the new
 * password. In the question route, setQuestions first stores two security questions through the
 * device's password screen, and RetrievePasswordActivity then asks them. In the scan route, a
 * device code is handed back as a faked scanner result, and the test follows the reset code into
 * CheckVerifyCodeActivity. setQuestions or scanRecovery fills the field main, which
 * assertDevicePassword reads, so one of them must run first in a test.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.account.view.DevModifyPwdActivity;
import com.mobile.myeye.device.account.view.SetSafetyQuestionActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device password recovery: by the device's security questions, and by scanning the device's code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * The same serial the settings flow uses, so the recovery screens, the settings menu and the
     * direct SDK call below all address one device.
     */
    private static final String FRONT_DOOR = DeviceSettingsFlow.FRONT_DOOR;
    /**
     * Main page of the latest login; it stays null until setQuestions or scanRecovery runs.
     */
    private MainPageActivity main;

    /** Sets Front door's questions 1 and 2 (answers Rex, Paris) from its password screen, then opens recovery as the device list's password dialog does. */
    private RetrievePasswordActivity recoveryWithQuestionsSet() {
        // The questions must be on the device before recovery opens, because the recovery screen
        // shows them as the hints of its answer fields.
        setQuestions();
        // "DevSN" names the device whose recovery this screen handles, as the device list's
        // password dialog would pass it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class).putExtra("DevSN", FRONT_DOOR);
        RetrievePasswordActivity recovery = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
        AppFlow.idle(1000);
        return recovery;
    }

    /** Logs in and sets Front door's questions 1 and 2 (answers Rex, Paris) from its password screen. */
    private void setQuestions() {
        main = AppFlow.login();
        // Menu entry 0 of Front door's settings leads to its user row, which opens the device
        // password screen.
        DevModifyPwdActivity password = DeviceSettingsFlow.row(DeviceSettingsFlow.menu(main, FRONT_DOOR, 0), R.id.lsi_dev_menu_setting_user, DevModifyPwdActivity.class);
        SetSafetyQuestionActivity questions = DeviceSettingsFlow.row(password, R.id.btn_set_safety_question, SetSafetyQuestionActivity.class);
        ((Spinner) questions.findViewById(R.id.sp_question1)).setSelection(1);
        ((Spinner) questions.findViewById(R.id.sp_question2)).setSelection(2);
        // Each answer goes into its answer field and its confirm field with the same text, so the
        // confirm check passes.
        type(questions, R.id.et_answer1, "Rex");
        type(questions, R.id.et_confirm_answer1, "Rex");
        type(questions, R.id.et_answer2, "Paris");
        type(questions, R.id.et_confirm_answer2, "Paris");
        AppFlow.tap(questions.findViewById(R.id.tv_save));
        AppFlow.idle(1000);
        // The screen only finishes when the save went through, so a refused save fails the test
        // here rather than later.
        assertTrue(questions.isFinishing());
    }

    /** Front door now takes password as its own: typed in as its login in the device list, its password screen changes it with that as the old one. */
    private void assertDevicePassword(String password) {
        // The Edit entry on the list's first row opens the login dialog, and the password
        // confirmed there becomes the app's login for the device.
        DeviceListFlow.menu(main.deviceListFragment, 0, "Edit");
        main.deviceListFragment.passwordInput.setText(password);
        AppFlow.tap(main.deviceListFragment.confirmButton);
        AppFlow.idle(1000);
        // The device's own password screen must then accept password as the old one; after a
        // successful save the device's password is Other12345, so calling this twice in one test
        // with the same argument would fail.
        DevModifyPwdActivity screen = DeviceSettingsFlow.row(DeviceSettingsFlow.menu(main, FRONT_DOOR, 0), R.id.lsi_dev_menu_setting_user, DevModifyPwdActivity.class);
        type(screen, R.id.etPwd1, password);
        type(screen, R.id.etPwd2, "Other12345");
        type(screen, R.id.etPwd3, "Other12345");
        AppFlow.tap(screen.findViewById(R.id.btn_modify_pwd_save));
        AppFlow.idle(1000);
        assertTrue(screen.isFinishing());
    }

    /**
     * Fills the two answers and Newpass123 twice as the new password, then saves and waits; the
     * caller checks the toast and whether the screen finished.
     */
    private static void answer(RetrievePasswordActivity recovery, String answer1, String answer2) {
        type(recovery, R.id.et_answer1, answer1);
        type(recovery, R.id.et_answer2, answer2);
        type(recovery, R.id.et_pwd, "Newpass123");
        type(recovery, R.id.et_confirmPwd, "Newpass123");
        AppFlow.tap(recovery.findViewById(R.id.btn_save));
        AppFlow.idle(1000);
    }

    @Test
    public void theQuestionsSetAreAskedAndTheirAnswersResetThePassword() {
        RetrievePasswordActivity recovery = recoveryWithQuestionsSet();
        // The hints are the texts of spinner entries 1 and 2, which setQuestions chose.
        assertEquals("What is your pet's name?", recovery.answerInput1.getHint().toString());
        assertEquals("Which city were you born in?", recovery.answerInput2.getHint().toString());

        answer(recovery, "Rex", "Paris");
        // "Reset_S" is the text the toast carries after a successful reset.
        assertEquals("Reset_S", AccountFlow.toast());
        assertTrue(recovery.isFinishing());
        assertDevicePassword("Newpass123");
    }

    /** Another phone changed Front door's password: a tap in the list asks for it, and the dialog's reset recovers it. */
    @Test
    public void theListsPasswordDialogResetsThePasswordAnotherPhoneChanged() {
        setQuestions();
        // Changes the device's password straight through the SDK from an empty old one to
        // Elsewhere1, so the login the app holds for Front door no longer matches.
        FunSDK.DevSetConfigByJson(0, FRONT_DOOR, "ModifyPassword", "{\"UserName\":\"admin\",\"PassWord\":\"\",\"NewPassWord\":\"Elsewhere1\"}", -1, 5000, 0); // another phone
        // Tapping the first group makes the app use its stale login; the dialog that then shows
        // offers the reset_dev_pwd button.
        DeviceListFlow.tapGroup(main.deviceListFragment, 0);
        AppFlow.clickDialogButton("reset_dev_pwd");
        // Here the recovery screen is started by the dialog, not built by the test, so the app
        // supplies its intent.
        answer(AppFlow.open(main, RetrievePasswordActivity.class), "Rex", "Paris");
        assertEquals("Reset_S", AccountFlow.toast());
        assertDevicePassword("Newpass123");
    }

    @Test
    public void aWrongAnswerIsRefused() {
        RetrievePasswordActivity recovery = recoveryWithQuestionsSet();
        // Rome differs from the Paris stored in setQuestions, so only the second answer is wrong.
        answer(recovery, "Rex", "Rome");
        assertEquals("answer_error", AccountFlow.toast());
        assertFalse(recovery.isFinishing());
    }

    /** Opens the scanner from from's view scanId (camera allowed) and returns what it reads: text. */
    private static void scan(Activity from, int scanId, String text) {
        // Granting the camera up front lets the tap start the scanner directly, which the next
        // lines expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppFlow.tap(from.findViewById(scanId));
        // Clearing the queue after taking the scanner's intent leaves later peeks seeing only what
        // the scan result starts.
        Intent scanner = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).clearNextStartedActivities();
        assertEquals(ScanQRCodeActivity.class.getName(), scanner.getComponent().getClassName());
        // "core_result" is the key the scanner uses for the text it returns, as
        // ScanQRCodeActivityTest checks.
        shadowOf(from).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("core_result", text));
    }

    /** The code a device shows for password recovery (its VerifyQRCode text). */
    private static String deviceCode(String sn) {
        // Encodes the serial with user admin and an empty password; the tests use the result as
        // the scanned text.
        return FunSDK.EncDevInfo(sn, "admin", "", 0);
    }

    @Test
    public void theScannedDeviceCodeGivesAResetCodeThatResetsThePassword() {
        RetrievePasswordActivity recovery = recoveryWithQuestionsSet();
        scan(recovery, R.id.retrieve_pwd_btn, deviceCode(FRONT_DOOR));
        // The scanned code has been handled once the recovery screen starts its next activity.
        AccountFlow.waitUntil(() -> shadowOf(recovery).peekNextStartedActivity() != null);
        CheckVerifyCodeActivity check = AppFlow.open(recovery, CheckVerifyCodeActivity.class);
        String code = ((EditText) check.findViewById(R.id.et_verify_code)).getText().toString();
        // The code field is already filled with the code that was sent for Front door.
        assertEquals(AccountFlow.codeSentTo(FRONT_DOOR), code);

        // A code that cannot match: for 482913 it types 000000, and only when the real code is
        // 000000 does it type 111111.
        type(check, R.id.et_verify_code, "000000".equals(code) ? "111111" : "000000");
        type(check, R.id.et_pwd, "Newpass123");
        type(check, R.id.et_confirmPwd, "Newpass123");
        AppFlow.tap(check.findViewById(R.id.btn_save));
        AppFlow.idle(1000);
        // Still open means the wrong code was refused.
        assertFalse(check.isFinishing());

        // Only the code is retyped; the password fields keep Newpass123 from the failed try.
        type(check, R.id.et_verify_code, code);
        AppFlow.tap(check.findViewById(R.id.btn_save));
        AppFlow.idle(1000);
        assertEquals("Reset_S", AccountFlow.toast());
        assertTrue(check.isFinishing());
        assertDevicePassword("Newpass123");
    }

    /** The recovery screen that adding a device opens from its forgotten-password link. */
    private RetrievePasswordByScanActivity scanRecovery() {
        main = AppFlow.login();
        // Built with no extras, unlike the question route, so no device is chosen until a scan or
        // a list tap.
        RetrievePasswordByScanActivity screen = Robolectric.buildActivity(RetrievePasswordByScanActivity.class).setup().get();
        AppFlow.idle(1000);
        return screen;
    }

    @Test
    public void theScanScreenShowsTheResetCodeOfTheScannedDevice() {
        RetrievePasswordByScanActivity screen = scanRecovery();
        scan(screen, R.id.rl_retrieve_pwd, deviceCode(FRONT_DOOR));
        // Waits until a code has been sent for Front door and a dialog shows that code.
        AccountFlow.waitUntil(() -> AccountFlow.codeSentTo(FRONT_DOOR) != null && AccountFlow.dialogShows(AccountFlow.codeSentTo(FRONT_DOOR)));
        assertTrue(AccountFlow.dialogShows(AccountFlow.codeSentTo(FRONT_DOOR)));
    }

    @Test
    public void withoutQuestionsSetTheDevicesOwnCodeStillResetsThePassword() {
        RetrievePasswordByScanActivity screen = scanRecovery();
        // If Front door is not found, position stays 0 and the tap lands on the header. For
        // example, Front door at deviceList index 2 is tapped at row 3.
        int position = 0; // the LAN list's rows follow a leading header row
        for (int i = 0; i < screen.deviceList.size(); i++) {
            // The serial is stored as bytes in st_14_sSn and is turned into a string before
            // comparing.
            if (FRONT_DOOR.equals(config.ByteConverter.bytesToString(screen.deviceList.get(i).st_14_sSn))) position = i + 1;
        }
        AppFlow.tapItem(screen.deviceListView, position);
        AppFlow.idle(1000);
        RetrievePasswordActivity recovery = AppFlow.open(screen, RetrievePasswordActivity.class);
        // No questions were set in this test, so fetching them fails (Get_F). The screen still
        // stays open and shows the ll_retrieve_pwd section.
        assertEquals("Get_F", AccountFlow.toast());
        assertFalse(recovery.isFinishing());
        assertEquals(android.view.View.VISIBLE, recovery.findViewById(R.id.ll_retrieve_pwd).getVisibility());

        // A tap within a second of the last one is ignored, so the timestamp is reset to make this
        // tap count.
        app.util.AppUtils.lastClickTime = 0;
        AppFlow.tap(recovery.findViewById(R.id.btn_retrieve_pwd_ap));
        AccountFlow.waitUntil(() -> shadowOf(recovery).peekNextStartedActivity() != null);
        CheckVerifyCodeActivity check = AppFlow.open(recovery, CheckVerifyCodeActivity.class);
        // The code sent for the device is already filled in, so only the new password is typed.
        assertEquals(AccountFlow.codeSentTo(FRONT_DOOR), ((EditText) check.findViewById(R.id.et_verify_code)).getText().toString());
        type(check, R.id.et_pwd, "Newpass123");
        type(check, R.id.et_confirmPwd, "Newpass123");
        AppFlow.tap(check.findViewById(R.id.btn_save));
        AppFlow.idle(1000);
        assertEquals("Reset_S", AccountFlow.toast());
        assertDevicePassword("Newpass123");
    }

    @Test
    public void aCodeOfNoDeviceIsIllegal() {
        RetrievePasswordByScanActivity screen = scanRecovery();
        // Text that is not a device code must be refused with Illegal_QR_code.
        scan(screen, R.id.rl_retrieve_pwd, "not a device code");
        AccountFlow.waitUntil(() -> "Illegal_QR_code".equals(AccountFlow.toast()));
        assertEquals("Illegal_QR_code", AccountFlow.toast());
    }
}
