/*
 * Robolectric tests of the personal center tab. setUp resets the account, logs in, clears the
 * started activities and taps the tab; each test then reaches a screen through openFromCenter,
 * which taps a row and builds the activity that row started. The general-settings tests find rows
 * as the container's tagged children, change the stream type, update type or switches, and open
 * the screen again to check that the values were stored. Other tests cover logout, the upload and
 * refusal of feedback, and the language file chosen under a Traditional Chinese locale.
 */
package com.mobile.myeye.mainpage.personalcenter;

import static com.mobile.myeye.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.HttpServices;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.mainpage.personalcenter.about.view.PersonalAboutActivity;
import com.mobile.myeye.mainpage.personalcenter.feedback.view.FeedbackActivity;
import com.mobile.myeye.mainpage.personalcenter.menu.view.PersonalCenterFragment;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.GeneralSettingActivity;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.view.PersonalSettingActivity;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device2.DeviceManager;
import app.dialog.SettingType;
import app.util.AppUtils;
import app.util.PreferenceStore;

/** The personal center tab of the main page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private MainPageActivity main;
    private PersonalCenterFragment center;

    @Before
    public void setUp() {
        AccountFlow.fresh();
        main = AppFlow.login();
        // Clears the login's started activities so that AppFlow.open takes the one each tap
        // starts.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.bc_main_activity_personal_center);
        center = main.personalCenterFragment;
        // The fragment is read after the tab tap; a null here means the tab never created it.
        assertNotNull(center);
    }

    private <T extends Activity> T openFromCenter(int row, Class<T> type) {
        // Taps a row of the center's view and idles for 500 ms. It then builds, as the given type,
        // the activity the main page started.
        AppFlow.tap(center.getView().findViewById(row));
        AppFlow.idle(500);
        return AppFlow.open(main, type);
    }

    @Test
    public void theCenterShowsTheAccountNameAndOpensAbout() {
        TextView name = center.getView().findViewById(R.id.tv_personal_center);
        assertEquals("demo", name.getText().toString());

        PersonalAboutActivity about = openFromCenter(R.id.lsi_my_about, PersonalAboutActivity.class);
        // The about screen's version text must begin with V.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("V"));
    }

    @Test
    public void loggingOutReturnsToTheLoginPageAndEndsTheSession() {
        AppFlow.tap(center.getView().findViewById(R.id.btn_personal_setting_logout));
        // Waits until the main page has started an activity before taking it.
        AccountFlow.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        // After logout the SDK string attribute is empty, and the device manager's config reports
        // logged out. The stored login_type reads 0, not the -1 default for a missing key.
        assertEquals("", FunSDK.GetFunStrAttr(12));
        assertFalse(DeviceManager.getInstance().getConfigs().isLoggedIn());
        assertEquals(0, PreferenceStore.getInstance(main).getInt("login_type", -1));
    }

    private List<View> rows(ViewGroup container) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only children with a tag count as setting rows, so indices elsewhere are positions
            // among tagged children.
            if (container.getChildAt(i).getTag() != null) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Finds the tagged row whose tag equals the given one, for example
     * SettingType.DEVICE_UPDATE_TYPE; the AssertionError names a tag that has no row.
     */
    private View row(ViewGroup container, Object tag) {
        for (View row : rows(container)) {
            if (tag.equals(row.getTag())) {
                return row;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    private GeneralSettingActivity generalSettings() {
        // General settings are two screens deep: the personal settings from the center, then the
        // complex-setting row inside them.
        PersonalSettingActivity settings = openFromCenter(R.id.lsi_my_setting, PersonalSettingActivity.class);
        click(settings, R.id.lsi_personal_complex_setting);
        return AppFlow.open(settings, GeneralSettingActivity.class);
    }

    /** Opens the update type page from the general settings; returns its choices. */
    private List<View> updateTypes(GeneralSettingActivity general) {
        // Tapping the update-type row shows updateFragment inside the general settings; its
        // choices are the tagged rows of ll_settings.
        AppFlow.tap(row(general.settingsContainer, SettingType.DEVICE_UPDATE_TYPE));
        AppFlow.idle(500);
        return rows(general.updateFragment.getView().findViewById(R.id.ll_settings));
    }

    private TextView title(View row) {
        return row.findViewById(R.id.tv_setting_title);
    }

    @Test
    public void generalSettingsScrollToEachRowAndKeepTheChosenStreamAndUpdateType() {
        GeneralSettingActivity general = generalSettings();
        List<View> rows = rows(general.settingsContainer);
        // Seven tagged rows; a height above zero for the last one shows it was laid out.
        assertEquals(7, rows.size());
        assertTrue(rows.get(6).getHeight() > 0);
        // Position 0 of the stream spinner is read back on reopening as Sub_stream.
        general.streamTypeSpinner.setSelection(0);

        List<View> types = updateTypes(general);
        assertTrue(general.updateFragment.getView().getHeight() > 0);
        assertEquals(3, types.size());
        // The first of the three choices is picked. On reopening it shows as Device_Update_Never
        // with the red title colour, which the second choice lacks.
        AppFlow.tap(types.get(0));
        AppFlow.idle(500);
        general.finish();

        GeneralSettingActivity again = generalSettings();
        assertEquals("Sub_stream", again.streamTypeSpinner.getSelectedItem().toString());
        int red = general.getResources().getColor(R.color.red);
        List<View> typesAgain = updateTypes(again);
        assertEquals("Device_Update_Never", title(typesAgain.get(0)).getText().toString());
        assertEquals(red, title(typesAgain.get(0)).getCurrentTextColor());
        assertTrue(red != title(typesAgain.get(1)).getCurrentTextColor());
    }

    @Test
    public void theUpdateTypeRowTappedTwiceIsClosedByOneBack() {
        GeneralSettingActivity general = generalSettings();
        updateTypes(general);
        updateTypes(general);
        general.onBackPressed();
        AppFlow.idle(500);
        // Tapping the row twice must not stack two fragments: one Back leaves the fragment
        // container empty and the activity open.
        assertEquals(0, ((ViewGroup) general.findViewById(R.id.fragment)).getChildCount());
        assertFalse(general.isFinishing());
    }

    /** A finger's tap on the switch of a row, as the row passes it on. */
    private void tapSwitch(View row) {
        View box = ((ViewGroup) row.findViewById(R.id.fl_setting_val)).getChildAt(0);
        // The switch's position is made relative to the row by adding its parent's offset, then
        // moved one pixel inside. For example, a box at left 0 in a parent at left 300 is touched
        // at x 301.
        float x = box.getLeft() + ((View) box.getParent()).getLeft() + 1;
        float y = box.getTop() + ((View) box.getParent()).getTop() + 1;
        AppFlow.shown(box);
        // A down at time 0 and an up at 50 ms on the same point form a tap, which the row passes
        // on to the switch.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
    }

    private static int shown(View row) {
        ImageView box = (ImageView) ((ViewGroup) row.findViewById(R.id.fl_setting_val)).getChildAt(0);
        // Returns the resource id the switch's drawable was created from, for comparison with
        // checked_yes or checked_no.
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void generalSettingsSwitchesAreKeptAndShownOnReopening() {
        int on = R.drawable.checked_yes, off = R.drawable.checked_no;
        // Auto highlight and hard decoding switched on; search, ads and encryption switched off.
        int[] changed = {on, on, off, off, off};
        List<View> rows = rows(generalSettings().settingsContainer);
        // Rows 2 to 6 are the five switches; changed[i - 2] holds each one's expected drawable
        // after a single tap.
        for (int i = 2; i < 7; i++) {
            tapSwitch(rows.get(i));
            // Switching search off and the ads are confirmed first.
            AppFlow.clickDialogButton("OK");
            AppFlow.clickDialogButton("Confirm");
            AppFlow.idle(100);
            assertEquals(changed[i - 2], shown(rows.get(i)));
        }

        List<View> again = rows(generalSettings().settingsContainer);
        for (int i = 2; i < 7; i++) {
            // The row title is the assert message, naming the switch whose stored state is wrong.
            assertEquals(title(again.get(i)).getText().toString(), changed[i - 2], shown(again.get(i)));
        }
    }

    @Test
    public void feedbackWithTheLogIsUploadedAndTheScreenCloses() {
        // The app's start logs to the file (the stand-in's reset for this test turned that off).
        MyEyeApplication.getInstance().initSdkAttributes();
        FeedbackActivity feedback = openFromCenter(R.id.lsi_my_feedback, FeedbackActivity.class);
        AccountFlow.type(feedback, R.id.feedback_information, "The garage camera drops at night");
        AccountFlow.type(feedback, R.id.feedback_link_information, "demo@example.com");
        AppFlow.tap(feedback.findViewById(R.id.feedback_send_message));
        AccountFlow.waitUntil(feedback::isFinishing);

        assertTrue(feedback.isFinishing());
        assertEquals("feedback_send_success", AccountFlow.toast());
        // The last recorded upload is the one this test sent.
        List<Map<String, String>> uploads = HttpServices.logUploads();
        Map<String, String> received = uploads.get(uploads.size() - 1);
        // The message joins the feedback text, a newline, the contact label key and the contact as
        // typed, with no separator after the label.
        assertEquals("The garage camera drops at night\nLink_Informationdemo@example.com", received.get("message"));
        // The log must contain the line written when reporting starts, which is present because
        // initSdkAttributes turned file logging on.
        assertTrue(received.get("log").contains("LogManager 开始上报日志"));
    }

    @Test
    public void feedbackWithoutTextIsRefused() {
        FeedbackActivity feedback = openFromCenter(R.id.lsi_my_feedback, FeedbackActivity.class);
        AppFlow.tap(feedback.findViewById(R.id.feedback_send_message));

        // With no text the send is refused with a toast and the screen stays open.
        assertEquals("content_is_null", AccountFlow.toast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void feedbackKeepsAccentedLettersAndAChineseFullStop() {
        FeedbackActivity feedback = openFromCenter(R.id.lsi_my_feedback, FeedbackActivity.class);
        AccountFlow.type(feedback, R.id.feedback_information, "Le café est fermé。");

        // The input must keep non-ASCII letters and the full-width stop unchanged.
        assertEquals("Le café est fermé。", feedback.contentInput.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void choosingEnglishThenAutomaticOnATraditionalChinesePhoneGivesTraditionalChinese() {
        PersonalSettingActivity settings = openFromCenter(R.id.lsi_my_setting, PersonalSettingActivity.class);
        Spinner language = settings.findViewById(R.id.spinner_language_choice);
        // The config gives the device a zh-TW locale. Position 3 selects English, and position 0
        // is the automatic choice, which must follow the locale back to zh_TW.txt.
        language.setSelection(3);
        AppFlow.idle(500);
        assertEquals("en.txt", AppUtils.languageFile);
        language.setSelection(0);
        AppFlow.idle(500);

        assertEquals("zh_TW.txt", AppUtils.languageFile);
    }
}
