/*
 * Robolectric tests of the alarm menu's settings screens, each changing a value, saving it and
 * reopening the screen to see the value again. Screens are reached row by row through
 * DeviceSettingsFlow.row, starting from Front door's menu, or from the main page for the Garage
 * recorder's channels. Child screens such as the rule editor and voice list hand their result back
 * through returnResult before the parent screen is saved. The custom bell tests feed the recorder,
 * a speech engine shadow or a picked WAV file, and upload checks that the bytes the device stores
 * match the selected voice.
 */
package com.mobile.myeye.device.alarm.menu.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.lib.FunSDK;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.alarm.alarmbell.view.BellCustomizeActivity;
import com.mobile.myeye.device.alarm.facedetection.view.FaceDetectionActivity;
import com.mobile.myeye.device.alarm.intelligentalert.view.AlarmVoiceListActivity;
import com.mobile.myeye.device.alarm.intelligentalert.view.IntelligentAlertActivity;
import com.mobile.myeye.device.alarm.normal.view.NormalAlarmActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.setting.IPCAlarmActivity;
import com.mobile.myeye.view.atv.view.AlertSetActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** The alarm menu's screens: normal alarms, smart human alert, alarm voice and face detection. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    /**
     * Opens Front door's device menu, then its alert row.
     */
    static AlarmMenuActivity alarmMenu() {
        return DeviceSettingsFlow.row(DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR), R.id.lsi_dev_menu_setting_alert, AlarmMenuActivity.class);
    }

    /** Flips a switch row as a tap on its right image does. */
    static void flip(Activity screen, int rowId) {
        // The tap goes to the row's right image, not to the row itself.
        ListSelectItem row = screen.findViewById(rowId);
        AppFlow.tap(row.findViewById(R.id.lsi_right_image));
    }

    static int switchValue(Activity screen, int rowId) {
        // The tests read 1 as on and 0 as off.
        return ((ListSelectItem) screen.findViewById(rowId)).getRightValue();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        // The screen must already be finishing. Its starting intent, result code and result data
        // are then passed to the parent's receiveResult, and a short idle lets the parent handle
        // them.
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        AppFlow.idle(300);
    }

    @Test
    public void aNormalAlarmSwitchIsSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        NormalAlarmActivity alarms = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_normal, NormalAlarmActivity.class);
        // Blind starts off and motion on, and each is tapped once. The reopened screen must show
        // them swapped, so both directions of the change are saved.
        assertEquals(0, alarms.getIntValue(R.id.blind_st_0_bEnable));
        assertEquals(1, alarms.getIntValue(R.id.motion_st_0_bEnable));
        AppFlow.tap(alarms.findViewById(R.id.blind_st_0_bEnable));
        AppFlow.tap(alarms.findViewById(R.id.motion_st_0_bEnable));
        AppFlow.tap(alarms.findViewById(R.id.iv_dev_video_setting_save_btn));
        AppFlow.idle(1000);

        // Reopened from the same menu to read the saved values.
        NormalAlarmActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_normal, NormalAlarmActivity.class);
        assertEquals(1, again.getIntValue(R.id.blind_st_0_bEnable));
        assertEquals(0, again.getIntValue(R.id.motion_st_0_bEnable));
    }

    /** Draws the first shape the rule editor offers and saves it. */
    static void drawRule(IntelligentAlertActivity alert, int rowId) {
        AlertSetActivity editor = DeviceSettingsFlow.row(alert, rowId, AlertSetActivity.class);
        // Taps the first child of the smartAnalyzeView's first child, which is the first shape the
        // editor offers.
        AppFlow.tap(((android.view.ViewGroup) editor.functionFragment.smartAnalyzeView.getChildAt(0)).getChildAt(0));
        AppFlow.tap(editor.findViewById(R.id.smart_analyze_save));
        // The rule goes back to the alert screen before that screen's own save, so the save
        // includes it.
        returnResult(alert, editor);
    }

    @Test
    public void aHumanLineAndAreaAreSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        IntelligentAlertActivity alert = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        flip(alert, R.id.lsi_human_detection_switch);
        flip(alert, R.id.lsi_human_detection_perimeter);
        drawRule(alert, R.id.lsi_human_detection_line);
        drawRule(alert, R.id.lsi_human_detection_area);
        AppFlow.tap(alert.findViewById(R.id.iv_dev_video_setting_save_btn));
        AppFlow.idle(1000);
        // Saving closes the alert screen.
        assertTrue(alert.isFinishing());

        IntelligentAlertActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_switch));
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_perimeter));
        assertEquals(1, switchValue(again, R.id.lsi_human_detection_area));
        AlertSetActivity line = DeviceSettingsFlow.row(again, R.id.lsi_human_detection_line, AlertSetActivity.class);
        // Called by hand so that the preview's points can be counted afterwards.
        line.onWindowFocusChanged(true);
        // A saved line has two points.
        assertEquals(2, line.previewFragment.getPoints().size());
    }

    /** Whether row i of the voice list shows its check mark. */
    static boolean checked(AlarmVoiceListActivity voices, int i) {
        // Builds row i fresh with no view to reuse and reads its check mark from the ViewHolder
        // tag.
        android.view.View row = voices.listView.getAdapter().getView(i, null, voices.listView);
        return ((app.adapters.VoiceTipAdapter.ViewHolder) row.getTag()).check.getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void theAlarmVoiceTypeIsSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        IntelligentAlertActivity alert = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        // The voice is switched on before its type row is opened.
        flip(alert, R.id.lsi_ipc_alarm_voice_enable);
        AlarmVoiceListActivity voices = DeviceSettingsFlow.row(alert, R.id.lsi_ipc_alarm_voice_type, AlarmVoiceListActivity.class);
        // The first entry is checked by default.
        assertTrue(checked(voices, 0));
        AppFlow.tapItem(voices.listView, 1);
        AppFlow.tap(voices.findViewById(R.id.tv_save));
        AppFlow.idle(500);
        // The voice list's result must reach the alert screen before the alert screen is saved.
        returnResult(alert, voices);
        AppFlow.tap(alert.findViewById(R.id.iv_dev_video_setting_save_btn));
        AppFlow.idle(1000);

        IntelligentAlertActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        assertEquals(1, switchValue(again, R.id.lsi_ipc_alarm_voice_enable));
        AlarmVoiceListActivity reopened = DeviceSettingsFlow.row(again, R.id.lsi_ipc_alarm_voice_type, AlarmVoiceListActivity.class);
        assertTrue(checked(reopened, 1));
    }

    /** The custom bell screen, from the custom entry of the alarm voice list. */
    static BellCustomizeActivity bell() {
        IntelligentAlertActivity alert = DeviceSettingsFlow.row(alarmMenu(), R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        flip(alert, R.id.lsi_ipc_alarm_voice_enable);
        AlarmVoiceListActivity voices = DeviceSettingsFlow.row(alert, R.id.lsi_ipc_alarm_voice_type, AlarmVoiceListActivity.class);
        // Position 3 of the voice list is the custom entry that opens the bell screen.
        AppFlow.tapItem(voices.listView, 3);
        return AppFlow.open(voices, BellCustomizeActivity.class);
    }

    /** Uploads the bell's voice: the device then holds that voice as its custom alarm voice. */
    static void upload(BellCustomizeActivity bell) {
        AppFlow.tap(bell.findViewById(R.id.btn_upload));
        assertTrue(AppFlow.clickDialogButton("OK"));
        AppFlow.idle(1000);
        assertEquals("Upload_S", ShadowToast.getTextOfLatestToast());
        assertTrue(bell.isFinishing());
        // mode selects both the buffer and its length. The buffer's backing array can be longer
        // than the voice, so it is cut to voiceLengths[mode] before being compared with the file
        // the device holds.
        int mode = bell.presenter.mode;
        byte[] voice = java.util.Arrays.copyOf(bell.presenter.voices[mode].array(), bell.presenter.voiceLengths[mode]);
        assertArrayEquals(voice, FunSDK.DeviceFile(DeviceSettingsFlow.FRONT_DOOR, "customAlarmVoice.pcm"));
    }

    @Test
    public void aRecordedCustomBellIsUploaded() throws Exception {
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The microphone gives 8 kHz 16-bit sound at its real pace (16 bytes a millisecond).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        BellCustomizeActivity bell = bell();
        // The first tap starts recording and the second stops it, 1.2 s later in wall time. The
        // extra sleep and idle let the recording finish before the source is cleared for later
        // tests.
        AppFlow.tap(bell.recordPromptButton);
        Thread.sleep(1200);
        AppFlow.tap(bell.recordPromptButton);
        Thread.sleep(300);
        AppFlow.idle(300);
        ShadowAudioRecord.clearSource();
        assertTrue(bell.uploadButton.isEnabled());
        upload(bell);
    }

    /** The host has no speech engine: this one speaks any text as one second of 16 kHz sound. */
    @Implements(TextToSpeech.class)
    public static class SpeechEngine extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, android.os.Bundle params, java.io.File file, String id)
                throws java.io.IOException {
            // wav(16000, 16000) is 16000 samples at 16 kHz, one second, 32044 bytes with the
            // header.
            java.nio.file.Files.write(file.toPath(), wav(16000, 16000));
            // Reports the utterance done at once, so the app can use the file without waiting.
            getUtteranceProgressListener().onDone(id);
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = SpeechEngine.class, qualifiers = "zh-rCN")
    public void aCustomBellMadeFromTextIsUploaded() {
        BellCustomizeActivity bell = bell();
        ((android.widget.EditText) bell.findViewById(R.id.et_alarm_tips)).setText("123");
        AppFlow.tap(bell.findViewById(R.id.btn_transformation));
        // The engine is reported ready by calling the last instance's recorded init listener with
        // SUCCESS.
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppFlow.idle(300);
        assertTrue(bell.uploadButton.isEnabled());
        upload(bell);
    }

    @Test
    public void aCustomBellFromAWavFileIsUploaded() throws Exception {
        BellCustomizeActivity bell = bell();

        // The title bar's right text starts a content picker for a result, which the next line
        // takes from the started activities.
        AppFlow.tap(((com.ui.controls.XTitleBar) bell.findViewById(R.id.bell_customize_title)).rightTv);
        Intent picker = Shadows.shadowOf(bell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        java.io.File wav = new java.io.File(bell.getCacheDir(), "bell.wav");
        // Half a second of 8 kHz sound: 4000 samples, 8044 bytes.
        java.nio.file.Files.write(wav.toPath(), wav(8000, 4000));
        // The picker's answer is a file Uri to the written WAV.
        Shadows.shadowOf(bell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wav)));
        AppFlow.idle(300);
        // The imported voice is selected before the upload.
        AppFlow.tap(bell.findViewById(R.id.rl_sel_record_voice));
        upload(bell);
    }

    /** A mono 16-bit PCM WAV file of the given rate and sample count. */
    static byte[] wav(int rate, int samples) {
        // 44 header bytes plus two bytes per sample, little-endian. With rate 8000 and 4000
        // samples: RIFF size 36 + 8000 = 8036, byte rate 16000, block align 2, data size 8000,
        // array length 8044. The sample bytes stay zero, which is silence.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    /** The IPC alarm screen of channel ch of the Garage recorder, from the main page. */
    static IPCAlarmActivity garageIpcAlarm(MainPageActivity main, int ch) {
        // The menu is opened from the main page for the Garage recorder at channel ch, then alert,
        // then its linkage row.
        AlarmMenuActivity menu = DeviceSettingsFlow.row(DeviceSettingsFlow.menu(main, DeviceSettingsFlow.GARAGE, ch), R.id.lsi_dev_menu_setting_alert, AlarmMenuActivity.class);
        IntelligentAlertActivity alert = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_shape, IntelligentAlertActivity.class);
        return DeviceSettingsFlow.row(alert, R.id.lsi_ipc_linkage, IPCAlarmActivity.class);
    }

    @Test
    public void anIpcChannelsAlarmLightAndSoundAreSavedForThatChannelAlone() {
        // One login is reused, so channels 1 and 0 are read from the same main page.
        MainPageActivity main = AppFlow.login();
        IPCAlarmActivity ipc = garageIpcAlarm(main, 1);
        assertEquals(0, ipc.getIntValue(R.id.iv_alarm_light));
        AppFlow.tap(ipc.findViewById(R.id.iv_alarm_light));
        AppFlow.tap(ipc.findViewById(R.id.iv_alarm_voice));
        AppFlow.tap(ipc.findViewById(R.id.tv_save));
        AppFlow.idle(500);
        assertTrue(ipc.isFinishing());

        IPCAlarmActivity again = garageIpcAlarm(main, 1);
        assertEquals(1, again.getIntValue(R.id.iv_alarm_light));
        assertEquals(1, again.getIntValue(R.id.iv_alarm_voice));
        // Channel 0 still has both off, so the save reached channel 1 only.
        IPCAlarmActivity other = garageIpcAlarm(main, 0);
        assertEquals(0, other.getIntValue(R.id.iv_alarm_light));
        assertEquals(0, other.getIntValue(R.id.iv_alarm_voice));
    }

    @Test
    public void theIpcVoiceTypePanelOpensAgainWithTheSavedType() {
        IPCAlarmActivity ipc = garageIpcAlarm(AppFlow.login(), 1);
        AppFlow.tap(ipc.findViewById(R.id.rl_alarm_voice_type));
        AppFlow.idle(300);
        // Picks position 2 and saves inside the panel, which then hides.
        AppFlow.tapItem(ipc.voiceFragment.listView, 2);
        AppFlow.tap(ipc.voiceFragment.rootView.findViewById(R.id.tv_save));
        AppFlow.idle(500);
        assertFalse(ipc.voiceFragment.isVisible());

        AppFlow.tap(ipc.findViewById(R.id.rl_alarm_voice_type));
        AppFlow.idle(300);
        assertTrue(ipc.voiceFragment.isVisible());
        android.widget.ListView list = ipc.voiceFragment.listView;
        android.view.View row = list.getAdapter().getView(2, null, list);
        // On reopening, position 2 is the checked one.
        assertEquals(android.view.View.VISIBLE, ((app.adapters.VoiceTipAdapter.ViewHolder) row.getTag()).check.getVisibility());
    }

    @Test
    public void faceDetectionIsSavedAndShownAgain() {
        AlarmMenuActivity menu = alarmMenu();
        FaceDetectionActivity face = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_face, FaceDetectionActivity.class);
        // The face row is shown and starts off.
        assertEquals(android.view.View.VISIBLE, face.findViewById(R.id.lsi_dev_face_dec).getVisibility());
        assertEquals(0, switchValue(face, R.id.lsi_dev_face_dec));
        AppFlow.tap(face.findViewById(R.id.lsi_dev_face_dec));
        AppFlow.tap(face.findViewById(R.id.iv_dev_face_setting_save_btn));
        AppFlow.idle(500);

        FaceDetectionActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_alarm_menu_face, FaceDetectionActivity.class);
        assertEquals(1, switchValue(again, R.id.lsi_dev_face_dec));
    }
}
