/*
 * Drives Front door's password screen, DevModifyPwdActivity, which takes an old, new and confirm
 * password. It also drives the security question screen, SetSafetyQuestionActivity, which takes
 * two spinner choices with confirmed answers. Both are opened by DeviceSettingsFlow.row from the
 * settings menu's user row. A screen that finishes counts as success; a refusal shows as a toast
 * key while the screen stays open. The last test logs in through the doorbell's hotspot, where
 * that row opens DevSetPwdActivity to set a user name and password. After that, the ordinary
 * password screen opens again.
 */
package com.mobile.myeye.device.account.view;

import static com.mobile.myeye.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** The device's password screen and its security questions, from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordTest {
    /**
     * Used only as the monitor channel in the hotspot test.
     */
    private static final String DOORBELL = "a1b2c3d4e5f60004";

    private static DevModifyPwdActivity passwordScreen(DevMenuSettingActivity menu) {
        // Each call opens a fresh password screen from the same menu.
        return DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_user, DevModifyPwdActivity.class);
    }

    /**
     * Types the old, new and confirm passwords, saves and waits; callers read the result from the
     * toast or whether the screen finished.
     */
    private static void change(DevModifyPwdActivity screen, String old, String fresh, String again) {
        type(screen, R.id.etPwd1, old);
        type(screen, R.id.etPwd2, fresh);
        type(screen, R.id.etPwd3, again);
        AppFlow.tap(screen.findViewById(R.id.btn_modify_pwd_save));
        AppFlow.idle(1000);
    }

    @Test
    public void theRightOldPasswordChangesIt() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        DevModifyPwdActivity screen = passwordScreen(menu);
        // At first the device takes an empty old password.
        change(screen, "", "Abcd12345", "Abcd12345");
        assertTrue(screen.isFinishing());

        // The device now takes the new password as the old one, and refuses the previous one.
        DevModifyPwdActivity again = passwordScreen(menu);
        // The empty old password is now refused, so the screen stays open. The same screen then
        // succeeds with Abcd12345.
        change(again, "", "Bbcd12345", "Bbcd12345");
        assertFalse(again.isFinishing());
        change(again, "Abcd12345", "Bbcd12345", "Bbcd12345");
        assertTrue(again.isFinishing());
    }

    @Test
    public void aWeakOrMismatchedPasswordIsRefused() {
        DevModifyPwdActivity screen = passwordScreen(DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR));
        // "abc" is refused as too weak, and a confirm that differs only in its last digit is
        // refused as a mismatch.
        change(screen, "", "abc", "abc");
        assertEquals("TR_Dev_Pwd_Edit_Error", ShadowToast.getTextOfLatestToast());
        change(screen, "", "Abcd12345", "Abcd12346");
        assertEquals("Password_not_same", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static SetSafetyQuestionActivity questions(DevMenuSettingActivity menu) {
        DevModifyPwdActivity screen = passwordScreen(menu);
        // The question screen is reached through a button on the password screen, not from the
        // menu directly.
        return DeviceSettingsFlow.row(screen, R.id.btn_set_safety_question, SetSafetyQuestionActivity.class);
    }

    private static void answer(SetSafetyQuestionActivity screen, int q1, int q2, String a1, String a2) {
        ((Spinner) screen.findViewById(R.id.sp_question1)).setSelection(q1);
        ((Spinner) screen.findViewById(R.id.sp_question2)).setSelection(q2);
        // q1 and q2 are spinner positions; each answer is typed into its answer and confirm field.
        type(screen, R.id.et_answer1, a1);
        type(screen, R.id.et_confirm_answer1, a1);
        type(screen, R.id.et_answer2, a2);
        type(screen, R.id.et_confirm_answer2, a2);
        AppFlow.tap(screen.findViewById(R.id.tv_save));
        AppFlow.idle(1000);
    }

    @Test
    public void securityQuestionsAreSavedAndShownAgain() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        SetSafetyQuestionActivity screen = questions(menu);
        // The contact-way section is shown on this screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_contact_way).getVisibility());
        answer(screen, 1, 2, "Rex", "Paris");
        assertTrue(screen.isFinishing());

        // The device's first question (entry 1 of its list, after the entry for no choice) is kept.
        SetSafetyQuestionActivity again = questions(menu);
        // Opening the screen again reads the saved choices back, so positions 1 and 2 show again.
        assertEquals("What is your pet's name?", String.valueOf(((Spinner) again.findViewById(R.id.sp_question1)).getSelectedItem()));
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_question1)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_question2)).getSelectedItemPosition());
    }

    @Test
    public void theSameQuestionTwiceIsRefused() {
        SetSafetyQuestionActivity screen = questions(DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR));
        // Position 1 for both spinners is the same question, which must be refused.
        answer(screen, 1, 1, "Rex", "Paris");
        assertEquals("pls_choose_different_question", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRandomLoginIsReplacedByTheUsersOwn() {
        // The phone has joined the doorbell's own hotspot; its login there is a random one.
        AppFlow.fresh();
        // The main page of a login made through the doorbell's hotspot.
        MainPageActivity main = AccountFlow.hotspotLogin("robot_doorbell");

        List<PlayInfo> channels = new ArrayList<>();
        // One channel: channel 0 of the doorbell.
        channels.add(new PlayInfo(0, DOORBELL));
        MonitorActivity.launch(main, channels);
        MonitorActivity live = AppFlow.open(main, MonitorActivity.class);
        AppUtils.lastClickTime = 0; // a click within a second (wall clock) of the last one is ignored
        AppFlow.tap(live.findViewById(R.id.btn_menu));
        DevMenuSettingActivity menu = AppFlow.open(live, DevMenuSettingActivity.class);
        // With a random login, the user row opens DevSetPwdActivity instead of the ordinary
        // password screen.
        DevSetPwdActivity screen = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_user, DevSetPwdActivity.class);
        type(screen, R.id.dev_username, "frontdesk");
        type(screen, R.id.dev_password, "Door12345");
        type(screen, R.id.dev_password_sure, "Door12345");
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.dev_password_sure)); // the field typed in last
        AppFlow.tap(screen.findViewById(R.id.btn_set_username_pwd_changed));
        AppFlow.idle(1000);
        // The save is confirmed by its toast, and the screen then closes.
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The login is the user's own now: the menu opens the ordinary password screen, which
        // takes the new password as the old one.
        DevModifyPwdActivity again = passwordScreen(menu);
        // Door12345 is now the old password on the ordinary screen.
        change(again, "Door12345", "Door54321", "Door54321");
        assertTrue(again.isFinishing());
    }
}
