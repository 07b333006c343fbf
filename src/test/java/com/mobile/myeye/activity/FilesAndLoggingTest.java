package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;
import com.lib.bean.RecelveFile;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.welcome.view.WelcomeActivity;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files shared into the app (received files) and the logging screens. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndLoggingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AccountFlow.fresh();
    }

    private ReceiveFileActivity share(Intent share) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, share).setup().get();
        return AppFlow.open(welcome, ReceiveFileActivity.class);
    }

    @Test
    public void aSharedFileIsKeptAndListedWithTheReceivedFiles() throws Exception {
        File picked = new File(app.getFilesDir(), "clip-0815.mp4");
        Files.write(picked.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(app, "com.taba.cctvpro.fileprovider", picked);

        ReceiveFileActivity receive = share(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri));

        assertTrue(AccountFlow.dialogShows("TR_Receive_File_Success_Tip"));
        assertEquals(View.VISIBLE, receive.findViewById(R.id.lv_receive_list).getVisibility());
        assertEquals(1, receive.fileList.size());
        RecelveFile kept = receive.fileList.get(0);
        assertEquals("clip-0815.mp4", kept.getFileName());
        assertEquals(new File(MyEyeApplication.downloadPath, "clip-0815.mp4").getPath(), kept.getFilePath());
        AppFlow.clickDialogButton("Confirm");
    }

    @Test
    public void aShareWithoutAFileReportsTheFailureAndListsNothing() {
        ReceiveFileActivity receive = share(new Intent(Intent.ACTION_SEND).setType("video/mp4"));

        assertTrue(AccountFlow.dialogShows("TR_Receive_File_Failed_Tip"));
        assertEquals(View.VISIBLE, receive.findViewById(R.id.iv_empty).getVisibility());
        AppFlow.clickDialogButton("Confirm");
    }

    @Test
    public void savedLoggingSettingsStartTheServiceAndTheAppsLinesShowInTheListAndTheFile() throws Exception {
        ActivityController<LoggingActivity> screen = Robolectric.buildActivity(LoggingActivity.class).setup();
        LoggingActivity logging = screen.get();
        AccountFlow.click(logging, R.id.tv_logging_setting);
        LoggingSettingActivity settings = AppFlow.open(logging, LoggingSettingActivity.class);
        AccountFlow.click(settings, R.id.tv_logging_setting_save);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoggingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LoggingService.class, service).create().startCommand(0, 1);

        FunSDK.Log("LogManager line for the list");
        AppFlow.idle(500);
        screen.pause().resume();

        assertEquals(1, logging.logs.size());
        Logging line = logging.logs.get(0);
        assertEquals("LogManager line for the list", line.getLog());
        String file = new String(Files.readAllBytes(new File(MyEyeApplication.logDirPath, "logging.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("LogManager line for the list"));
    }
}
