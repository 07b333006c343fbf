package com.mobile.myeye.device.alarm.menu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow11;
import com.mobile.myeye.device.alarm.facedetection.view.FaceDetectionActivity;
import com.mobile.myeye.device.alarm.intelligentalert.view.IntelligentAlertActivity;
import com.mobile.myeye.device.alarm.normal.view.NormalAlarmActivity;
import com.mobile.myeye.view.atv.view.AlertSetActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The alarm menu's screens: normal alarms, smart human alert, alarm voice and face detection. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    static AlarmMenuActivity alarmMenu() {
        return DeviceFlow11.row(DeviceFlow11.menu(DeviceFlow11.FRONT_DOOR), R.id.lsi_dev_menu_setting_alert, AlarmMenuActivity.class);
    }

    /** Flips a switch row as a tap on its right image does. */
    static void flip(Activity screen, int rowId) {
        ListSelectItem row = screen.findViewById(rowId);
        row.findViewById(R.id.lsi_right_image).performClick();
    }

    static int switchValue(Activity screen, int rowId) {
        return ((ListSelectItem) screen.findViewById(rowId)).getRightValue();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        AppFlow.idle(300);
    }

    @Test
    public void aNormalAlarmSwitchIsSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        NormalAlarmActivity alarms = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_normal, NormalAlarmActivity.class);
        assertEquals(0, alarms.getIntValue(R.id.blind_st_0_bEnable));
        alarms.findViewById(R.id.blind_st_0_bEnable).performClick();
        alarms.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        AppFlow.idle(1000);

        NormalAlarmActivity again = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_normal, NormalAlarmActivity.class);
        assertEquals(1, again.getIntValue(R.id.blind_st_0_bEnable));
    }

    /** Draws the first shape the rule editor offers and saves it. */
    static void drawRule(IntelligentAlertActivity alert, int rowId) {
        AlertSetActivity editor = DeviceFlow11.row(alert, rowId, AlertSetActivity.class);
        editor.functionFragment.onItemSelected(0);
        editor.findViewById(R.id.smart_analyze_save).performClick();
        returnResult(alert, editor);
    }

    @Test
    public void aHumanLineAndAreaAreSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        IntelligentAlertActivity alert = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        flip(alert, R.id.lsi_human_detection_switch);
        flip(alert, R.id.lsi_human_detection_perimeter);
        drawRule(alert, R.id.lsi_human_detection_line);
        drawRule(alert, R.id.lsi_human_detection_area);
        alert.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        AppFlow.idle(1000);
        assertTrue(alert.isFinishing());

        IntelligentAlertActivity again = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_switch));
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_perimeter));
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_area));
        AlertSetActivity line = DeviceFlow11.row(again, R.id.lsi_human_detection_line, AlertSetActivity.class);
        line.onWindowFocusChanged(true);
        assertEquals(2, line.previewFragment.getPoints().size());
    }

    @Test
    public void faceDetectionIsSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        FaceDetectionActivity face = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_face, FaceDetectionActivity.class);
        assertEquals(android.view.View.VISIBLE, face.findViewById(R.id.lsi_dev_face_dec).getVisibility());
        assertEquals(0, switchValue(face, R.id.lsi_dev_face_dec));
        face.findViewById(R.id.lsi_dev_face_dec).performClick();
        face.findViewById(R.id.iv_dev_face_setting_save_btn).performClick();
        AppFlow.idle(500);

        FaceDetectionActivity again = DeviceFlow11.row(menu, R.id.lsi_dev_alarm_menu_face, FaceDetectionActivity.class);
        assertEquals(1, switchValue(again, R.id.lsi_dev_face_dec));
    }
}
