package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow11;
import com.mobile.myeye.DeviceFlow9;
import com.mobile.myeye.device.account.view.DevModifyPwdActivity;
import com.mobile.myeye.device.account.view.SetSafetyQuestionActivity;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import config.ByteConverter;

/** Device password recovery from the add-device page's "forgot password": by security questions and by QR code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Sets the front door's questions 1 and 2 (answers Rex and Paris) from its password settings. */
    private static void setQuestions() {
        DevMenuSettingActivity menu = DeviceFlow11.menu(DeviceFlow9.FRONT_DOOR);
        DevModifyPwdActivity password = DeviceFlow11.row(menu, R.id.lsi_dev_menu_setting_user, DevModifyPwdActivity.class);
        SetSafetyQuestionActivity questions = DeviceFlow11.row(password, R.id.btn_set_safety_question, SetSafetyQuestionActivity.class);
        ((Spinner) questions.findViewById(R.id.sp_question1)).setSelection(1);
        ((Spinner) questions.findViewById(R.id.sp_question2)).setSelection(2);
        type(questions, R.id.et_answer1, "Rex");
        type(questions, R.id.et_confirm_answer1, "Rex");
        type(questions, R.id.et_answer2, "Paris");
        type(questions, R.id.et_confirm_answer2, "Paris");
        questions.findViewById(R.id.tv_save).performClick();
        AppFlow.idle(1000);
        assertTrue(questions.isFinishing());
    }

    /** The forgot-password screen with its LAN list; taps the front door there. */
    private static RetrievePasswordByScanActivity tapFrontDoor() {
        RetrievePasswordByScanActivity scan = Robolectric.buildActivity(RetrievePasswordByScanActivity.class).setup().get();
        AppFlow.idle(1000);
        int position = 0; // rows follow a leading header row
        for (int i = 0; i < scan.deviceList.size(); i++) {
            if (DeviceFlow9.FRONT_DOOR.equals(ByteConverter.bytesToString(scan.deviceList.get(i).st_14_sSn))) position = i + 1;
        }
        scan.deviceListView.performItemClick(null, position, 0);
        AppFlow.idle(1000);
        return scan;
    }

    private static void answer(RetrievePasswordActivity screen, String a1, String a2, String password) {
        type(screen, R.id.et_answer1, a1);
        type(screen, R.id.et_answer2, a2);
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_confirmPwd, password);
        screen.findViewById(R.id.btn_save).performClick();
        AppFlow.idle(1000);
    }

    @Test
    public void theSetQuestionsAnsweredRightResetThePassword() {
        setQuestions();
        RetrievePasswordActivity screen = AppFlow.open(tapFrontDoor(), RetrievePasswordActivity.class);
        assertEquals("Which city were you born in?", String.valueOf(((EditText) screen.findViewById(R.id.et_answer1)).getHint()));
        assertEquals("What was the name of your first school?", String.valueOf(((EditText) screen.findViewById(R.id.et_answer2)).getHint()));

        answer(screen, "Rex", "Lyon", "Abcd12345");
        assertEquals("answer_error", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        answer(screen, "Rex", "Paris", "Abcd12345");
        assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutQuestionsTheDevicesQrCodeGetsAResetCode() throws Exception {
        AppFlow.login();
        RetrievePasswordActivity screen = AppFlow.open(tapFrontDoor(), RetrievePasswordActivity.class);
        assertEquals("Get_F", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.ll_retrieve_pwd).getVisibility());

        app.util.AppUtils.lastClickTime = 0;
        screen.findViewById(R.id.btn_retrieve_pwd_ap).performClick();
        DeviceFlow9.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        CheckVerifyCodeActivity check = AppFlow.open(screen, CheckVerifyCodeActivity.class);
        String code = ((EditText) check.findViewById(R.id.et_verify_code)).getText().toString();
        assertTrue(code.matches("\\d{6}"));

        type(check, R.id.et_verify_code, "000000".equals(code) ? "111111" : "000000");
        type(check, R.id.et_pwd, "Abcd12345");
        type(check, R.id.et_confirmPwd, "Abcd12345");
        check.findViewById(R.id.btn_save).performClick();
        AppFlow.idle(1000);
        assertFalse(check.isFinishing());

        type(check, R.id.et_verify_code, code);
        check.findViewById(R.id.btn_save).performClick();
        AppFlow.idle(1000);
        assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }

    @Test
    public void theDevicesScannedCodeGetsAResetCode() throws Exception {
        AppFlow.login();
        DeviceFlow9.grantCamera();
        RetrievePasswordByScanActivity scan = Robolectric.buildActivity(RetrievePasswordByScanActivity.class).setup().get();
        AppFlow.idle(1000);
        scan.findViewById(R.id.rl_retrieve_pwd).performClick();
        DeviceFlow9.started(scan, ScanQRCodeActivity.class);

        // The code the device shows for recovery (what its GetVerifyQRCode answers).
        String shown = FunSDK.EncDevInfo(DeviceFlow9.FRONT_DOOR, "admin", "", 0);
        scan.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("core_result", shown));
        DeviceFlow9.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("code", String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).matches("\\d{6}"));
    }
}
