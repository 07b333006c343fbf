package app.playback;

import android.content.Context;

import com.lib.MsgContent;

/**
 * The remote playback screen as its timeline presenter drives it: windows and channels, the
 * time ruler, loading, audio, recording, snapshots and the file list.
 */
public interface PlaybackController {
    Context getContext();

    int getWindowIndex();

    void selectWindow(int windowIndex);

    void setWindowCount(int channelIndex);

    void setWindowLayout(int left, int right);

    boolean isChannelEnabled(int channelIndex);

    void setChannelEnabled(int channelIndex, boolean enabled);

    void setChannelOrder(int[] dateParts, int channelOrder);

    void setStreamType(int channelIndex);

    void setColorLevel(int windowIndex, int channelIndex, int state);

    void setSpeed(int channelIndex);

    void seekTo(long time);

    void showLoading();

    void hideLoading();

    void hideControls();

    void onDeviceStatus(boolean isLoading, String msg);

    void showToast(String text);

    void enableAudio();

    void disableAudio();

    /** Play info of the selected window: date parts and time parts. */
    void onFileListResult(String[] fileTimeList, String[] timeList, MsgContent content);

    void playPreviousFile();

    void pausePlayback();

    void stopPlayback();

    void capturePicture();

    void startRecording();

    void stopRecording();

    void takeSnapshot();

    void openCalendar();

    void releaseResources();

    void refreshFileList();

    void showFishEyeOnMaximize();
}
