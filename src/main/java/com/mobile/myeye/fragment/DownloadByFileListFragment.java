/*
 * Lists the device's recording files for one day, lets the user check entries, downloads them
 * through DownLoadService, and mirrors each file's state in the list. requestFileList asks FunSDK
 * for the files in the inherited find range, and OnFunSDKResult decodes the reply into fileList,
 * ending it with a null entry. Each entry's downloadType holds its state; the service callbacks
 * find the entry with findItemIndex by matching the task ID, then update it. Every change to
 * fileList is followed by notifyDataSetChanged or refreshItem so the list view follows the data.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.util.AppUtils;

import app.device2.DeviceManager;

import java.util.Calendar;

import app.adapters.DownloadFileAdapter;

import ui.dialog.LoadingDialog;
import ui.ErrorReporter;

import config.ByteConverter;

import app.base.BaseActivity;

import message.MessageDispatcher;

/**
 * 根据文件列表下载
 */

public class DownloadByFileListFragment extends DownloadFragment implements View.OnClickListener {
    public ListView fileListView;
    public TextView downloadText;
    public RelativeLayout downloadLayout;
    public CheckBox selectAllBox;
    public DownloadFileAdapter adapter;
    public DatePickerDialog datePickerDialog;
    public ImageView checkDateButton;
    /**
     * True while the stop-download dialog is open, so that repeated taps on an active entry do not
     * stack dialogs.
     */
    public boolean stopDialogShown;
    public Calendar calendar;
    /**
     * Handles both buttons of the date picker, reading the picker's current values directly rather
     * than using a date-set callback.
     */
    public DialogInterface.OnClickListener dateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    {
                        int year = datePickerDialog.getDatePicker().getYear();
                        int month = datePickerDialog.getDatePicker().getMonth();
                        int day = datePickerDialog.getDatePicker().getDayOfMonth();

                        // DatePicker months are zero-based, hence the +1; picking a day sets the
                        // range to 00:00:00 through 23:59:59 of that day and refetches the list.
                        setFindTimeRange(year, month + 1, day, 0, 0, 0, year, month + 1, day, 23, 59, 59);
                        requestFileList();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    datePickerDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_download_by_file_list, container, false);
        fileListView = layout.findViewById(R.id.file_download_list);
        checkDateButton = layout.findViewById(R.id.ib_check_date);
        downloadLayout = layout.findViewById(R.id.rl_download_layout);
        downloadText = layout.findViewById(R.id.tv_download);
        selectAllBox = layout.findViewById(R.id.cb_is_checked_all);

        // The adapter must already exist here; it is created in onCreate, which runs before
        // onCreateView.
        fileListView.setAdapter(adapter);

        bindListeners();

        BaseActivity.translateViews(findLayoutRoot(layout));
        return layout;
    }

    public final void bindListeners() {
        downloadLayout.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        checkDateButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        // Both the row's checkbox and a tap on the row go through onItemToggled, so they behave
        // the same way.
        adapter.setCheckListener(new DownloadFileAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                onItemToggled(index);
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onItemToggled(i);
            }
        });
    }

    public final void onItemToggled(int i) {
        final int index = i;
        // The trailing null entry added after each fetch lands here; tapping it only refreshes the
        // list.
        final H264_DVR_FILE_DATA fileData = fileList.get(index);
        if (fileData == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // In this file downloadType is set to -1 when a download starts, 2 on progress, 1 on
        // error, 0 after a stop or finish, 3 after onFileRangeSelected, and 4 after negative
        // progress. Values -1, 1 and 2 are treated as an active task, so a tap asks to stop it
        // instead of toggling the check.
        if (fileData.downloadType == -1
                || fileData.downloadType == 1
                || fileData.downloadType == 2) {
            // 下载中，检查是否停止下载
            SweetAlertDialog dialog = new SweetAlertDialog(activity)
                    .setTitleText(FunSDK.TS("Stop_Download"))
                    .setContentText(FunSDK.TS("Stop_Download_confirm"))
                    .setConfirmText(FunSDK.TS("OK"))
                    .setCancelText(FunSDK.TS("Cancel"))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            stopDialogShown = false;
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            stopDialogShown = false;
                            // 停止下载
                            fileData.downloadType = 0;
                            fileData.isChecked = false;

                            DownloadInfo info = new DownloadInfo(index, DeviceManager.getInstance().currentDevId, fileData);
                            Intent service = new Intent(activity, DownLoadService.class);
                            service.putExtra("download_info", info);
                            service.putExtra("download_stop", true);

                            activity.startService(service);
                            adapter.notifyDataSetChanged();
                            sweetAlertDialog.dismiss();
                        }
                    });

            // Every way of closing the dialog clears the flag, so the next tap can open it again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    stopDialogShown = false;
                }
            });

            // stopDialogShown blocks a second dialog while one is open. Closing the dialog in
            // any way clears it.
            if (!stopDialogShown) {
                dialog.show();
                stopDialogShown = true;
            }
        } else {
            // 标记选中
            fileData.isChecked = !fileData.isChecked;
        }

        adapter.notifyDataSetChanged();
    }

    public DownloadByFileListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The loading dialog cannot be cancelled, so it stays up until OnFunSDKResult dismisses
        // it.
        LoadingDialog.setCancelable(false);
        calendar = Calendar.getInstance();
        // Before the user picks a date, the range covers the whole of today, 00:00:00 to 23:59:59.
        setFindTimeRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // The dialog is created with no date-set listener; both buttons are then replaced so that
        // dateDialogListener handles them.
        datePickerDialog = new DatePickerDialog(activity, null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), dateDialogListener);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), dateDialogListener);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        return null;
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is requested here, before the views exist. That is why requestFileList checks
        // selectAllBox for null.
        adapter = new DownloadFileAdapter(activity, fileList);
        requestFileList();
    }

    /**
     * Skips a file that already exists locally with a size above 0, showing a toast; otherwise it
     * marks the entry as started and passes its index and data to the service.
     */
    public final void startDownloadItem(int index, H264_DVR_FILE_DATA fileData) {
        // 本地已存在该文件
        if (AppUtils.getFileSize(AppUtils.buildVideoFileName("n-" + DeviceManager.getInstance().currentDevId, fileData)) > 0L) {
            Toast.makeText(activity, FunSDK.TS("File_Exists"), Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 keeps onClick from starting the same entry twice and makes a later tap offer to stop
        // it.
        fileData.downloadType = -1;
        DownloadInfo info = new DownloadInfo(index, DeviceManager.getInstance().currentDevId, fileData);
        Intent service = new Intent(activity, DownLoadService.class);
        service.putExtra("download_info", info);
        activity.startService(service);
        adapter.notifyDataSetChanged();
    }

    public final void requestFileList() {
        // The loading dialog is re-initialised with this activity when it has no activity or its
        // activity is finishing.
        if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing())
            LoadingDialog.init(activity);

        LoadingDialog.show(FunSDK.TS("Wait"));

        // A fresh list replaces the old one, so the select-all box is cleared.
        if (selectAllBox != null)
            selectAllBox.setChecked(false);

        // The reply arrives asynchronously in OnFunSDKResult.
        FunSDK.DevFindFile(loginId, DeviceManager.getInstance().currentDevId, ByteConverter.toBytes(findInfo), 999, 3000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The loading dialog is dismissed before the error check so that it closes on failure as
        // well.
        LoadingDialog.dismiss();
        if (msg.arg1 < 0) {
            // 错误代码
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            // For message 5101, arg1 is the number of files and pData holds their encoded records.
            case 5101:
                // The list is cleared before the count is checked, so a zero count leaves an empty
                // list and shows a toast.
                fileList.clear();
                H264_DVR_FILE_DATA[] returnFiles;
                int itemCount = msg.arg1;
                if (itemCount == 0) {
                    // 提示没有录像
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                // The array is filled with new objects first, because fromBytes writes into
                // existing instances.
                returnFiles = new H264_DVR_FILE_DATA[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    returnFiles[i] = new H264_DVR_FILE_DATA();
                }
                ByteConverter.fromBytes(returnFiles, msgContent.pData);
                for (int i = 0; i < itemCount; i++) {
                    fileList.add(returnFiles[i]);
                }

                // 添加一个空项
                fileList.add(null);

                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_is_checked_all:
                if (adapter != null)
                    adapter.setAllChecked(selectAllBox.isChecked());
                break;
            case R.id.ib_check_date:
                datePickerDialog.show();
                break;
            case R.id.rl_download_layout:
            case R.id.tv_download:
                {
                    // 开始下载
                    boolean hasDownload = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        H264_DVR_FILE_DATA fileData = fileList.get(i);
                        // An entry starts only if it is real, checked, has no recorded progress,
                        // and is neither started (-1) nor downloading (2).
                        if (fileData != null
                                && fileData.isChecked
                                && fileData.currentPos <= 0
                                && fileData.downloadType != -1
                                && fileData.downloadType != 2) {
                            startDownloadItem(i, fileData);
                            hasDownload = true;
                        }
                    }

                    // A single toast is shown however many entries were started, and none is shown
                    // if nothing started.
                    if (hasDownload) {
                        Toast.makeText(activity, FunSDK.TS("Start_Download"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onFileRangeSelected(String taskID, String filePath) {
        // Each service callback does nothing when the list is empty or no entry matches the task
        // ID.
        if (fileList != null && fileList.size() > 0) {
            int index = findItemIndex(taskID);
            if (index < 0)
                return;

            H264_DVR_FILE_DATA fileData = fileList.get(index);
            fileData.downloadType = 3;
            // The part of taskID before the first "_" is used as the device id, matching the way
            // findItemIndex builds IDs.
            String destFileName = AppUtils.buildVideoFileName("n-" + taskID.split("_")[0], fileData);
            adapter.notifyDataSetChanged();

            MessageDispatcher.getInstance().send(MessageDispatcher.TYPE_VIDEO, destFileName);
        }
    }

    @Override
    public void onFileDownloaded(String taskID) {
        if (fileList != null && fileList.size() > 0) {
            int index = findItemIndex(taskID);
            if (index < 0)
                return;

            fileList.get(index).downloadType = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadError(String taskID) {
        if (fileList != null && fileList.size() > 0) {
            int index = findItemIndex(taskID);
            if (index < 0)
                return;

            fileList.get(index).downloadType = 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadProgress(String taskID, String downloadInfo, double downloadPosition) {
        if (fileList != null && fileList.size() > 0) {
            int index = findItemIndex(taskID);
            if (index < 0)
                return;

            H264_DVR_FILE_DATA fileData = fileList.get(index);
            // A negative position clears the entry's progress and check and sets state 4.
            if (downloadPosition < 0) {
                // 下载失败或结束
                fileData.currentPos = 0;
                fileData.isChecked = false;
                fileData.downloadType = 4;
            } else {
                // 更新进度条
                if (downloadInfo.equals(fileData.st_3_beginTime.toString())) {
                    fileData.currentPos = downloadPosition;
                    fileData.downloadType = 2;
                }
            }

            // Only the affected row is redrawn, instead of notifying the whole list.
            adapter.refreshItem(fileListView, index);
        }
    }

    /**
     * cachedIndex and cachedFile are read by findItemIndex; cachedIndex -1 means there is no
     * cached position.
     */
    public int cachedIndex = -1;
    public H264_DVR_FILE_DATA cachedFile = null;

    // 根据taskID查找列表中对应的条目
    public int findItemIndex(String taskID) {
        // If cachedIndex points into the list but the entry there no longer equals cachedFile, the
        // cache is dropped and a scan follows.
        if (cachedIndex != -1 && cachedIndex < fileList.size() && cachedFile != null) {
            H264_DVR_FILE_DATA existResult = fileList.get(cachedIndex);
            // 如果列表发生了变化
            if (!cachedFile.equals(existResult)) {
                cachedIndex = -1;
            }
        }

        if (cachedIndex == -1) {
            for (int i = 0; i < fileList.size(); i++) {
                H264_DVR_FILE_DATA find = fileList.get(i);
                // The scan stops at the first null entry (the trailing one) and returns -1 in that
                // case.
                if (find == null)
                    return cachedIndex;

                // Each entry's ID is the current device id, "_", and the entry's toString(); the
                // first entry whose ID equals taskID wins.
                String id = DeviceManager.getInstance().currentDevId + "_" + find.toString();
                if (id.equals(taskID)) {
                    return i;
                }
            }
        }

        // Returns -1 when nothing matched, or the cached position when it was still valid.
        return cachedIndex;
    }
}
