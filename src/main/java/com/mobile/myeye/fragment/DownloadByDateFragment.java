/*
 * Lets the user pick a moment with a date-time dialog, narrow a window around it with a range bar,
 * and hand that window to DownLoadService as one recording download. onAttach registers with
 * FunSDK and builds the picker. onCreateView finds the views, prepares the progress display and
 * binds the listeners. onClick handles picking, starting and stopping. startDownload turns
 * selectedDate plus startOffset and endOffset into the inherited find range and starts the
 * service, whose callbacks update the progress view once isForThisTask matches their task ID.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.ui.controls.SquareProgressBar;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import ui.datetime.DateTimeCallback;
import ui.datetime.DateTimePickerDialog;

import app.util.AppUtils;
import com.ui.controls.data.PercentStyle;

import app.device2.DeviceManager;

import java.util.Calendar;
import java.util.Date;

import app.base.BaseActivity;

import message.MessageDispatcher;

import ui.ErrorReporter;

/**
 * 按日期下载录像片段
 */

public class DownloadByDateFragment extends DownloadFragment implements View.OnClickListener {
    /**
     * -1 means not registered with FunSDK; onAttach fills it from RegUser, and onDestroy
     * unregisters and puts -1 back.
     */
    public int registerId = -1;
    public RelativeLayout devDownloadLayout;
    public TextView timeView;
    public ImageView downloadButton;
    public RangeBar rangeBar;
    public RelativeLayout resultLayout;
    public SquareProgressBar progressBar;
    public TextView fileDateText;
    public ImageView checkedImage;
    public PercentStyle labelPaint;
    public DateTimeCallback dateListener;
    public DateTimePickerDialog dateRangePicker;
    /**
     * Stays null until the picker returns a date; formatDate gives "" for null, and the download
     * button refuses to start while it is null.
     */
    public Date selectedDate;
    /**
     * Both offsets are minutes relative to selectedDate, so the default window runs from 30
     * minutes before the picked time up to the picked time.
     */
    public int startOffset = -30;
    public int endOffset = 0;

    public DownloadByDateFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The guard keeps a second attach from registering again while a registration from an
        // earlier attach is still live.
        if (registerId == -1)
            registerId = FunSDK.RegUser(this);

        dateListener = new DateTimeCallback() {
            @Override
            public void onDateSelected(Date date) {
                // The label shows the window set by the current startOffset and endOffset around
                // the picked time, 30 minutes before up to the picked time by default.
                // Enabling the range bar here also marks that a date has been chosen, which
                // onClick relies on.
                selectedDate = date;
                timeView.setText(formatDate(selectedDate, startOffset) + " ~ "
                        + formatDate(selectedDate, endOffset));
                rangeBar.setEnabled(true);
                dateRangePicker.updateDate(date);
            }
        };

        // The picker opens on the current time in 24-hour mode, and dateListener receives each
        // chosen date.
        DateTimePickerDialog.Builder builder = new DateTimePickerDialog.Builder(getFragmentManager())
                .setListener(dateListener)
                .setDate(new Date())
                .set24HourTime(true);

        dateRangePicker = builder.build();

        // 文字画笔
        labelPaint = new PercentStyle(Paint.Align.CENTER, 80f, true);
    }

    @Override
    public void onDestroy() {
        if (registerId != -1) {
            // Resetting to -1 lets a later onAttach register afresh instead of keeping an id that
            // is no longer registered.
            FunSDK.UnRegUser(registerId);
            registerId = -1;
        }
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 is an error code and is passed to ErrorReporter; other results are
        // ignored, and 0 is returned in every case.
        if (msg.arg1 < 0) {
            // 错误代码
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
        }

        return 0;
    }

    /**
     * Despite the parameter name, the offset is applied as minutes (offset * 60 * 1000 ms); for
     * example, 10:45 with -30 yields "MM-dd 10:15". The output has minute precision, which the
     * equality check in onClick depends on.
     */
    public final String formatDate(Date time, int offsetSecond) {
        if (time == null)
            return "";

        long timeAfterOffset = time.getTime() + offsetSecond * 60 * 1000;
        return AppUtils.formatDate("MM-dd HH:mm", new Date(timeAfterOffset));
    }

    /**
     * Uses the same minute arithmetic as formatDate but has no null check, so callers need a
     * non-null date; startDownload is only reached after onClick has checked selectedDate.
     */
    public final Date offsetDate(Date date, int offsetSecond) {
        long time = date.getTime() + offsetSecond * 60 * 1000;
        return new Date(time);
    }

    /**
     * Needs the views from onCreateView and labelPaint from onAttach, which runs earlier in the
     * lifecycle. The range bar stays disabled until a date is picked, and onClick uses its enabled
     * state to tell whether one has been.
     */
    public final void initDownloadView() {
        // 控件初始化时，禁用时间轴
        rangeBar.setEnabled(false);

        // 初始化下载进度条
        progressBar.setImage(R.drawable.bg);
        progressBar.setWidth(8);
        progressBar.setClearOnHundred(true);
        progressBar.setColor("#C9C9C9");
        progressBar.setOutline(true);
        progressBar.setPercentStyle(labelPaint);
        // The progress display stays hidden until onDownloadProgress or onDownloadError reports on
        // this task.
        progressBar.setProgressVisible(false);
        checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_downloading));
    }

    public final void bindListeners() {
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // change time range.
                int left = leftPinIndex - 30;
                // Only one bound changes per callback: if the left pin moved, only startOffset is
                // updated; otherwise the right pin is checked. For example, pins at 10 and 30 give
                // startOffset -20 and endOffset 0, a 20-minute window.
                if (left != startOffset) {
                    startOffset = left;
                } else {
                    int right = rightPinIndex - 30;
                    if (right != endOffset) {
                        endOffset = right;
                    }
                }

                // If no date has been picked yet, both halves format as "" and the label reads " ~
                // ".
                timeView.setText(formatDate(selectedDate, startOffset) + " ~ " + formatDate(selectedDate, endOffset));
            }
        });
        timeView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        devDownloadLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
    }

    /**
     * Builds the start and end of the window from selectedDate, stores them as the inherited find
     * range, shows the result row, and asks DownLoadService to fetch that range.
     */
    public final void startDownload() {

        Calendar startTime = Calendar.getInstance();
        startTime.setTime(offsetDate(selectedDate, startOffset));
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(offsetDate(selectedDate, endOffset));
        // Calendar.MONTH is zero-based, so 1 is added; a March date gives 2, which becomes 3.
        setFindTimeRange(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND),
                endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));

        // Runs after setFindTimeRange so that findInfo already holds the new window when the file
        // name is derived from it.
        fileDateText.setText(AppUtils.getFileNameFromFindInfo(findInfo));
        resultLayout.setVisibility(View.VISIBLE);

        // launch service
        DownloadInfo info = new DownloadInfo(-1, DeviceManager.getInstance().currentDevId, findInfo);
        Intent service = new Intent(activity, DownLoadService.class);
        service.putExtra("download_info", info);
        activity.startService(service);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be found before initDownloadView and bindListeners run, since both use them
        // directly.
        View layout = inflater.inflate(R.layout.fragment_download_by_date, container, false);
        devDownloadLayout = layout.findViewById(R.id.rl_dev_download);
        timeView = layout.findViewById(R.id.tv_time);
        downloadButton = layout.findViewById(R.id.tv_download);
        rangeBar = layout.findViewById(R.id.rangebar);
        resultLayout = layout.findViewById(R.id.rl_download_result);
        progressBar = layout.findViewById(R.id.iv_file_list_image);
        fileDateText = layout.findViewById(R.id.tv_file_list_date);
        checkedImage = layout.findViewById(R.id.iv_file_list_checked);

        initDownloadView();
        bindListeners();

        BaseActivity.translateViews(findLayoutRoot(layout));
        return layout;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        return null;
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the device row opens the picker only while no date has been chosen; the time
            // label reopens it every time.
            case R.id.rl_dev_download:
                if (rangeBar.isEnabled()) {
                    // 如果已经选择了一段时间，则不再弹出时间选择框
                } else {
                    // 弹出开始时间选择框
                    dateRangePicker.show();
                }
                break;
            case R.id.tv_time:
                dateRangePicker.show();
                break;
            // Confirming resets and hides the progress row, then sends the same DownloadInfo to
            // the service with download_stop set.
            case R.id.rl_download_result:
                {
                    // 停止下载，询问用户
                    new SweetAlertDialog(activity)
                            .setTitleText(FunSDK.TS("Stop_Download"))
                            .setContentText(FunSDK.TS("Stop_Download_confirm"))
                            .setConfirmText(FunSDK.TS("OK"))
                            .setCancelText(FunSDK.TS("Cancel"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    progressBar.setProgressVisible(false);
                                    progressBar.setProgress(0);
                                    resultLayout.setVisibility(View.GONE);

                                    // 停止下载任务
                                    DownloadInfo info = new DownloadInfo(-1, DeviceManager.getInstance().currentDevId, findInfo);
                                    Intent service = new Intent(activity, DownLoadService.class);
                                    service.putExtra("download_info", info);
                                    service.putExtra("download_stop", true);
                                    activity.startService(service);

                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case R.id.tv_download:
                // 检查时间是否正常
                boolean isTimeValid = selectedDate != null && !formatDate(selectedDate, startOffset).equals(formatDate(selectedDate, endOffset));
                if (isTimeValid) {
                    startDownload();
                } else if (rangeBar.isEnabled()) {
                    Toast.makeText(activity, FunSDK.TS("Time_Not_Equal"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, FunSDK.TS("seleceted_time_for_download"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileRangeSelected(String taskID, String filePath) {
        // When the task matches, progress is shown as complete, and a file name built from "n-"
        // plus the device id and findInfo is dispatched as TYPE_VIDEO before the result row is
        // hidden.
        if (isForThisTask(taskID)) {
            // 完成转设备录像
            progressBar.setProgress(100);
            progressBar.setProgressVisible(false);
            Toast.makeText(activity, FunSDK.TS("Done"), Toast.LENGTH_SHORT).show();

            String destFileName = AppUtils.buildFindFileName("n-" + DeviceManager.getInstance().currentDevId, findInfo);

            MessageDispatcher.getInstance().send(MessageDispatcher.TYPE_VIDEO, destFileName);

            resultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFileDownloaded(String taskID) {
        // A finished task only hides the result row; the progress state is left as it is.
        if (isForThisTask(taskID)) {
            resultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadError(String taskID) {
        // On error the progress is shown again at 0, and the icon switches to the pause image.
        if (isForThisTask(taskID)) {
            progressBar.setProgressVisible(true);
            progressBar.setProgress(0);
            checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
        }
    }

    @Override
    public void onDownloadProgress(String taskID, String startTime, double downloadPosition) {
        if (isForThisTask(taskID)) {
            // A negative position marks the end of the task and is handled like onFileDownloaded;
            // any other value shows the row and sets the progress directly.
            if (downloadPosition < 0) {
                // 下载失败或结束
                onFileDownloaded(taskID);
            } else {
                // 正在下载
                resultLayout.setVisibility(View.VISIBLE);
                checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
                progressBar.setProgressVisible(true);
                progressBar.setProgress(downloadPosition);
            }
        }
    }

    /**
     * 是否是当前任务
     */
    public boolean isForThisTask(String taskID) {
        // The task key is the current device id, "_", and findInfo.toString(); only callbacks
        // carrying exactly that string update this view.
        String currentTaskID = DeviceManager.getInstance().currentDevId + "_" + findInfo.toString();
        return currentTaskID.equals(taskID);
    }
}
