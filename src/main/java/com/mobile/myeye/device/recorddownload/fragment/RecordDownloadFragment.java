/*
 * Base for record download fragments: holds the owning RecordDownloadActivity, an
 * H264_DVR_FINDINFO search, a file list and a FunSDK registration. Subclasses fill the search
 * window through setSearchParams and react to download events through four abstract callbacks
 * keyed by task id. The registration is released in onDestroy.
 */
package com.mobile.myeye.device.recorddownload.fragment;

import android.app.Activity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.device.recorddownload.view.RecordDownloadActivity;
import com.mobile.myeye.fragment.BaseFragment;

import app.device2.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordDownloadFragment extends BaseFragment implements IFunSDKResult {
    public static final String TAG2 = RecordDownloadFragment.class.getName();

    public RecordDownloadActivity activity;
    public H264_DVR_FINDINFO findInfo;
    public List<H264_DVR_FILE_DATA> fileList;
    public int userId = -1;

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        // The host must be a RecordDownloadActivity, otherwise this cast throws
        // ClassCastException.
        activity = (RecordDownloadActivity) paramActivity;
        // findInfo and fileList are replaced on each attach, so an earlier search is not kept.
        findInfo = new H264_DVR_FINDINFO();
        fileList = new ArrayList<>();
        // Registers with FunSDK at most once, until onDestroy releases it.
        if (userId == -1) userId = FunSDK.RegUser(this);
    }

    @Override
    public void onDestroy() {
        if (userId != -1) {
            FunSDK.UnRegUser(userId);
            userId = -1;
        }
        super.onDestroy();
    }

    public void setSearchParams(int startYear, int startMonth, int startDay,
                                int startHour, int startMinute, int startSecond,
                                int endYear, int endMonth, int endDay,
                                int endHour, int endMinute, int endSecond) {
        // Channel is read from DeviceManager when this runs, and file type is set to 0.
        findInfo.st_0_nChannelN0 = DeviceManager.getInstance().currentChannel;
        findInfo.st_1_nFileType = 0;
        // Months are expected as 1 to 12, as RecordDownloadDateFragment passes them.
        findInfo.st_2_startTime.st_0_dwYear = startYear;
        findInfo.st_2_startTime.st_1_dwMonth = startMonth;
        findInfo.st_2_startTime.st_2_dwDay = startDay;
        findInfo.st_2_startTime.st_3_dwHour = startHour;
        findInfo.st_2_startTime.st_4_dwMinute = startMinute;
        findInfo.st_2_startTime.st_5_dwSecond = startSecond;
        findInfo.st_3_endTime.st_0_dwYear = endYear;
        findInfo.st_3_endTime.st_1_dwMonth = endMonth;
        findInfo.st_3_endTime.st_2_dwDay = endDay;
        findInfo.st_3_endTime.st_3_dwHour = endHour;
        findInfo.st_3_endTime.st_4_dwMinute = endMinute;
        findInfo.st_3_endTime.st_5_dwSecond = endSecond;
    }

    /**
     * taskId names the download the event belongs to; subclasses compare it with their own task
     * before acting.
     */
    public abstract void onDownloadSuccess(String taskId, String fileName);

    public abstract void onDownloadCancel(String taskId);

    public abstract void onDownloadPaused(String taskId);

    public abstract void onDownloadProgress(String taskId, String fileName, double percentage);

}
