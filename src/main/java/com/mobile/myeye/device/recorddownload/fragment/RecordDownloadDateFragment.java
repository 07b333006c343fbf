/*
 * Lets the user pick a date and time, narrow a window of minutes around it, and download
 * recordings of the current device channel for that window. The picked date is the anchor, and a
 * RangeBar sets start and end offsets in minutes as pin index minus 30. startDownload writes the
 * window into the inherited findInfo through setSearchParams and starts DownLoadService with a
 * DownloadInfo; stopping sends the same info with "download_stop". Service events arrive through
 * the RecordDownloadFragment callbacks and are acted on only when the task id matches the current
 * device id joined with findInfo.
 */
package com.mobile.myeye.device.recorddownload.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import ui.ErrorReporter;
import message.MessageDispatcher;
import app.util.AppUtils;
import ui.datetime.DateTimeCallback;
import ui.datetime.DateTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 按时间下载录像文件.
 *
 */
public class RecordDownloadDateFragment extends RecordDownloadFragment implements
        View.OnClickListener {

    public LinearLayout downloadLayout;
    public RelativeLayout devDownloadLayout;
    public TextView timeText;
    public ImageView downloadButton;
    public RangeBar rangeBar;
    public RelativeLayout resultLayout;
    public ProgressBar progressBar;
    public TextView fileListDate;
    public ImageView checkedIcon;

    /**
     * This fragment's own FunSDK user id, -1 when not registered; kept apart from the parent's
     * userId.
     */
    public int regId = -1;

    public DateTimeCallback dateListener;
    public DateTimePickerDialog dialog;
    /**
     * Anchor time from the picker; null until a date is picked, which blocks downloads in onClick.
     */
    public Date date;
    /**
     * Minute offsets from date; the defaults give the 30 minutes up to the picked time.
     */
    public int startOffset = -30, endOffset = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers only when no id is held, so a second attach does not register again.
        if (regId == -1) regId = FunSDK.RegUser(this);
        dateListener = new DateTimeCallback() {
            @Override
            public void onDateSelected(Date selectedDate) {
                date = selectedDate;
                timeText.setText(
                        formatTime(date, startOffset) + " ~ " + formatTime(date, endOffset));
                rangeBar.setEnabled(true);
                // The picker reopens at the last chosen date.
                dialog.setInitialDate(selectedDate);
            }
        };
        // A new picker is built on each attach, starting from the current time in 24-hour view.
        dialog = new DateTimePickerDialog.Builder(getFragmentManager())
                .setListener(dateListener)
                .setInitialDate(new Date())
                .setIs24HourView(true)
                .build();
    }

    @Override
    public void onDestroy() {
        if (regId != -1) {
            FunSDK.UnRegUser(regId);
            regId = -1;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_by_date, container, false);
        devDownloadLayout = (RelativeLayout) v.findViewById(R.id.rl_dev_download);
        downloadLayout = (LinearLayout) v.findViewById(R.id.ll_download);
        timeText = (TextView) v.findViewById(R.id.tv_time);
        downloadButton = (ImageView) v.findViewById(R.id.tv_download);
        rangeBar = (RangeBar) v.findViewById(R.id.rangebar);
        resultLayout = (RelativeLayout) v.findViewById(R.id.rl_download_result);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_h);
        fileListDate = (TextView) v.findViewById(R.id.tv_file_list_date);
        checkedIcon = (ImageView) v.findViewById(R.id.iv_file_list_checked);
        // The range bar stays disabled until onDateSelected enables it.
        disableRangeBar();
        initListeners();
        BaseActivity.translateViews(findLayoutRoot(v));
        return v;
    }

    public final String formatTime(Date date, int addMin) {
        if (date == null) return "";
        // e.g. addMin -30 subtracts 1,800,000 ms; a null date gives an empty string.
        long timeAdd = date.getTime() + addMin * 60 * 1000;
        return AppUtils.formatDate("MM-dd HH:mm",
                new Date(timeAdd));
    }

    public final Date offsetDate(Date date, int addMin) {
        // Same arithmetic as formatTime but without the null check, so date must already be set.
        long timeAdd = date.getTime() + addMin * 60 * 1000;
        return new Date(timeAdd);
    }

    public final void disableRangeBar() {
        rangeBar.setEnabled(false);
        checkedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_downloading));
    }

    public final void initListeners() {
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin index 30 maps to offset 0 and index 0 to -30; e.g. a left pin at 10 gives
                // startOffset -20.
                int i = leftPinIndex - 30;
                // One offset changes per event: if the left pin's offset is unchanged, the right
                // pin is taken as the one that moved.
                if (i != startOffset) {
                    startOffset = i;
                } else {
                    i = rightPinIndex - 30;
                    if (i != endOffset) {
                        endOffset = i;
                    }
                }
                timeText.setText(formatTime(date, startOffset) + " ~ "
                        + formatTime(date, endOffset));
            }
        });
        timeText.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        devDownloadLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
    }

    public final void startDownload() {
        Calendar startTime = Calendar.getInstance();
        // date is non-null here because onClick checks it before calling.
        startTime.setTime(offsetDate(date, startOffset));
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(offsetDate(date, endOffset));
        setSearchParams(
                startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH) + 1,
                startTime.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY),
                startTime.get(Calendar.MINUTE),
                startTime.get(Calendar.SECOND),
                endTime.get(Calendar.YEAR),
                endTime.get(Calendar.MONTH) + 1,
                endTime.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY),
                endTime.get(Calendar.MINUTE),
                endTime.get(Calendar.SECOND)
        );
        // The name is built from the findInfo just filled in.
        String fileName = AppUtils.getFileNameFromFindInfo(findInfo);
        fileListDate.setText(fileName);
        resultLayout.setVisibility(View.VISIBLE);
        // The same findInfo object is used by the stop dialog and by isCurrentTask.
        DownloadInfo h264_dvr_file_data = new DownloadInfo<>(-1, DeviceManager.getInstance().currentDevId, findInfo);
        Intent intent = new Intent(activity, DownLoadService.class);
        intent.putExtra("download_info", h264_dvr_file_data);
        activity.startService(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 goes to ErrorReporter with the message id and text; other results are
        // ignored.
        if (msg.arg1 < 0) {
            ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_dev_download:
                // The row opens the picker only while the range bar is disabled, i.e. before a
                // date is picked; the time text opens it at any time.
                if (!rangeBar.isEnabled()) {
                    dialog.show2();
                }
                break;
            case R.id.tv_time:
                dialog.show2();
                break;
            case R.id.ll_download:
            case R.id.tv_download:
                // Equal strings mean both ends fall in the same minute, e.g. both offsets at 0,
                // and the download is refused; an enabled bar means a date exists, so the message
                // is about equal times rather than a missing date.
                if (date == null
                        || formatTime(date, startOffset).equals(formatTime(date, endOffset))) {
                    if (rangeBar.isEnabled()) {
                        Toast.makeText(activity, FunSDK.TS("Time_Not_Equal"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, FunSDK.TS("seleceted_time_for_download"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                startDownload();
                break;
            case R.id.rl_download_result:
                new SweetAlertDialog(activity)
                        .setTitleText(FunSDK.TS("Stop_Download"))
                        .setContentText(FunSDK.TS("Stop_Download_confirm"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Progress is reset and the result row hidden before the stop
                                // request, which carries the same device id and findInfo.
                                progressBar.setProgress(0);
                                resultLayout.setVisibility(View.GONE);
                                DownloadInfo h264_dvr_file_data = new DownloadInfo<>(-1, DeviceManager.getInstance().currentDevId, findInfo);
                                Intent intent = new Intent(activity, DownLoadService.class);
                                intent.putExtra("download_info", h264_dvr_file_data);
                                intent.putExtra("download_stop", true);
                                activity.startService(intent);
                                sDialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null; onCreateView builds this fragment's view.
        return null;
    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onDownloadSuccess(String taskId, String fileName) {
        // Events for any other task are ignored.
        if (!isCurrentTask(taskId)) return;
        progressBar.setProgress(100);
        Toast.makeText(activity, FunSDK.TS("Done"), Toast.LENGTH_SHORT).show();
        // The name gets an "n-" prefix with the device id and is dispatched as TYPE_VIDEO.
        String newFileName = AppUtils.buildFindFileName("n-" +
                DeviceManager.getInstance().currentDevId, findInfo);

        MessageDispatcher.getInstance().dispatch(MessageDispatcher.TYPE_VIDEO, newFileName);
        resultLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadCancel(String taskId) {
        if (!isCurrentTask(taskId)) return;
        resultLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadPaused(String taskId) {
        if (!isCurrentTask(taskId)) return;
        progressBar.setProgress(0);
        checkedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
    }

    @Override
    public void onDownloadProgress(String taskId, String fileName, double percentage) {
        if (!isCurrentTask(taskId)) return;
        // A negative percentage is handled as a cancel.
        if (percentage < 0.0D) {
            onDownloadCancel(taskId);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            checkedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
            // The fraction is dropped, e.g. 42.7 shows as 42.
            progressBar.setProgress((int) percentage);
        }
    }

    public boolean isCurrentTask(String taskId) {
        // The task id is the device id, "_" and findInfo.toString(); each startDownload refills
        // findInfo, so events for an earlier window no longer match.
        String param = DeviceManager.getInstance().currentDevId + "_" + findInfo.toString();
        return param.equals(taskId);
    }
}
