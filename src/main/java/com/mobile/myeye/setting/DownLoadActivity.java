/*
 * Shows a list of recordings being downloaded and keeps each row's state in step with a background
 * download service. On resume the activity binds to DownLoadService, and once connected it turns
 * the service's tasks into H264_DVR_FILE_DATA rows in fileDataList; signToDataMap links each
 * task's sign string to its row data. A broadcast receiver registered in initData takes status
 * intents, finds the matching row through findPosition and writes a downloadType code: 0 idle or
 * stopped, 1 started, 2 in progress, 3 finished, 4 failed, while rows built from find info start
 * at -1. Tapping a row in state -1, 1 or 2 offers to stop it, which sends a stop intent to the
 * service and drops the row; tapping any other row toggles its check mark.
 */
package com.mobile.myeye.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.adapters.DownloadFileAdapter;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.util.AppUtils;
import message.MessageDispatcher;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownLoadActivity extends BaseActivity {

    /**
     * Set to true by onResume after bindService; onPause and onDestroy set it back to false when
     * they unbind.
     */
    public Boolean serviceBound;
    public DownloadFileAdapter adapter;
    public TextView titleView, saveButton;
    public ImageView backButton, searchButton;
    public List<H264_DVR_FILE_DATA> fileDataList = new ArrayList<>();  // 存放下载文件的列表
    /**
     * Maps a task's sign string to the row data for that task. The text before the first
     * underscore of a sign is used as the device id (see the stop dialog and markDownloadDone).
     * For find-info tasks the stored value is a second object built by buildFileData, not the one
     * placed in fileDataList, so findPosition matches rows by toString text.
     */
    public Map<String, Object> signToDataMap = new HashMap<String, Object>();
    public ListView fileListView;
    public BroadcastReceiver downloadReceiver;
    public DownLoadService downLoadService = null;
    public List<DownloadInfo<?>> downloadInfoList = new ArrayList<DownloadInfo<?>>();
    public DownloadInfo<?> currentDownloadInfo;

    // 连接下载服务后，把服务中的下载任务加入列表
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("dlService", "onServiceConnected");
            downLoadService = ((DownLoadService.LocalBinder) iBinder).getService();
            Log.e("dlService", downLoadService + "");
            // Takes the service's list as the activity's own, so downloadInfoList reflects
            // whatever the service holds at connect time.
            downloadInfoList = downLoadService.getDownloadList();
            for (int j = 0; j < downloadInfoList.size(); j++) {
                currentDownloadInfo = downloadInfoList.get(j);
                if (currentDownloadInfo.getObj() instanceof H264_DVR_FINDINFO) {
                    // A find-info task is added when no find info has been seen yet or its sign is
                    // not yet mapped, so a sign already present does not produce a second row.
                    if (findInfo == null || !signToDataMap.containsKey(currentDownloadInfo.GetStrSign())) {
                        findInfo = ((H264_DVR_FINDINFO) currentDownloadInfo.getObj());
                        fileDataList.add(buildFileData(findInfo));// 添加到列表
                        signToDataMap.put(currentDownloadInfo.GetStrSign(), buildFileData(findInfo));
                    }
                }
                if (currentDownloadInfo.getObj() instanceof H264_DVR_FILE_DATA) {
                    // File-data tasks are deduplicated by equals against the existing rows rather
                    // than by sign.
                    if (!fileDataList.contains((H264_DVR_FILE_DATA) currentDownloadInfo.getObj())) {
                        fileDataList.add((H264_DVR_FILE_DATA) currentDownloadInfo.getObj());
                        signToDataMap.put(currentDownloadInfo.GetStrSign(), currentDownloadInfo.getObj());
                    }
                }
                // 刷新列表
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Covers the case of an empty service list, where the loop body never runs.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("dlService", "onServiceDisconnected");
        }
    };
    /**
     * selectedData and selectedIndex act as a cached lookup for findPosition; -1 means no cached
     * row.
     */
    public H264_DVR_FILE_DATA selectedData = null;
    public int selectedIndex = -1;
    public H264_DVR_FINDINFO findInfo = null;

    /**
     * Converts a search request into a list row by copying channel, name, window, stream type and
     * the start and end time fields one by one. downloadType -1 marks the row as queued, which
     * makes a tap on it open the stop dialog.
     */
    public H264_DVR_FILE_DATA buildFileData(H264_DVR_FINDINFO findInfo) {
        H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
        data.st_0_ch = findInfo.st_0_nChannelN0;
        data.st_1_size = findInfo.st_1_nFileType;
        data.st_2_fileName = findInfo.st_4_fileName;
        data.st_5_wnd = findInfo.st_5_hWnd;
        data.st_6_StreamType = findInfo.st_6_StreamType;
        data.st_3_beginTime.st_0_year = findInfo.st_2_startTime.st_0_dwYear;
        data.st_3_beginTime.st_1_month = findInfo.st_2_startTime.st_1_dwMonth;
        data.st_3_beginTime.st_2_day = findInfo.st_2_startTime.st_2_dwDay;
        data.st_3_beginTime.st_4_hour = findInfo.st_2_startTime.st_3_dwHour;
        data.st_3_beginTime.st_5_minute = findInfo.st_2_startTime.st_4_dwMinute;
        data.st_3_beginTime.st_6_second = findInfo.st_2_startTime.st_5_dwSecond;
        data.downloadType = -1;
        data.st_4_endTime.st_0_year = findInfo.st_3_endTime.st_0_dwYear;
        data.st_4_endTime.st_1_month = findInfo.st_3_endTime.st_1_dwMonth;
        data.st_4_endTime.st_2_day = findInfo.st_3_endTime.st_2_dwDay;
        data.st_4_endTime.st_4_hour = findInfo.st_3_endTime.st_3_dwHour;
        data.st_4_endTime.st_5_minute = findInfo.st_3_endTime.st_4_dwMinute;
        data.st_4_endTime.st_6_second = findInfo.st_3_endTime.st_5_dwSecond;
        return data;
    }

    /**
     * Returns the list index of the row for a sign, or selectedIndex (initially -1) when the sign
     * is null, unmapped or unmatched; callers act only on a result of 0 or more. A cached index is
     * dropped if the row there no longer equals selectedData, and the list is then scanned for the
     * first row whose toString equals that of the mapped value. Example: if "dev1_7" maps to data
     * whose text matches fileDataList[2], the scan returns 2.
     */
    public int findPosition(String key) {
        if (key == null || signToDataMap.get(key) == null) {
            return selectedIndex;
        }
        if (selectedIndex != -1 && selectedIndex < fileDataList.size() && selectedData != null) {
            H264_DVR_FILE_DATA aimData = fileDataList.get(selectedIndex);
            if (!selectedData.equals(aimData)) {
                selectedIndex = -1;
            }
        }
        if (selectedIndex == -1) {
            for (int i = 0; i < fileDataList.size(); i++) {
                H264_DVR_FILE_DATA aimData = fileDataList.get(i);
                if (aimData == null && !signToDataMap.containsKey(key)) {
                    return selectedIndex;
                } else if (((H264_DVR_FILE_DATA) signToDataMap.get(key)).toString().equals(aimData.toString())) {
                    return i;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Reverse lookup by linear scan of the map, comparing values with equals; returns null when no
     * entry holds the given row, which the stop dialog handles by falling back to the current
     * device id.
     */
    public String findSignOf(H264_DVR_FILE_DATA aimData) {
        for (String key : signToDataMap.keySet()) {
            if (!signToDataMap.containsKey(key) || key == null) {
                break;
            }
            if (aimData.equals(signToDataMap.get(key))) {
                return key;
            }
        }
        return null;
    }

    /**
     * The back and search buttons are routed to this activity's onClick; row taps are handled
     * here.
     */
    public final void setListeners() {
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                H264_DVR_FILE_DATA data = fileDataList.get(position);
                if (data != null) {
                    // 类型为-1、1、2的任务弹出停止下载对话框，其余切换选中状态
                    if (data.downloadType == -1
                            || data.downloadType == 1
                            || data.downloadType == 2) {
                        // Final copies let the dialog callbacks use the tapped row and index after
                        // this method returns.
                        final H264_DVR_FILE_DATA finalData = data;
                        final int finalPosition = position;
                        Dialog deleteDialog = new SweetAlertDialog(DownLoadActivity.this)
                                .setTitleText(FunSDK.TS("Stop_Download"))
                                .setContentText(FunSDK.TS("Stop_Download_confirm"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        dialogShowing = false;
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The row is set to stopped and unchecked before the stop
                                        // request is sent, so it no longer counts as active.
                                        finalData.downloadType = 0;
                                        finalData.isChecked = false;
                                        dialogShowing = false;
                                        // 发送删除下载任务信息，停止下载
                                        DownloadInfo<H264_DVR_FILE_DATA> downloadInfo = new DownloadInfo<H264_DVR_FILE_DATA>(finalPosition, findSignOf(finalData) == null ? DeviceManager.getInstance().currentDevId : findSignOf(finalData).split("_")[0], finalData);
                                        Intent intent = new Intent(DownLoadActivity.this, DownLoadService.class);
                                        intent.putExtra("download_info", downloadInfo);
                                        intent.putExtra("download_stop",true);
                                        intent.putExtra("download_key",findSignOf(finalData));
                                        // The service receives the task together with the
                                        // download_stop flag and the sign under download_key.
                                        DownLoadActivity.this.startService(intent);
                                        fileDataList.remove(finalData);
                                        // findSignOf runs before the map entry is removed, so it
                                        // still finds the key even though the row has already left
                                        // fileDataList.
                                        signToDataMap.remove(findSignOf(finalData));
                                        adapter.notifyDataSetChanged();
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                        // dialogShowing stops repeated taps from stacking dialogs. Closing the
                        // dialog in any way clears it.
                        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dialogShowing = false;
                            }
                        });
                        // Only the first tap shows the dialog; later taps build a dialog that is
                        // never shown until the flag is cleared.
                        if (!dialogShowing) {
                            deleteDialog.show();
                            dialogShowing = true;
                        }
                    } else {
                        data.isChecked = !data.isChecked;
                    }
                }
                // Refreshes the list after every tap so check marks and removed rows redraw.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Marks the row for a sign as finished and announces the saved video's name. The name is built
     * from the sign's device prefix: a sign of "dev1_7" gives "n-dev1", which
     * AppUtils.buildVideoFileName combines with the row's data.
     */
    public void markDownloadDone(String key, String filePath) {
        if (fileDataList != null && fileDataList.size() > 0) {
            int pos = findPosition(key);
            if (pos >= 0) {
                H264_DVR_FILE_DATA aimData = fileDataList.get(pos);
                aimData.downloadType = 3;
                filePath = key.split("_")[0];
                filePath = "n-" + filePath;
                filePath = AppUtils.buildVideoFileName(filePath, aimData);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The finished file name is posted to other listeners as TYPE_VIDEO.
                MessageDispatcher.getInstance().post(MessageDispatcher.TYPE_VIDEO, filePath);
            }
        }
    }

    /**
     * Puts the row for a sign back into the idle state 0; nothing happens when the list is empty
     * or the sign has no row.
     */
    public void markDownloadIdle(String key) {
        if (fileDataList != null && fileDataList.size() > 0) {
            int pos = findPosition(key);
            if (pos >= 0) {
                H264_DVR_FILE_DATA aimData = fileDataList.get(pos);
                aimData.downloadType = 0;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only calls through; layout and views are set up in initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean dialogShowing;  // 标示是否正在显示下载列表的stopDownload对话框

    /**
     * Back closes the screen. The search button prunes rows in state 0, 3 or 4, leaving queued and
     * active ones.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dev_video_setting_back_btn:
                this.finish();
                break;
            case R.id.tv_search:
                Iterator<H264_DVR_FILE_DATA> fileDataIterator = fileDataList.iterator();
                while (fileDataIterator.hasNext()) {
                    H264_DVR_FILE_DATA fileData = fileDataIterator.next();
                    int downloadType = fileData.downloadType;
                    if (downloadType == 0 || downloadType == 3 || downloadType == 4) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from the list inside the loop would raise.
                        fileDataIterator.remove();
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        // The layout must be set before init looks up its views.
        setContentView(R.layout.fragment_downloading_list);
        downloadReceiver = new DownloadStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach DownloadStatusReceiver.
        filter.addAction("com.mobile.myeye.file_download.xmeye");
        DensityUtil.registerReceiver(this, downloadReceiver, filter);
        init();
    }

    /**
     * Sets the row for a sign to state 1, shown as started or ongoing.
     */
    public void markDownloading(String key) {
        if (fileDataList != null && fileDataList.size() > 0) {
            int pos = findPosition(key);
            if (pos >= 0) {
                fileDataList.get(pos).downloadType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Translates each status broadcast into one of the mark or update methods, keyed by the
     * string_sign extra.
     */
    public class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringSign = intent.getStringExtra("string_sign");
            // A broadcast without a status extra defaults to 0 and is handled as idle.
            int status = intent.getIntExtra("download_status", 0);
            switch (status) {
                case 0:
                    markDownloadIdle(stringSign);
                    break;
                case 1: // 下载已经开始或正在进行
                    markDownloading(stringSign);
                    break;
                case 2:
                    String path = intent.getStringExtra("download_file");
                    // Progress defaults to 0 when the extra is missing.
                    double position = intent.getDoubleExtra("download_position", 0);
                    updateDownloadProgress(stringSign, path, position);
                    break;
                case 3: // 下载已经结束
                    String absolutePath = intent.getStringExtra("download_name");
                    markDownloadDone(stringSign, absolutePath);
                    break;
                case 4: // 下载出现错误，停止下载
                    String downloadFile = intent.getStringExtra("download_file");
                    // A position of -1 makes updateDownloadProgress mark the row as failed.
                    updateDownloadProgress(stringSign, downloadFile, -1);
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A negative position marks the row failed (state 4), clears its progress and check mark.
     * Otherwise progress is stored and the row set to state 2 only if the path equals the row's
     * begin time text or starts with "H264_DVR_TIME"; any other path leaves the row unchanged.
     * Only the affected row is redrawn, through refreshItem, rather than the whole list.
     */
    public void updateDownloadProgress(String key, String filePath, double position) {
        if (fileDataList != null && fileDataList.size() > 0) {
            int pos = findPosition(key);
            if (pos >= 0) {
                H264_DVR_FILE_DATA aimData = fileDataList.get(pos);
                if (position < 0) {
                    aimData.currentPos = 0;
                    aimData.isChecked = false;
                    aimData.downloadType = 4;
                } else {
                    if (filePath.equals(aimData.st_3_beginTime.toString())) {
                        aimData.currentPos = position;
                        aimData.downloadType = 2;
                    }
                    if (filePath.startsWith("H264_DVR_TIME")) {
                        aimData.currentPos = position;
                        aimData.downloadType = 2;
                    }
                }
                if (adapter != null) {
                    adapter.refreshItem(fileListView,pos);
                }
            }
        }
    }

    /**
     * No SDK results are handled here; every message returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }


    public void init() {
        // The adapter shares the fileDataList object, so changes to the list appear after
        // notifyDataSetChanged without handing over a new list.
        adapter = new DownloadFileAdapter(this, fileDataList);
        titleView = (TextView) findViewById(R.id.tv_config_title);
        saveButton = (TextView) findViewById(R.id.iv_dev_video_setting_save_btn);
        fileListView = (ListView) findViewById(R.id.file_download_list);
        backButton = (ImageView) findViewById(R.id.iv_dev_video_setting_back_btn);
        searchButton = (ImageView) findViewById(R.id.tv_search);
        // The save button from the shared title bar is hidden on this screen.
        saveButton.setVisibility(View.GONE);
        titleView.setText(FunSDK.TS("Download_List"));
        fileListView.setAdapter(adapter);
        setListeners();
    }

    @Override
    public void onDestroy() {
        // Unbinding is skipped when not bound, since unbindService throws IllegalArgumentException
        // for a connection that is not bound.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
        // The receiver is unregistered once and the field cleared so it is not unregistered twice.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The binding is released on pause only when the list has no rows; with rows present it
        // stays bound until onDestroy.
        if (fileDataList.isEmpty()) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts the service if needed; the task list arrives later through
        // onServiceConnected, not here.
        bindService(new Intent(this, DownLoadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        Log.e("dlService", "bindService");
        serviceBound = true;
    }

    /**
     * Clicks are handled in onClick instead.
     */
    @Override
    public void onViewClick(int viewId) {
    }
}
