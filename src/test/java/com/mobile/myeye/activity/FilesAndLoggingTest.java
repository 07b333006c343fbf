/*
 * Robolectric tests of two features: files shared into the app with ACTION_SEND or ACTION_VIEW,
 * and the logging screens with their service. A share is resolved through the package manager to
 * the single activity that accepts it. That activity is built with the share intent, and the test
 * follows it to ReceiveFileActivity, then checks its dialog, its list and the stored file. The
 * logging tests start LoggingService, write a line through FunSDK.Log, and read it back from the
 * screen's list, from the log file in MyEyeApplication.logDirPath and from the upload's content
 * URI.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.lib.FunSDK;
import com.lib.bean.RecelveFile;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.Logging;
import com.mobile.myeye.service.LoggingService;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import app.util.PreferenceStore;

/** Files shared into the app (received files) and the logging screens. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndLoggingTest {

    /**
     * Supplies the package manager, the content resolver and the preferences to every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AccountFlow.fresh();
    }

    /** Another app's share, resolved by the package manager as the system does, opens the app; returns the received-files screen. */
    private ReceiveFileActivity share(Intent share) throws Exception {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as an
        // implicit start requires. Exactly one must match, so a second matching activity fails the
        // test.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, targets.size());
        // Naming the resolved class makes the intent explicit, while it keeps the share's action,
        // type, data and extras.
        share.setClassName(app, targets.get(0).activityInfo.name);
        // The resolved activity is built first, and ReceiveFileActivity is taken as the screen it
        // starts. The share therefore enters through whatever activity the manifest declares for
        // it.
        Activity target = Robolectric.buildActivity(Class.forName(targets.get(0).activityInfo.name).asSubclass(Activity.class), share).setup().get();
        return AppFlow.open(target, ReceiveFileActivity.class);
    }

    /** A file another app's provider serves at uri (a PDF, not text: bytes that must arrive unchanged). */
    private byte[] otherAppsFile(Uri uri) {
        // 2048 bytes from a fixed seed, so every run serves the same content.
        byte[] bytes = new byte[2048];
        new Random(7).nextBytes(bytes);
        // Overwrites the first 9 bytes with the PDF header and its newline. The rest stays random,
        // so any text conversion along the way would change the bytes.
        System.arraycopy("%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 9);
        // After this, the shadow content resolver returns these bytes for uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return bytes;
    }

    private void assertReceived(ReceiveFileActivity receive, String name, byte[] bytes) throws Exception {
        // Checks, in order, the success dialog, the visible list, exactly one entry, its name and
        // the stored bytes; Confirm dismisses the dialog last.
        assertTrue(AccountFlow.dialogShows("TR_Receive_File_Success_Tip"));
        assertEquals(View.VISIBLE, receive.findViewById(R.id.lv_receive_list).getVisibility());
        assertEquals(1, receive.fileList.size());
        RecelveFile kept = receive.fileList.get(0);
        assertEquals(name, kept.getFileName());
        // Reads the copy on disk at the kept path, so the comparison covers what the app wrote and
        // not the source stream.
        assertArrayEquals(bytes, Files.readAllBytes(new File(kept.getFilePath()).toPath()));
        AppFlow.clickDialogButton("Confirm");
    }

    @Test
    public void aPdfSentFromAnotherAppIsKeptByteForByteInTheReceivedFiles() throws Exception {
        Uri uri = Uri.parse("content://com.example.reader.files/shared/manual-0815.pdf");
        byte[] bytes = otherAppsFile(uri);
        // The expected name is the last path segment of the content URI.
        assertReceived(share(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)), "manual-0815.pdf", bytes);
    }

    @Test
    public void aContentLinkOpenedWithTheAppIsKeptByteForByteInTheReceivedFiles() throws Exception {
        Uri uri = Uri.parse("content://com.example.reader.files/shared/invoice-42.pdf");
        byte[] bytes = otherAppsFile(uri);
        assertReceived(share(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")), "invoice-42.pdf", bytes);
    }

    @Test
    public void aShareBeforeAnyLoginLeadsToTheLoginPageOnceConfirmed() throws Exception {
        // The share has a type but no EXTRA_STREAM, so no file reaches the app.
        ReceiveFileActivity receive = share(new Intent(Intent.ACTION_SEND).setType("video/mp4"));
        // No login has happened since the state was reset, so confirming the dialog must lead to
        // the login page.
        assertTrue(AppFlow.clickDialogButton("Confirm"));
        AppFlow.open(receive, LoginPageActivity.class);
    }

    @Test
    public void aShareWithoutAFileReportsTheFailureAndListsNothing() throws Exception {
        ReceiveFileActivity receive = share(new Intent(Intent.ACTION_SEND).setType("video/mp4"));

        assertTrue(AccountFlow.dialogShows("TR_Receive_File_Failed_Tip"));
        // The empty view shows because nothing was listed.
        assertEquals(View.VISIBLE, receive.findViewById(R.id.iv_empty).getVisibility());
        AppFlow.clickDialogButton("Confirm");
    }

    @Test
    public void savedLoggingSettingsStartTheServiceAndTheAppsLinesShowInTheListAndTheFile() throws Exception {
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<LoggingActivity> screen = Robolectric.buildActivity(LoggingActivity.class).setup();
        LoggingActivity logging = screen.get();
        AccountFlow.click(logging, R.id.tv_logging_setting);
        LoggingSettingActivity settings = AppFlow.open(logging, LoggingSettingActivity.class);
        AccountFlow.click(settings, R.id.tv_logging_setting_save);
        // Robolectric only records the startService call, so the test builds the service itself
        // and runs onStartCommand with the recorded intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoggingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LoggingService.class, service).create().startCommand(0, 1);

        FunSDK.Log("LogManager line for the list");
        AppFlow.idle(500);
        // The pause and resume make the screen reload, and logs picks up the new line then.
        screen.pause().resume();

        // Exactly one entry: the only line logged since the service started.
        assertEquals(1, logging.logs.size());
        Logging line = logging.logs.get(0);
        assertEquals("LogManager line for the list", line.getLog());
        String file = new String(Files.readAllBytes(new File(MyEyeApplication.logDirPath, "logging.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("LogManager line for the list"));
    }

    @Test
    public void aPortTooLargeToSaveKeepsTheStoredServerAndPortAndClosesTheSettings() {
        LoggingSettingActivity settings = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        AccountFlow.type(settings, R.id.et_logging_setting_server, "198.51.100.7");
        // 99999999999 is larger than the int maximum of 2147483647. Saving stores neither key, and
        // the screen still closes.
        AccountFlow.type(settings, R.id.et_logging_setting_port, "99999999999");
        AccountFlow.click(settings, R.id.tv_logging_setting_save);

        assertTrue(settings.isFinishing());
        assertFalse(PreferenceStore.getInstance(app).contains("logging_server"));
        assertFalse(PreferenceStore.getInstance(app).contains("logging_port"));
    }

    @Test
    public void uploadSharesTheLogFileWithTheLoggedLines() throws Exception {
        LoggingActivity logging = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        // Started without an intent, because the settings screen is not used here.
        Robolectric.buildService(LoggingService.class).create().startCommand(0, 1);
        FunSDK.Log("LogManager line to share");
        AccountFlow.click(logging, R.id.tv_logging_upload);

        // The started intent wraps the real share in EXTRA_INTENT, and the share carries the log's
        // URI as EXTRA_STREAM.
        Intent share = shadowOf(logging).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A query with no projection returns the provider's columns, DISPLAY_NAME and SIZE among
        // them; try-with-resources closes the cursor.
        try (Cursor file = app.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("logging.log", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size has to be at least the logged line plus its newline; the file may hold more
            // lines.
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) >= "LogManager line to share\n".length());
        }
    }
}
