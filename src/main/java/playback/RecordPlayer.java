/*
 * Plays a device channel's recordings by time and searches which parts of a day hold recordings.
 * The search methods write the chosen date into the shared findInfo and send a whole-day
 * DevFindFileByTime request. RecordPlayerBase handles the reply and calls parseSearchResult to
 * pull out the record bitmap. seekToTime opens a by-time stream from findInfo's stored date on
 * first use and seeks within it afterwards, so a date must be in findInfo before the first seek.
 * Message 5509 also reaches playEndListener, ahead of the base class handling.
 */
package playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.mobile.myeye.view.MessageListener;
import com.ui.media.PlayVideoWnd;

import config.ByteConverter;

public class RecordPlayer extends RecordPlayerBase<PlaybackState<RecordMapDecoder>> {
    public PlayEndListener playEndListener;
    /**
     * Shared request state: the search methods overwrite its date, and seekToTime overwrites its
     * clock times and stream type, so each call builds on what the previous one left.
     */
    public H264_DVR_FINDINFO findInfo;
    public String speedText = "1x";
    /** Last speed given to setPlaySpeed: 0 normal, negative slower, positive faster. */
    public int playSpeed;

    public interface PlayEndListener {
        void onPlayEnd();
    }

    /**
     * The base constructor registers with FunSDK and calls playDevice before findInfo is assigned
     * below, so nothing reached from init may read findInfo.
     */
    public RecordPlayer(Context context, int channel, ViewGroup container,
                        H264_DVR_FINDINFO findInfo, String devName, int streamType) {
        super(context, channel, container, new PlaybackState<RecordMapDecoder>(new RecordMapDecoder(), devName, streamType));
        this.findInfo = findInfo;
    }

    @Override
    public byte[] parseSearchResult(int seq, byte[] data, int maxChannel) {
        // A null result makes the base class report onSearchResult with null.
        if (data == null) return null;
        SDK_SearchByTimeResult recordSearchResult = new SDK_SearchByTimeResult();
        ByteConverter.fillStruct(recordSearchResult, data);
        // Only the first by-time entry's record bitmap is returned; the request sets a single
        // channel bit.
        return recordSearchResult.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
    }

    @Override
    public void onPlayerError(PlayVideoWnd view, int error) {

    }

    @Override
    public void onResult(int msgId, String msg) {

    }

    /**
     * Same request as searchFilesByDate, except the caller's seq is forwarded instead of 0.
     */
    @Override
    public int searchByDate(int[] time, int seq) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0+" Time:"+time[0]+"-"+time[1]+"-"+time[2]);
        // The date goes into both ends of findInfo so a later seekToTime opens playback on this
        // day.
        findInfo.st_3_endTime.st_0_dwYear=findInfo.st_2_startTime.st_0_dwYear=time[0];
        findInfo.st_3_endTime.st_1_dwMonth=findInfo.st_2_startTime.st_1_dwMonth=time[1];
        findInfo.st_3_endTime.st_2_dwDay=findInfo.st_2_startTime.st_2_dwDay=time[2];

        SDK_SearchByTime sti=new SDK_SearchByTime();

        // Channels 0 to 31 use the low masks and 32 and up the high masks; for channel 35 the
        // channel mask is 1 << 3 = 8, and streamType is shifted to the same bit position.
        if(findInfo.st_0_nChannelN0 < 32)
            sti.st_7_nLowStreamType=streamType<<findInfo.st_0_nChannelN0;
        else
            sti.st_6_nHighStreamType=streamType<<(findInfo.st_0_nChannelN0-32);

        if(findInfo.st_0_nChannelN0 < 32)
            sti.st_1_nLowChannel = (1<<findInfo.st_0_nChannelN0);
        else
            sti.st_0_nHighChannel  = (1<<(findInfo.st_0_nChannelN0-32));

        sti.st_2_nFileType=0;

        // The window covers the whole day, 00:00:00 to 23:59:59.
        sti.st_3_stBeginTime.st_0_year=time[0];
        sti.st_3_stBeginTime.st_1_month=time[1];
        sti.st_3_stBeginTime.st_2_day=time[2];
        sti.st_3_stBeginTime.st_4_hour=0;
        sti.st_3_stBeginTime.st_5_minute=0;
        sti.st_3_stBeginTime.st_6_second=0;

        sti.st_4_stEndTime.st_0_year=time[0];
        sti.st_4_stEndTime.st_1_month=time[1];
        sti.st_4_stEndTime.st_2_day=time[2];
        sti.st_4_stEndTime.st_4_hour=23;
        sti.st_4_stEndTime.st_5_minute=59;
        sti.st_4_stEndTime.st_6_second=59;
        FunSDK.DevFindFileByTime(deviceInfo.userHandle, deviceInfo.deviceId, ByteConverter.toBytes(sti), 10000, seq);
        return 0;
    }

    /**
     * With no open stream it starts by-time playback at secondOfDay and ignores seekTime; with one
     * open it seeks to seekTime and ignores secondOfDay.
     */
    @Override
    public int seekToTime(int secondOfDay, int seekTime) {
        System.out.println("Record:SeekToTime[%d]"+ secondOfDay);
        if (deviceInfo.playHandle == 0) {
            // Splits seconds since midnight into clock time; for example 45296 gives 12, 34 and
            // 56.
            findInfo.st_2_startTime.st_3_dwHour = secondOfDay / 3600;
            findInfo.st_2_startTime.st_4_dwMinute = (secondOfDay % 3600) / 60;
            findInfo.st_2_startTime.st_5_dwSecond = (secondOfDay % 3600) % 60;
            findInfo.st_3_endTime.st_3_dwHour = 23;
            findInfo.st_3_endTime.st_4_dwMinute = 59;
            findInfo.st_3_endTime.st_5_dwSecond =59;
            findInfo.st_6_StreamType=streamType;
            // dateText is formatted from the stored start date as a four-digit year, two-digit
            // month and two-digit day joined by hyphens.
            dateText = String.format("%04d-%02d-%02d",findInfo.st_2_startTime.st_0_dwYear
                    ,findInfo.st_2_startTime.st_1_dwMonth,findInfo.st_2_startTime.st_2_dwDay);
            // The stream renders into window 0's surface; storing the handle sends later calls to
            // the seek branch.
            deviceInfo.playHandle = FunSDK.MediaNetRecordPlayByTime(deviceInfo.userHandle,
                    deviceInfo.deviceId, ByteConverter.toBytes(findInfo), wndCtrl.getSurfaceView(0), 0);
            System.out.println("zyy123------"+wndCtrl.getSurfaceView(0).hashCode());
            System.out.println("zyy123------"+wndCtrl.getSurfaceView(0).toString());
            // Volume is 100 or 0 according to soundEnabled.
            FunSDK.MediaSetSound(deviceInfo.playHandle, deviceInfo.soundEnabled ? 100 : 0, 0);
            notifyDisconnected(0);
        } else {
            FunSDK.MediaSeekToTime(deviceInfo.playHandle, 0, seekTime, 0);
        }
        return 0;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // playEndListener runs first; the base class then notifies timeListener for the same
        // message.
        if (msg.what == 5509) {
            if (playEndListener != null) {
                playEndListener.onPlayEnd();
            }
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void setPlaySpeed(int speed) {
        // Sent to the current playHandle; playSpeed is stored whatever the call returns, and
        // speedText is not updated.
        FunSDK.MediaSetPlaySpeed(deviceInfo.playHandle, speed, 0);
        this.playSpeed = speed;
    }

    public int getPlaySpeed() {
        return this.playSpeed;
    }

    public String getSpeedText() {
        return this.speedText;
    }

    /**
     * Same request as searchByDate but always sends seq 0.
     */
    public int searchFilesByDate(int[] date) {
        System.out.println("Record:SearchFile:chn="+findInfo.st_0_nChannelN0
                +" Time:"+date[0]+"-"+date[1]+"-"+date[2]);
        findInfo.st_3_endTime.st_0_dwYear=findInfo.st_2_startTime.st_0_dwYear=date[0];
        findInfo.st_3_endTime.st_1_dwMonth=findInfo.st_2_startTime.st_1_dwMonth=date[1];
        findInfo.st_3_endTime.st_2_dwDay=findInfo.st_2_startTime.st_2_dwDay=date[2];
        SDK_SearchByTime sti=new SDK_SearchByTime();
        if(findInfo.st_0_nChannelN0 < 32)
            sti.st_7_nLowStreamType=streamType<<findInfo.st_0_nChannelN0;
        else
            sti.st_6_nHighStreamType=streamType<<(findInfo.st_0_nChannelN0-32);

        if(findInfo.st_0_nChannelN0 < 32)
            sti.st_1_nLowChannel = (1<<findInfo.st_0_nChannelN0);
        else
            sti.st_0_nHighChannel  = (1<<(findInfo.st_0_nChannelN0-32));

        sti.st_2_nFileType=0;

        sti.st_3_stBeginTime.st_0_year=date[0];
        sti.st_3_stBeginTime.st_1_month=date[1];
        sti.st_3_stBeginTime.st_2_day=date[2];
        sti.st_3_stBeginTime.st_4_hour=0;
        sti.st_3_stBeginTime.st_5_minute=0;
        sti.st_3_stBeginTime.st_6_second=0;

        sti.st_4_stEndTime.st_0_year=date[0];
        sti.st_4_stEndTime.st_1_month=date[1];
        sti.st_4_stEndTime.st_2_day=date[2];
        sti.st_4_stEndTime.st_4_hour=23;
        sti.st_4_stEndTime.st_5_minute=59;
        sti.st_4_stEndTime.st_6_second=59;
        FunSDK.DevFindFileByTime(deviceInfo.userHandle, deviceInfo.deviceId, ByteConverter.toBytes(sti), 10000, 0);
        return 0;
    }

    /**
     * Each recordType value sets one bit of the file type mask; types 0 and 3 give 1 | 8 = 9, and
     * passing no types gives 0.
     */
    public int searchFilesByDateAndType(int[] date, int... recordType) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2]+"recordType  :"+recordType);
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = date[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = date[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime sti = new SDK_SearchByTime();
        if(findInfo.st_0_nChannelN0 < 32)
            sti.st_7_nLowStreamType = streamType << findInfo.st_0_nChannelN0;
        else
            sti.st_6_nHighStreamType = streamType << (findInfo.st_0_nChannelN0 - 32);
        if (findInfo.st_0_nChannelN0 < 32)
            sti.st_1_nLowChannel = (1 << findInfo.st_0_nChannelN0);
        else
            sti.st_0_nHighChannel = (1 << (findInfo.st_0_nChannelN0 - 32));
        int filetype = 0;
            for (int rt : recordType) {
                filetype |= 1 << rt;
            }
            // The mask goes into findInfo too, so later seekToTime playback is requested with the
            // same file types.
            findInfo.SetFileTypes(1, filetype);
            sti.SetFileTypes(1, filetype);
        sti.st_3_stBeginTime.st_0_year=date[0];
        sti.st_3_stBeginTime.st_1_month=date[1];
        sti.st_3_stBeginTime.st_2_day=date[2];
        sti.st_3_stBeginTime.st_4_hour=0;
        sti.st_3_stBeginTime.st_5_minute=0;
        sti.st_3_stBeginTime.st_6_second=0;
        sti.st_4_stEndTime.st_0_year=date[0];
        sti.st_4_stEndTime.st_1_month=date[1];
        sti.st_4_stEndTime.st_2_day=date[2];
        sti.st_4_stEndTime.st_4_hour=23;
        sti.st_4_stEndTime.st_5_minute=59;
        sti.st_4_stEndTime.st_6_second=59;
        FunSDK.DevFindFileByTime(deviceInfo.userHandle, deviceInfo.deviceId, ByteConverter.toBytes(sti), 10000, 0);
        return 0;
    }

    public void setSpeedText(String value) {
        this.speedText = value;
    }

    public void setPlayView(MessageListener playView) {
        this.eventListener = playView;
    }

}
