/*
 * Handles FunSDK messages for a recording player built on the fish-eye player, and leaves search,
 * seek, speed and bitmap parsing to subclasses. The constructor stores the PlaybackState and runs
 * init, which registers for callbacks and starts playDevice. OnFunSDKResult reacts to start-play
 * replies, play-info strings, message 5509 and search replies. It then always passes the message
 * on to the base class. A search reply's bitmap is grouped into rows for the listener and also run
 * byte by byte through the state's RecordMapDecoder, whose results decide whether the rows or null
 * are delivered.
 */
package playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;

import app.device2.DeviceManager;
import app.fisheye.player.FishEyePlayerBase;
import listener.OnPlaybackTimeListener;
import player.PlayerInfo;
import ui.ErrorReporter;

public abstract class RecordPlayerBase<T extends PlaybackState<RecordMapDecoder>> extends FishEyePlayerBase<PlaybackState<RecordMapDecoder>> {
    public int channel;
    public FileSearcher.SearchListener searchListener;
    public PlayInfoListener playInfoListener;
    public boolean recordMode;
    public OnPlaybackTimeListener timeListener;
    /**
     * Reset on each search reply and set once any bitmap byte decodes to a slot.
     */
    public boolean indexMatched = false;
    public int streamType = 0;
    public boolean autoStart = true;
    public String dateText=null;

    /**
     * deviceInfo must be set before init, which reads its channel and device id; subclass fields
     * are not yet assigned while init runs.
     */
    public RecordPlayerBase(Context context, int channel, ViewGroup container, T state) {
        super(context, channel, container);
        this.deviceInfo = state;
        init();
    }

    public boolean isRecordMode() {
        return recordMode;
    }

    public interface PlayInfoListener {
        void onPlayInfo(String[] date, String[] time, MsgContent msgContent);
    }

    /**
     * Acts on window 0's channel data whatever channel is passed, and returns false when that
     * window has none.
     */
    public boolean enableSound(int channel) {
        PlayerInfo player = (PlayerInfo) wndCtrl.getChnData(0);
        if (player == null) return false;
        player.soundEnabled = true;
        FunSDK.MediaSetSound(player.playHandle, 100, 0);
        notifyStateChanged(0, 9);
        return true;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setPlayInfoListener(PlayInfoListener listener) {
        this.playInfoListener = listener;
    }

    /**
     * Also set on the indexer, so its file-list replies and the bitmap replies here reach the same
     * listener.
     */
    public void setSearchListener(FileSearcher.SearchListener listener) {
        this.searchListener = listener;
        deviceInfo.indexer.setListener(listener);
    }

    public void setEventListener(OnPlaybackTimeListener playEvent) {
        this.timeListener = playEvent;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5501:
            case 5511:
                System.out.println("EUIMSG.START_PLAY: id= " + msg.what + " result:" + msg.arg1+"pause:"+deviceInfo.pauseState);
                // A negative result with playHandle 0 is not reported and falls through to the
                // pause check.
                if (msg.arg1 < 0 && deviceInfo.playHandle != 0) {
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
                    stopStream(0);
                } else if (deviceInfo.pauseState == 1) {
                    FunSDK.MediaPause(deviceInfo.playHandle, 0, 0);
                    deviceInfo.pauseState = 0;
                    wndCtrl.setState(0, 0);
                }
                break;
            case 5509:
                if (timeListener != null) {
                    timeListener.onPlayComplete();
                }
                break;
            case 5508:
                // Expects a string of the form year-month-day hour:minute:second; its split parts
                // are forwarded only when window 0's status is 0.
                String[] tmp1 = msgContent.str.split(" ");
                System.out.println("remote, on play info  = " + msgContent.str);
                if (tmp1 != null && tmp1.length >= 2) {
                    if (getStatus(0) == 0) {
                        String date[] = tmp1[0].split("-");
                        String time[] = tmp1[1].split(":");
                        if (playInfoListener != null) {
                            playInfoListener.onPlayInfo(date, time, msgContent);
                        }
                    }
                }
                break;
            case 5102:
            case 5131:
            case 6200:
                indexMatched = false;
                if (msg.arg1 < 0) {
                    // 查询失败
                    if (searchListener != null) {
                        searchListener.onSearchError(msg, msgContent);
                    }
                } else {
                    // 查询成功
                    byte[] bytes = parseSearchResult(msg.arg2, msgContent.pData, 1);
                    if (bytes != null) {
                        // Groups the record bitmap into rows of five bytes
                        char[][] day = new char[144][];
                        int k = 0;
                        for (int j = 0; j + 4 < bytes.length && k < day.length; j += 5) {
                            day[k++] = new char[]{(char) bytes[j], (char) bytes[j + 1], (char) bytes[j + 2], (char) bytes[j + 3], (char) bytes[j + 4]};
                        }
                        // decodeIndex returns a slot for any non-zero byte and also records both
                        // slots' flags in DeviceManager.channelStates, so an all-zero bitmap is
                        // reported as null just like a missing one.
                        for (int i = 0; i < bytes.length; i++) {
                            int res = deviceInfo.indexer.decodeIndex(i, bytes[i]);
                            if (!indexMatched) {
                                indexMatched = res >= 0;
                            }
                        }
                        if (searchListener != null) {
                            searchListener.onSearchResult(indexMatched ? day : null, msgContent.seq);
                        }
                    } else {
                        if (searchListener != null) {
                            searchListener.onSearchResult(null, msgContent.seq);
                        }
                    }
                }
                break;
        }
        // Every message, handled here or not, continues to FishEyePlayerBase.
        return super.OnFunSDKResult(msg, msgContent);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Falls back to DeviceManager's current device id when the state has none, before playDevice
     * needs it.
     */
    public final void init() {
        deviceInfo.userHandle = FunSDK.RegUser(this);
        this.channel = deviceInfo.channel;
        if (deviceInfo.deviceId == null) {
            deviceInfo.deviceId = DeviceManager.getInstance().currentDevId;
        }
        playDevice(deviceInfo.channel, deviceInfo);
    }

    /**
     * Does nothing when the cache yields no frame for the JSON.
     */
    public void applyFishEyeParams(String fishParamsJson) {
        SDK_FishEyeFrame sdkFishEyeFrame = FishEyeParamsCache.getInstance().getFishFrame(fishParamsJson);
        if (sdkFishEyeFrame != null) {
            applyFrame(sdkFishEyeFrame);
        }
    }

    /**
     * Sound is muted and state 10 announced before the base class stops the stream.
     */
    @Override
    public void stopStream(int channel) {
        disableSound(channel);
        super.stopStream(channel);
    }

    public String getDeviceName() {
        return deviceInfo.deviceId;
    }

    public abstract int searchByDate(int[] day, int seq);

    public abstract int seekToTime(int secondOfDay, int seekTime);

    public abstract void setPlaySpeed(int playSpeed);

    public abstract byte[] parseSearchResult(int seq, byte[] data, int maxChannel);

    public boolean disableSound(int channel) {
        PlayerInfo player = (PlayerInfo) wndCtrl.getChnData(0);
        if (player == null) return false;
        player.soundEnabled = false;
        FunSDK.MediaSetSound(player.playHandle, 0, 0);
        notifyStateChanged(0, 10);
        return true;
    }

    public void replayChannel() {
        super.stopPlayback(channel);
    }

    /**
     * Returns the playback handle, not the userHandle registered in init.
     */
    @Override
    public int getDeviceHandle() {
        return this.deviceInfo.playHandle;
    }

    public String getDateText() {
        return dateText;
    }

    public int getPlayStatus() {
        return deviceInfo.status;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
