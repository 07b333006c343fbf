package app.playback;

import android.content.Context;

import com.lib.MsgContent;

/**
 * The remote playback screen as its timeline presenter drives it: windows and channels, the
 * time ruler, loading, the record timer, the date picker, the device list and the file list.
 */
public interface PlaybackController {
    Context getContext();

    int getScreenWidth();

    void setTimelineInterval(int intervalMinutes);

    void switchToMainStream(int seq);

    void seekSelectedPlayer(int secondOfDay, int seekTime);

    boolean isSubStreamAutoStart(int seq);

    void onWindowSelectChanged(int windowIndex, boolean selected);

    void searchByDate(int[] date, int seq);

    void loadFileList(int windowIndex);

    void onPlayStateChanged(int windowIndex, int channelIndex, int state);

    void seekSearchedPlayer(int seq);

    void scrollTimelineTo(long time);

    void updateRecordTimer();

    void clearRecordTimer();

    void hideControls();

    void setLoading(boolean isLoading, String msg);

    void stopDevicePlayers(String devId);

    void onTimelineScrollFinished();

    void cancelDatePicker();

    /** Play info of the selected window: date parts and time parts. */
    void onFileListResult(String[] fileTimeList, String[] timeList, MsgContent content);

    void onTimelineScrolling();

    void togglePause();

    void seekToTimeline();

    void togglePauseAll();

    void showDeviceList();

    void updatePlayButtonAndFishEye();

    void applyPickedDate();

    void refreshTimeline();

    void onTimelineScrollStarted();

    void showThumb();

    void showFishEyeOnMaximize();
}
