/*
 * Finds recorded files for several channels in turn, or for one channel, and maps a playback time
 * to an index in the loaded file list. startSearch creates one RecordMapDecoder per PlayInfo, then
 * searchChannel runs them one at a time: each decoder's result or error callback forwards to the
 * caller's listener and starts the next index. loadFiles copies one decoder's files into fileList,
 * which findFileIndex and containsTime then scan. currentFile caches the last match.
 * searchSingleChannel and searchByFileTypes use searchers[0], so startSearch must have created the
 * decoders first.
 */
package app.devices;

import android.app.Activity;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.entity.PlayInfo;
import ui.dialog.LoadingDialog;

import app.device2.DeviceManager;
import playback.FileSearcher.SearchListener;
import playback.RecordMapDecoder;
import util.ResUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordFileSearch {

    /**
     * Year, month and day from startSearch. searchChannel copies them over the date it first
     * derives from the current time.
     */
    public int[] date;
    public Activity activity;
    public List<H264_DVR_FILE_DATA> fileList;         // 文件列表
    public List<PlayInfo> playInfos;
    public RecordMapDecoder[] searchers;
    public boolean searching = false;
    public SearchListener callback;
    /**
     * Set by the single-channel searches to the device they queried.
     */
    public String devId;

    public RecordFileSearch(Activity activity, List<PlayInfo> playInfos, SearchListener callback) {
        super();
        this.activity = activity;
        this.playInfos = playInfos;
        this.fileList = new ArrayList<>();
        this.callback = callback;
    }


    /**
     * 加载addBtnIndex索引对应的文件列表
     */
    public void loadFiles(int addBtnIndex) {
        try {
            // An index beyond the decoders is ignored. Any exception, including searchers still
            // being null before startSearch, is caught and printed.
            if (addBtnIndex < searchers.length && fileList != null) {
                fileList.clear();
                fileList.addAll(searchers[addBtnIndex].getFiles());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置检索时间，和通道
     */
    public final void setTimeRange(H264_DVR_FINDINFO video, Date calendar, int curSel, int autoSetEndTime) {

        // 时间从yyyy-MM-dd来检索
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(calendar);

        // 开始时间$day
        video.st_2_startTime.st_0_dwYear = calendar2.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to store January as 1.
        video.st_2_startTime.st_1_dwMonth = calendar2.get(Calendar.MONTH) + 1;
        video.st_2_startTime.st_2_dwDay = calendar2.get(Calendar.DAY_OF_MONTH);
        video.st_2_startTime.st_3_dwHour = 0;
        video.st_2_startTime.st_4_dwMinute = 0;
        video.st_2_startTime.st_5_dwSecond = 0;

        // 结束时间$day
        video.st_3_endTime.st_0_dwYear = calendar2.get(Calendar.YEAR);
        video.st_3_endTime.st_1_dwMonth = calendar2.get(Calendar.MONTH) + 1;
        video.st_3_endTime.st_2_dwDay = calendar2.get(Calendar.DAY_OF_MONTH);
        if (autoSetEndTime == 0) {
            video.st_3_endTime.st_3_dwHour = 23;
            video.st_3_endTime.st_4_dwMinute = 59;
            video.st_3_endTime.st_5_dwSecond = 59;
        } else {
            video.st_3_endTime.st_3_dwHour = calendar2.get(Calendar.HOUR_OF_DAY);
            video.st_3_endTime.st_4_dwMinute = calendar2.get(Calendar.MINUTE);
            video.st_3_endTime.st_5_dwSecond = calendar2.get(Calendar.SECOND);
        }
        video.st_0_nChannelN0 = curSel;

    }

    /**
     * The last file matched by findFileIndex. Its seekPosition records its index in fileList so
     * that a repeat lookup can skip the scan.
     */
    public H264_DVR_FILE_DATA currentFile;

    /**
     * 通过上一个文件和时间，找出当前文件
     */
    public int findFileIndex(long wPointSec) {
        // Fast path: if the cached file still contains the time and its index is still inside the
        // list, that index is reused.
        if (currentFile != null && currentFile.isContain(wPointSec) && fileList != null && currentFile.seekPosition < fileList.size())
            return currentFile.seekPosition;
        // p keeps the first non-zero contrast result. A later file whose result times p equals -1
        // (opposite signs of ±1) marks where the scan crossed the time, and that file is chosen
        // only if it contains the time.
        int p = 0;
        int j = 0;
        for (H264_DVR_FILE_DATA it : fileList) {
            if (it == null) {
                continue;
            }
            if (it.contrast(wPointSec) == 0) {
                currentFile = it;
                currentFile.seekPosition = j;
                break;
            } else if (p == 0) {
                p = it.contrast(wPointSec);
            } else if (p != 0 && it.contrast(wPointSec) * p == -1) {
                if (it.isContain(wPointSec)) {
                    currentFile = it;
                    currentFile.seekPosition = j;
                    break;
                }
            }
            j++;
        }

        // If no file matched, the previous match's index is returned, or 0 if there was none. An
        // empty list also ends here.
        if (j >= fileList.size()) {
            if (currentFile != null)
                return currentFile.seekPosition;
            j = 0;
        }
        return j;
    }

    public int findFileIndexByTime(String[] playTime) {
        // Only the first two characters of the third element are passed on to parseTime.
        long wTime = ResUtils.parseTime(playTime[0], playTime[1], playTime[2].substring(0, 2));
        return findFileIndex(wTime);
    }

    /**
     * Uses the same sign-change scan as findFileIndex. It returns true at the crossing point
     * without checking isContain, and it changes no state.
     */
    public boolean containsTime(long wTime) {
        int p = 0;
        for (H264_DVR_FILE_DATA it : fileList) {
            if (it == null) {
                continue;
            }
            if (it.contrast(wTime) == 0) {
                return true;
            } else if (p == 0) {
                p = it.contrast(wTime);
            } else if (p != 0 && it.contrast(wTime) * p == -1) {
                return true;
            }
        }

        return false;
    }

    public void startSearch(int[] date, List<PlayInfo> playInfos) {

        this.date = date;
        // Searches run over the PlayInfo list given to the constructor. With no entries, nothing
        // is created and no search starts.
        if (this.playInfos == null || this.playInfos.size() <= 0) {
            return;
        }

        // One decoder per channel, started at index 0. Each later index is started by the previous
        // callback.
        searchers = new RecordMapDecoder[this.playInfos.size()];

        for (int i = 0; i < this.playInfos.size(); i++) {
            searchers[i] = new RecordMapDecoder();
        }

        searchChannel(0);
    }

    public final void searchChannel(final int index) {

        searchers[index].setAscending(true);
        searchers[index].setListener(new SearchListener() {

            @Override
            public void onSearchResult(Object datas, int channelCount) {
                if (callback != null) {
                    callback.onSearchResult(datas, channelCount);
                }

                // The next channel starts only after this one reports, so the searches never
                // overlap.
                if (index < searchers.length - 1) {
                    searchChannel(index + 1);
                }
            }

            @Override
            public void onSearchError(Message msg, MsgContent ex) {
                if (callback != null) {
                    callback.onSearchError(msg, ex);
                }

                // An error also advances the chain, so one failing channel does not stop the rest.
                if (index < searchers.length - 1) {
                    searchChannel(index + 1);
                }
            }
        });

        H264_DVR_FINDINFO video = new H264_DVR_FINDINFO();
        video.st_1_nFileType = 0x04001000;
        video.st_6_StreamType = 0;
        // The time range is first built from now with a full-day end. The next three lines then
        // replace only the date, which leaves 00:00:00 to 23:59:59 on the requested day. The index
        // is passed as seq.
        setTimeRange(video, Calendar.getInstance().getTime(), playInfos.get(index).getChannel(), 0);

        video.st_2_startTime.st_0_dwYear = video.st_3_endTime.st_0_dwYear = date[0];
        video.st_2_startTime.st_1_dwMonth = video.st_3_endTime.st_1_dwMonth = date[1];
        video.st_2_startTime.st_2_dwDay = video.st_3_endTime.st_2_dwDay = date[2];

        searchers[index].startSearchWithType(playInfos.get(index).getDevId(), video, index);
    }

    /**
     * 单通道回放
     */
    public void searchSingleChannel(String devSn, Date calendar, int curSel, int streamType) {

        this.devId = devSn;
        LoadingDialog.getInstance(activity).show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO video = new H264_DVR_FINDINFO();
        video.st_1_nFileType = 0x04001000;
        video.st_6_StreamType = streamType;
        setTimeRange(video, calendar, DeviceManager.getInstance().currentChannel, curSel);
        searchers[0].startSearch(devSn, video);
    }

    /**
     * Builds the same query as searchSingleChannel, with the same fixed file type.
     */
    public void searchByFileTypes(String devSn, Date calendar, int curSel, int streamType, int... flags) {

        this.devId = devSn;
        LoadingDialog.getInstance(activity).show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO video = new H264_DVR_FINDINFO();
        for (int tmp : flags) {
        }
        video.st_1_nFileType = 0x04001000;
        video.st_6_StreamType = streamType;
        setTimeRange(video, calendar, DeviceManager.getInstance().currentChannel, curSel);
        searchers[0].startSearch(devSn, video);
    }

    public void onSearchStateChanged(boolean searching) {

    }
}
