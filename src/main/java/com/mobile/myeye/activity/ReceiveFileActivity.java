/*
 * Shows the files held in the app's download folder and, on Android 10 and later, reports whether
 * a file handed over by another app through a wrapped intent could be turned into a path. initData
 * looks up the list and empty views before handleReceivedIntent runs, and onNewIntent runs the
 * same handling again for each later intent. handleReceivedIntent chooses the outcome dialog, then
 * rebuilds the list from scanReceiveFiles and wires the adapter's delete action. Each outcome
 * dialog leads back through returnToHome, which opens the login or main page by login type and
 * closes this screen.
 */
package com.mobile.myeye.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.RecelveFile;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;
import ui.dialog.LoadingDialog;

import app.adapters.ReceiveFileAdapter;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import listener.ItemActionListener;
import app.storage.FileStorage;
import app.util.FileUtils2;
import util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiveFileActivity extends BaseActivity{
    public ReceiveFileAdapter fileAdapter;
    public ArrayList<RecelveFile> fileList;
    /**
     * Path resolved from the latest incoming intent; it is reset to null before each resolution so
     * an earlier share cannot count as a success.
     */
    public String sharedFilePath;
    public Context context;
    public ListView listView;
    public ImageView emptyView;
    
    /**
     * Folder that scanReceiveFiles lists, taken from the application's download path in initData.
     */
    public String receiveDir;
    
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_receive_file);
        //文件分享
        receiveDir = MyEyeApplication.downloadPath;
        context = ReceiveFileActivity.this;
        // Views are looked up first because handleReceivedIntent writes to listView and emptyView
        // straight away.
        initViews10();
        handleReceivedIntent();
    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onViewClick(int viewId) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because handleReceivedIntent reads getIntent();
        // without this it would handle the first intent again.
        setIntent(intent);
        handleReceivedIntent();
    }

    /**
     * Builds one entry per regular file directly inside the folder, with name, path and size in
     * bytes; subfolders are skipped and not entered. If the folder does not exist or cannot be
     * read, listFiles gives null, the loop throws, the exception is caught, and the empty list is
     * returned.
     */
    public final ArrayList<RecelveFile> scanReceiveFiles(String folderPath) {
        ArrayList<RecelveFile> allFiles = new ArrayList<>();
        try {
            File dir = new File(folderPath);
            // 类型File数组
            File[] files = dir.listFiles();
            for (int f = 0; f < files.length; f++) {
                // 如果是文件
                if (files[f].isFile()) {
                    RecelveFile fileData = new RecelveFile();
                    String fileName = files[f].getName();
                    String filePath = files[f].getPath();
                    long size = files[f].length();
                    fileData.setFilePath(filePath);
                    fileData.setFileName(fileName);
                    fileData.setFileSize(size);
                    allFiles.add(fileData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allFiles;
    }

    public final void handleReceivedIntent() {
        Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (intent != null) {
                // Only a value of 0, which is also the default when the extra is absent, runs the
                // share handling; any other value goes straight to listing the folder.
                int jumpFlag = intent.getIntExtra("receive_file_jump_from", 0);
                if (jumpFlag == 0) {
                    sharedFilePath = null;
                    // The real share or view intent arrives wrapped as a parcelable extra rather
                    // than as this activity's own intent.
                    Intent parcelableIntent = (Intent) intent.getParcelableExtra("receive_file_intent");//intent方式
                    if(parcelableIntent != null){
                        String action = parcelableIntent.getAction();
                        if (!StringUtils2.isEmpty(action)) {
                            if (Intent.ACTION_SEND.equals(action)) {
                                // 接收的分享文件uri
                                Uri fileUri = (Uri)parcelableIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                                sharedFilePath = FileStorage.getPathFromUri(context,fileUri);
                            } else if (Intent.ACTION_VIEW.equals(action)) {
                                //接收本地文件
                                String scheme = parcelableIntent.getScheme();
                                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                                    MessageDialogs.showConfirmDialogWithFlag(this, FunSDK.TS("TR_Receive_File_No_Permission_Tip"),new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            returnToHome();
                                        }
                                    },false);
                                    return;
                                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                                    Uri fileUri = parcelableIntent.getData();
                                    sharedFilePath = FileStorage.getPathFromUri(context,fileUri);
                                }
                            }
                        }
                    }
                    // Success is judged only by getting a non-empty path back; a null wrapped
                    // intent, a missing or other action, or a URI that FileStorage cannot resolve
                    // all lead to the failure dialog.
                    if(!TextUtils.isEmpty(sharedFilePath)){
                        MessageDialogs.showConfirmDialogWithFlag(this, FunSDK.TS("TR_Receive_File_Success_Tip"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnToHome();
                            }
                        }, false);
                    }else{
                        MessageDialogs.showConfirmDialogWithFlag(this, FunSDK.TS("TR_Receive_File_Failed_Tip"),new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnToHome();
                            }
                        }, true);
                    }
                }
            }

            // This runs on every call on Android 10 and later, whatever the jump flag, so the list
            // shows the folder's current contents.
            fileList = scanReceiveFiles(receiveDir);
            if(fileList.size() == 0){
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            fileAdapter = new ReceiveFileAdapter(this,fileList);
            listView.setAdapter(fileAdapter);
            // Action 0 from a row means delete: the file is removed from disk and from the list
            // the adapter shows, then the adapter is refreshed.
            fileAdapter.setDeleteListener(new ItemActionListener() {
                @Override
                public void onItemAction(int action, int actionPosition) {
                    // 删除文件
                    if(action == 0){
                        // actionPosition is used as an index into fileList, so it must match the
                        // adapter's position for that row.
                        RecelveFile file = fileList.get(actionPosition);
                        if(file != null){
                            FileUtils2.deleteFile(file.getFilePath());
                            fileList.remove(file);
                            LoadingDialog loadingDialog = LoadingDialog.create(ReceiveFileActivity.this);
                            loadingDialog.show(FunSDK.TS("Waiting"));
                            fileAdapter.notifyDataSetChanged();
                            // The waiting dialog is only for show; the timer closes it after 1000
                            // ms and then cancels itself so its thread ends.
                            final Timer dismissTimer = new Timer();
                            dismissTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    dismissTimer.cancel();
                                }
                            },1000);
                            // Deleting the last item switches to the empty image; the reverse
                            // switch only happens on the next full rescan.
                            if(fileList.size() == 0){
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        } else { //低于Android 10
            // Below Android 10 nothing is listed; only the version tip is shown.
            MessageDialogs.showConfirmDialogWithFlag(this, FunSDK.TS("TR_Receive_File_Android_Version_Failed_Tips"),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToHome();
                }
            }, true);
        }
    }

    public final void initViews10(){
        listView = findViewById(R.id.lv_receive_list);
        emptyView = findViewById(R.id.iv_empty);
        TextView pageTitle = (TextView) findViewById(R.id.tv_config_title);
        pageTitle.setText(FunSDK.TS("TR_Receive_File_Manager"));
        findViewById(R.id.iv_dev_video_setting_save_btn).setVisibility(View.GONE);
    }

    public final void returnToHome(){
        // A login type of 0 sends the user to the login page and any other value to the main page;
        // this screen finishes either way.
        if (DeviceManager.getInstance().getLoginType(this) == 0) {
            startActivity(new Intent(this, LoginPageActivity.class));
        } else {
            startActivity(new Intent(this, MainPageActivity.class));
        }
        finish();
    }
}
