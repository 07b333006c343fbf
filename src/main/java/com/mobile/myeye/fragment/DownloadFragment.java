package com.mobile.myeye.fragment;

import android.app.Activity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.setting.DevDownloadActivity;

import app.device2.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for downloading record files from a device.
 * Subclasses fill the search range with {@link #setFindTimeRange} and receive the download callbacks.
 */
public abstract class DownloadFragment extends BaseFragment implements IFunSDKResult {

    public static final String TAG3 = DownloadFragment.class.getName();


    public DevDownloadActivity activity;
    public H264_DVR_FINDINFO findInfo;
    /**
     * -1 means not yet registered with FunSDK. Because of the check in onAttach, a re-attached
     * fragment keeps its first registration id.
     */
    public int loginId = -1;
    public List<H264_DVR_FILE_DATA> fileList;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a DevDownloadActivity, or this cast throws ClassCastException.
        this.activity = (DevDownloadActivity) activity;

        // The search criteria and file list are created again on every attach, so values set
        // before a re-attach are lost.
        findInfo = new H264_DVR_FINDINFO();
        fileList = new ArrayList<>();


        if (this.loginId == -1)
            this.loginId = FunSDK.RegUser(this);

    }

    @Override
    public void onDestroy() {
        if (this.loginId != -1) {
            FunSDK.UnRegUser(this.loginId);
            this.loginId = -1;
        }
        super.onDestroy();
    }

    /**
     *
     * @param st_year , set Start year range.eg. 2019
     * @param st_month , set Start month range.eg. 1 / 12
     * @param st_day , set Start day range. eg. 1 / 31
     * @param st_hour , set Start HOUR range.eg. 0 / 23
     * @param st_minute ,
     * @param st_second
     * @param ed_year  ,set End Year range 
     * @param ed_month
     * @param e_day
     * @param ed_hour
     * @param ed_minute
     * @param ed_second
     */
    public void setFindTimeRange(int st_year, int st_month, int st_day, int st_hour, int st_minute, int st_second, int ed_year, int ed_month, int e_day, int ed_hour, int ed_minute, int ed_second) {

        // onAttach must have run first, or findInfo is null. The channel is read from
        // DeviceManager when this is called, not when attached. Neither range end is validated.
        findInfo.st_0_nChannelN0 = DeviceManager.getInstance().currentChannel;
        findInfo.st_1_nFileType = 0;
        findInfo.st_2_startTime.st_0_dwYear = st_year;
        findInfo.st_2_startTime.st_1_dwMonth = st_month;

        findInfo.st_2_startTime.st_2_dwDay = st_day;
        findInfo.st_2_startTime.st_3_dwHour = st_hour;

        findInfo.st_2_startTime.st_4_dwMinute = st_minute;
        findInfo.st_2_startTime.st_5_dwSecond = st_second;

        findInfo.st_3_endTime.st_0_dwYear = ed_year;
        findInfo.st_3_endTime.st_1_dwMonth = ed_month;
        findInfo.st_3_endTime.st_2_dwDay = e_day;

        findInfo.st_3_endTime.st_3_dwHour = ed_hour;
        findInfo.st_3_endTime.st_4_dwMinute = ed_minute;
        findInfo.st_3_endTime.st_5_dwSecond = ed_second;

    }


    public abstract void onFileRangeSelected(String startTime, String endTime);

    public abstract void onFileDownloaded(String file_path_to_save);

    public abstract void onDownloadError(String fileName);

    public abstract void onDownloadProgress(String fileName, String type, double progress);


}
