/*
 * Collects feedback text and an optional contact entry, then sends it one of two ways. When the
 * launching intent marks the request as storage-head data and supplies a file path, FeedbackSender
 * sends the text on a background thread, attaching the file if it exists, and
 * FeedbackResultHandler reports the outcome. Otherwise LogUploader uploads the zipped app log with
 * the text. Either way a loading dialog is shown, the result is toasted and the activity closes.
 * initData reads the intent extras, and the send branch depends on them.
 */
package com.mobile.myeye.mainpage.personalcenter.feedback.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.util.FeedbackRequest;
import app.util.FeedbackSender;
import app.util.NetworkUtils;
import util.StringUtils2;

import ui.dialog.LoadingDialog;

import util.DensityUtil;

import java.io.File;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity {

    public EditText contentInput;
    public EditText linkInput;
    public Button sendButton;
    public ImageView backButton;
    public CheckBox logCheckBox;
    /**
     * Set from the intent extra isStorageHeadData, false when absent; it only changes the send
     * path when logFilePath is also non-null.
     */
    public boolean storageHeadMode;// 用来判断是否流量主反馈数据
    public String logFilePath;// 日志文件


    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.back_btn) {
            finish();
        } else if (viewId == R.id.feedback_send_message) {
            // Empty text stops here, before the network check or any dialog, so nothing is sent.
            if (TextUtils.isEmpty(contentInput.getText().toString())) {
                Toast.makeText(getApplication(), FunSDK.TS("content_is_null"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtils.getNetworkType(FeedbackActivity.this) == NetworkUtils.TYPE_NONE) {
                Toast.makeText(getApplication(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                return;
            }
            // With content "no video" and contact "555", the body becomes "no video", a newline,
            // the translated Link_Information label, then "555"; an empty contact adds nothing.
            StringBuilder contentText = new StringBuilder();
            contentText.append(contentInput.getText().toString());
            if (!StringUtils2.isEmpty(linkInput.getText().toString())) { //联系方式
                contentText.append("\n" + FunSDK.TS("Link_Information"));
                contentText.append(linkInput.getText().toString());
            }

            //如果是流量主数据，直接用附件反馈，不需要上报文件
            if (storageHeadMode && logFilePath != null) {
                //用附件反馈数据
                File file = new File(logFilePath);
                // A missing file still sends the text, under the plain email title and with no
                // attachment, and a toast says the log file was not found.
                if (file.exists()) {
                    sendFeedback(DensityUtil.getAppName(this) + FunSDK.TS("StorageHeadData"), contentText.toString(), logFilePath);
                } else {
                    sendFeedback(DensityUtil.getAppName(this) + FunSDK.TS("email_title"), contentText.toString(), null);
                    Toast.makeText(this, FunSDK.TS("logfile_not_exists"), Toast.LENGTH_SHORT).show();
                }
            } else {
                LoadingDialog.show(FunSDK.TS("feedback_upload_log"));
                FunSDK.Log("LogManager 开始上报日志");
                // The listener runs on the main looper, so the dialog dismissal, toasts and
                // finish() happen on the UI thread; finish() runs whether the upload succeeded or
                // not.
                LogUploader.uploadLog(this, contentText.toString(), (boolean success) -> {
                    LoadingDialog.dismiss();
                    if (success) {
                        FunSDK.Log("LogManager 上报日志成功");
                        Toast.makeText(getApplicationContext(), FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        FunSDK.Log("LogManager 上报日志失败");
                        Toast.makeText(getApplicationContext(), FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                });
            }
        }
    }

    public void sendFeedback(String subject, String content, String filePath) {
        LoadingDialog.show(FunSDK.TS("feedback_upload_log"));
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setUserName("support@feedback.example");
        feedbackRequest.setPassword("<MAIL_PASSWORD>");
        feedbackRequest.setFromAddress("support@feedback.example");
        feedbackRequest.setToAddress("support@feedback.example");
        feedbackRequest.setSubject(subject);
        feedbackRequest.setContent(content);
        feedbackRequest.setAttachmentPath(filePath);
        // Sending runs on a new thread, while the handler, built with no looper argument, binds to
        // the looper of the thread that called sendFeedback, so results are handled back there.
        new Thread(new FeedbackSender(feedbackRequest, new FeedbackResultHandler(this))).start();
    }

    /**
     * Receives the outcome of a FeedbackSender run, dismisses the loading dialog and closes the
     * given activity.
     */
    public static class FeedbackResultHandler extends Handler {
        public Activity activity;

        public FeedbackResultHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.getInstance(activity).dismiss();
            // Only codes 1 and 0 produce a toast; any other code closes the page silently.
            if (msg.what == 1) {
                Toast.makeText(activity, FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 0) {
                Toast.makeText(activity, FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
            }
            activity.finish();
        }
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        contentInput = (EditText) findViewById(R.id.feedback_information);
        linkInput = (EditText) findViewById(R.id.feedback_link_information);
        sendButton = (Button) findViewById(R.id.feedback_send_message);
        logCheckBox = (CheckBox) findViewById(R.id.feedback_Checkbox);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        DensityUtil.initEditText(contentInput);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        //用来区分流量主反馈数据
        storageHeadMode = getIntent().getBooleanExtra("isStorageHeadData", false);
        logFilePath = getIntent().getStringExtra("filePath");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }


}
