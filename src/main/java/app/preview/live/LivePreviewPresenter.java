/*
 * Runs live playback of one device channel in player window 0 of wndCtrl and reacts to FunSDK
 * results for it. The constructors put a LiveDeviceInfo into the window and record the device id,
 * channel and FunSDK user handle. startPlay opens the stream with MediaRealPlay and keeps the play
 * handle in that window's PlayerInfo, which the sound, stream type, PTZ and talk methods then
 * read. OnFunSDKResult turns open failures into window states, hints or password dialogs, and the
 * dialog answers through onResult, which retries. The PlayerController is only created by
 * setPlayerCallback, so resumePlay, stopPlay and applyPtzMode do nothing with it before that call.
 */
package app.preview.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.device.PlayerController;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import app.fisheye.player.FishEyePlayerBase;
import app.util.AppConfig;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.view.MessageListener;
import com.mobile.myeye.widget.BaseFunSDKPage;
import com.mobile.myeye.widget.MyDirection;
import com.ui.media.PlayVideoWnd;

import fisheye.FishEyeParams;
import player.PlayerInfo;

import util.DensityUtil;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class LivePreviewPresenter extends FishEyePlayerBase<PlayerInfo> {
    /**
     * Null until setPlayerCallback finds window data; every use checks for null first.
     */
    public PlayerController playerController;
    public int windowIndex = 1;
    public Context context;
    /**
     * When true, the next startDelayedPlay opens the sub stream (streamType 1) and resets the
     * flag; the static helpers below also read and write it.
     */
    public Boolean hintShown = false;
    /**
     * Current channel of DeviceManager or the constructor's channel; playChannel uses it when
     * mountReversed is false, and the base stream calls take it as their index.
     */
    public int defaultStream;
    public PlayerController.PlayerCallback playerCallback;
    public BaseFunSDKPage ptzView;
    /**
     * Only the device-and-channel constructor creates this, with PTZ disabled, so it stays null
     * after the other constructor.
     */
    public MyDirection direction;

    /**
     * Plays the device and channel that DeviceManager currently holds. deviceInfo is filled only
     * after play(), and RegUser(this) registers this presenter for FunSDK results.
     */
    public LivePreviewPresenter(Context context, int windowIndex, ViewGroup container) {
        super(context, windowIndex, container);
        this.windowIndex = windowIndex;
        this.context = context;
        this.defaultStream = DeviceManager.getInstance().currentChannel;
        play(new LiveDeviceInfo());
        deviceInfo.userHandle = FunSDK.RegUser(this);
        deviceInfo.deviceId = DeviceManager.getInstance().currentDevId;
        deviceInfo.channel = this.defaultStream;
    }

    /**
     * Same setup for an explicit device id and channel, via playDevice instead of play.
     */
    public LivePreviewPresenter(Context context, int windowIndex, String devId, int channel) {
        super(context, windowIndex);
        this.windowIndex = windowIndex;
        this.context = context;
        this.defaultStream = channel;
        playDevice(channel, new LiveDeviceInfo());
        deviceInfo.userHandle = FunSDK.RegUser(this);
        deviceInfo.deviceId = devId;
        deviceInfo.channel = channel;
        direction = new MyDirection(this.context);
        direction.setDisablePTZ(true);
    }

    /**
     * Stops the PlayerController side first, then asks the base to stop playback of defaultStream.
     */
    public void replay() {
        stopPlay();
        super.stopPlayback(defaultStream);
    }

    @Override
    public void onDataReady(Object data, boolean isFocused) {

    }

    @Override
    public void onSourceChanged(Object source, boolean isFocused) {

    }

    /**
     * Returns false while wndCtrl is null; otherwise it returns what renderFrame reports.
     */
    public boolean applyFishEye(FishEyeParams params) {
        if (wndCtrl != null) {
            return renderFrame(params);
        }
        return false;
    }
    /** The window's play button: starts the stream, or resumes it when paused. */
    @Override
    public void onViewChanged(View window, int badgeCount) {
        startPlay();
    }

    /**
     * Only error -5 is handled. The view's tag must hold the channel as an Integer, or the cast
     * fails. That channel goes in arg1 of message 0, which PlayerTimeoutHandler gets 500 ms later.
     */
    @Override
    public void onPlayerError(PlayVideoWnd view, int errorCode) {
        if (errorCode == -5){
            int channel = (int)view.getTag();
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = channel;
            messageHandler.sendMessageDelayed(message, 500);
        }

    }



    /**
     * new Handler() binds to the Looper of the thread that builds the presenter, so construction
     * has to happen on a thread that has one.
     */
    public Handler messageHandler = new PlayerTimeoutHandler();

    /**
     * The local windowIndex, found from the sender, hides the field. Case 5501 and the dialog
     * branches return 0 without calling the base; every other path ends at super.OnFunSDKResult.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgcontent) {
        int windowIndex = this.findChannel(msgcontent.sender);
        switch (message.what) {
            case 5501: {

                // This check is independent of arg1: when arg2 is -210009 and the stored flag
                // HINT_NOT_SUPPORT_MAIN is true, completeListener is told, and arg1 is still
                // handled below.
                if (message.arg2 == -210009){
                    boolean state = AppConfig.getBoolean(context,"HINT_NOT_SUPPORT_MAIN");
                    if (state){
                        if (completeListener!=null){
                            completeListener.onComplete();
                        }
                    }
                }

                // arg1 >= 0 means success. msgcontent.arg3 picks the hint: 3 shows a loading
                // message, the listed values show toasts, and any other value shows the generic
                // hint only while DeviceManager is visible. The window then gets state 0.
                if (message.arg1 >= 0) {
                    if (mountReversed&&stateListener!=null) {
                        stateListener.onPlayStop();
                    }
                    if (msgcontent.arg3 == 3) {
                        LoadingDialog.showMessage(FunSDK.TS("DSS_Video_Hint"));
                    } else if (msgcontent.arg3 == 5) {
                        Toast.makeText(context, FunSDK.TS("RPS_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 6) {
                        Toast.makeText(context, FunSDK.TS("RTS_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 7) {
                        Toast.makeText(context, FunSDK.TS("RTS_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 10) {
                        Toast.makeText(context, FunSDK.TS("XTS_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 11) {
                        Toast.makeText(context, FunSDK.TS("XTS_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 12) {
                        Toast.makeText(context, FunSDK.TS("XTC_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgcontent.arg3 == 13) {
                        Toast.makeText(context, FunSDK.TS("XTC_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (DeviceManager.getInstance().visible) {
                        Toast.makeText(context, FunSDK.TS("Video_Hint"), Toast.LENGTH_LONG).show();
                    }
                    applyState(windowIndex, 0);
                } else if (message.arg1 == -11301 || message.arg1 == -11318) {
                    PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
                    if (info == null) {
                        ErrorReporter.getInstance().report(message.what,message.arg1,msgcontent.str,false);
                        switchToSoftDecode();
                    } else {
                        if (DeviceManager.getInstance().containsChannelName(info.deviceId)) {

                           switchToSoftDecode();
                        } else {
                            stopAndSetState(windowIndex,13);
                            DeviceManager.getInstance().addChannelName(info.deviceId);
                            SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(info.deviceId);
                            MessageDialogs.showLoginPasswordDialog(LoadingDialog.getTopActivity(), devInfo, message.what, this, DeviceManager.instance.loaded, 2);
                            return 0;
                        }
                    }
                    // This break leaves the switch, so these fallbacks still reach
                    // super.OnFunSDKResult.
                    break;
                } else if (message.arg1 == -11302) {
                    PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
                    if (info != null) {
                        stopAndSetState(windowIndex,13);
                        SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(info.deviceId);
                        MessageDialogs.showLoginPasswordDialog(LoadingDialog.getTopActivity(), devInfo, message.what, this, DeviceManager.instance.loaded, 3);
                    } else {
                        ErrorReporter.getInstance().report(message.what,message.arg1,msgcontent.str,false);
                        switchToSoftDecode();
                        break;
                    }

                } else if (message.arg1 == -215131 || message.arg1 == -70128 || message.arg1 == -11303) {
                    ErrorReporter.getInstance().report(message.what,message.arg1,msgcontent.str,true);
                    applyState(windowIndex, 1);
                } else if (message.arg1 == -215121) {
                    stopAndSetState(windowIndex,14);
                } else if (message.arg1 == -10122) {
                    stopAndSetState(windowIndex,15);
                } else if (message.arg1 == -215124) {
                    // The window is stopped like the default case, but stateListener also hears
                    // onPlayStart.
                    stopAndSetState(windowIndex,13);
                    if (stateListener!=null){
                        stateListener.onPlayStart();
                    }
                } else if (message.arg1 == -70121) {
                    stopAndSetState(windowIndex,17);
                } else if (message.arg1 == -201117) {
                    // With mountReversed and a listener this acts like -215124; otherwise it stops
                    // with state 18.
                    if (mountReversed&&stateListener!=null){
                        stopAndSetState(windowIndex,13);
                        stateListener.onPlayStart();
                    }else {
                        stopAndSetState(windowIndex,18);
                    }

                } else if (message.arg1 == -11612){
                    stopAndSetState(windowIndex,19);
                } else if (message.arg1 == -70128){
                    stopAndSetState(windowIndex,20);
                } else {
                    stopAndSetState(windowIndex,13);
                }
                return 0;
            }
            case 5508: {
                // The same codes as the password branch of 5501 only close the stream here.
                if (message.arg1 == -11301 || message.arg1 == -11318) {
                    stopStream(windowIndex);
                } else {
                    // The cast to LiveDeviceInfo needs the selected window data to be one; the
                    // channel name is only set when a fisheye frame is cached for the device.
                    PlayerInfo playerInfo = (PlayerInfo) wndCtrl.getSelectedChnData();
                    if (playerInfo != null) {
                        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(playerInfo.deviceId);
                        if (frame != null) {
                            new FishEyeParams(frame);
                            wndCtrl.setChnName(0, ((LiveDeviceInfo) playerInfo).channelName);

                        }
                    }
                }
                break;
            }
            case 5517:
                PlayerInfo info = (PlayerInfo) wndCtrl.getSelectedChnData();
                if (info != null) {
                    // The thumbnail goes to storagePath/deviceId_channel.jpg; device "abc" on
                    // channel 2 gives ".../abc_2.jpg".
                    FunSDK.MediaGetThumbnail(msgcontent.sender, MyEyeApplication.storagePath + "/" + info.deviceId + "_" + info.channel + ".jpg", -1);
                }
                break;


        }
        return super.OnFunSDKResult(message, msgcontent);
    }

    /** The channel argument of MediaRealPlay for the device; mountReversed also selects it. */
    private int playChannel(String deviceId) {
        SDBDeviceInfo devInfo = null;
        if (mountReversed) {
            devInfo = DeviceManager.getInstance().selectDevice(deviceId);
        }

        return mountReversed ? mountIndex >= 0 ? mountIndex : devInfo != null ? devInfo.getChannel() != null ? devInfo.getChannel().getCanUsedChannelSize() : 0 : 0 : defaultStream;
    }

    /**
     * Runs 500 ms later on the calling thread's Looper. It does nothing without a network or
     * without window data, and it opens the stream much like startPlay, then reports defaultStream
     * as stopped.
     */
    public void startDelayedPlay() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (DensityUtil.isNetworkAvailable(context)) {
                            PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
                            if (info == null) {
                                return;
                            }
                            if (hintShown) {
                                info.streamType = 1;
                                hintShown = false;
                            }
                            info.playHandle = FunSDK.MediaRealPlay(info.userHandle, info.deviceId, playChannel(info.deviceId), info.streamType, wndCtrl.getSurfaceView(0), 0);
                            FunSDK.SetIntAttr(info.playHandle, 10012, 100);
                            info.pauseState = 0;
                            notifyStopped(defaultStream);
                        }
                    }
                }, 500);
    }

    public BaseFunSDKPage getPtzView() {
        return ptzView;
    }

    public String getDeviceId() {
        return deviceInfo.deviceId;
    }

    public MyDirection getDirection() {
        return direction;
    }

    /**
     * Only the first non-null view is kept: later calls are ignored, and passing null clears
     * nothing.
     */
    public void setPtzView(BaseFunSDKPage ptzView) {
        if (this.ptzView == null)
            this.ptzView = ptzView;
    }

    /**
     * Only results 5501 and 5508 act. The entered text goes to pathCallback when one is set;
     * otherwise playback is retried.
     */
    @Override
    public void onResult(int result, String str) {
        if (result == 5501 || result == 5508) {
            if (pathCallback != null) {
                pathCallback.onPasswordEntered(str);
            } else {
                startPlay();
            }
        }
    }

    public void setWindowView(MessageListener listener) {
        this.eventListener = listener;
    }

    /**
     * Reads the flag kept by the sound methods, not the SDK; false when no window is selected.
     */
    public boolean isAudioOn() {
        PlayerInfo playInfo = (PlayerInfo) wndCtrl.getSelectedChnData();
        if (playInfo != null) {
            return playInfo.soundEnabled;
        } else {
            return false;
        }
    }

    /**
     * On connectType 1, a positive st_23_status[0] limits the open windows. With a limit of 4 and
     * 4 windows open, window defaultStream gets state 6 and nothing opens. A zero or negative
     * value means no limit.
     */
    public void startPlay() {
        int maxCount;
        if (DeviceManager.getInstance().getCurrentDeviceInfo().connectType == 1) {
            maxCount = DeviceManager.getInstance().getCurrentDeviceInfo().deviceInfo.st_23_status[0];
            if (maxCount > 0) {
                if (wndCtrl.getOpenWndList().size() >= maxCount) {
                    wndCtrl.setState(defaultStream, 6);
                    return;
                }
            }
        }

        PlayerInfo windowPlayerInfo = (PlayerInfo) wndCtrl.getChnData(0);
        if (windowPlayerInfo == null) {
            return;
        }
        // A handle already exists, so the window is paused or resumed instead of opened a second
        // time.
        if (windowPlayerInfo.playHandle != 0) {
            togglePause(0);
        } else {
            if (windowPlayerInfo.deviceId == null) {
                return;
            }
            // The cached fisheye frame is applied before opening, so the stream renders with it
            // from the start.
            SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(windowPlayerInfo.deviceId);
            if (frame != null) {
                applyFrame(frame);
            }
            windowPlayerInfo.playHandle = FunSDK.MediaRealPlay(windowPlayerInfo.userHandle, windowPlayerInfo.deviceId, playChannel(windowPlayerInfo.deviceId),
                    windowPlayerInfo.streamType, wndCtrl.getSurfaceView(0), 0);

            FunSDK.SetIntAttr(windowPlayerInfo.playHandle, 10012, 100);
            windowPlayerInfo.pauseState = 0;
            // This calls the base version on purpose, because the override below calls startPlay
            // again and would loop.
            super.notifyDisconnected(defaultStream);
        }
    }

    /**
     * Resets PTZ before setting the new mode; nothing happens without a controller.
     */
    public void applyPtzMode(boolean loop, int clickTime) {
        if (playerController != null) {
            playerController.resetPtz();
            playerController.setPtzMode(loop, clickTime);
            notifyStateChanged();
        }
    }

    // Falls back to software decoding when the device cannot hardware-decode the stream.
    private class PlayerTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(contextOf(LivePreviewPresenter.this), "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            LivePreviewPresenter.this.stopStream(msg.arg1);
            wndCtrl.clearWindow(msg.arg1);
            wndCtrl.setupWindow(msg.arg1, LivePreviewPresenter.this, 0);
            LivePreviewPresenter.this.notifyStopped(msg.arg1);
        }
    }


    /**
     * Stops the controller side, then closes the stream of defaultStream.
     */
    public void switchToSoftDecode() {
        stopPlay();
        stopStream(defaultStream);
    }

    @Override
    public void attachView(ViewGroup container) {
        super.attachView(container);
    }


    /**
     * Marks sound on for window 0, then starts the controller with true after 500 ms.
     */
    public void resumePlay() {
        PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
        if (info != null) {
            info.soundEnabled = true;
        }
        if (playerController != null) {
            playerController.startDelayed(true, 500);
            notifyStateChanged();
        }
    }

    /**
     * Unlike resumePlay, this works on the selected window. The callback is told even when there
     * is no controller.
     */
    public void stopPlay() {
        PlayerInfo info = (PlayerInfo) wndCtrl.getSelectedChnData();
        if (info != null) {
            info.soundEnabled = false;
        }
        if (playerController != null) {
            playerController.stopPlayer();
            playerController.releasePlayer();
        }
        notifyStateChanged();
    }

    /**
     * final, and it only reports audio state changes.
     */
    public final void notifyStateChanged() {
        if (playerCallback != null) {
            playerCallback.onAudioStateChanged();
        }
    }

    /**
     * The override turns the argument into window 0's stream type before starting. Example:
     * notifyDisconnected(1) sets streamType 1, then startPlay opens the sub stream, or only
     * toggles pause when a handle exists.
     */
    @Override
    public void notifyDisconnected(int stream) {
        PlayerInfo windowPlayerInfo = (PlayerInfo) wndCtrl.getChnData(0);
        if (windowPlayerInfo == null) {
            return;
        }
        windowPlayerInfo.streamType = stream;
        startPlay();
    }

    /**
     * Volume 0 on the selected window; soundEnabled is kept in step so that isAudioOn agrees.
     */
    public void muteSound() {
        PlayerInfo playerInfo = (PlayerInfo) wndCtrl.getSelectedChnData();
        if (playerInfo != null) {
            playerInfo.soundEnabled = false;
            FunSDK.MediaSetSound(playerInfo.playHandle, 0, 0);
        }
    }

    /**
     * Same as muteSound, with volume 100.
     */
    public void enableSound() {
        PlayerInfo playerInfo = (PlayerInfo) wndCtrl.getSelectedChnData();
        if (playerInfo != null) {
            playerInfo.soundEnabled = true;
            FunSDK.MediaSetSound(playerInfo.playHandle, 100, 0);
        }

    }

    /**
     * Negative modes and a window without data are ignored. The channel is the argument under
     * mountReversed and the window's own channel otherwise; enable becomes 1 or 0, and the fixed
     * argument 5 goes with it.
     */
    public void controlPtz(int ptzMode, boolean enable, int channel) {
        PlayerInfo windowPlayerInfo = (PlayerInfo) wndCtrl.getChnData(0);
        if (windowPlayerInfo == null) {
            return;
        } else if (ptzMode < 0) {
            return;
        }
        if (ptzMode != 2 && ptzMode != 3) {
            int channelId = mountReversed ? channel : windowPlayerInfo.channel;
            FunSDK.DevPTZControl(windowPlayerInfo.userHandle, windowPlayerInfo.deviceId, channelId, ptzMode, enable ? 1 : 0, 5, 0);
        } else {
            int channelId = mountReversed ? channel : windowPlayerInfo.channel;
            FunSDK.DevPTZControl(windowPlayerInfo.userHandle, windowPlayerInfo.deviceId, channelId, ptzMode, enable ? 1 : 0, 5, 0);
        }
    }

    /**
     * The callback is stored even with no window data, but the controller is only built, for
     * window 0's device, when data exists.
     */
    public void setPlayerCallback(PlayerController.PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        PlayerInfo windowPlayerInfo = (PlayerInfo) wndCtrl.getChnData(0);
        if (windowPlayerInfo == null) {
            return;
        }
        playerController = new PlayerController(windowPlayerInfo.deviceId, playerCallback);
    }

    /**
     * Toggles pause through the base on defaultStream, whereas startPlay toggles window 0.
     */
    public void startStream() {
        super.togglePause(defaultStream);
    }


    /**
     * 0 main stream, 1 sub stream (see PlayerInfo.streamType); 0 while the window has no player.
     */
    public int getStreamType(int ch) {
        PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
        return info != null ? info.streamType : 0;
    }

    /**
     * Switches between main (0) and sub (1) stream. A stream that is open is closed and opened
     * again with the new type; one not yet open (or paused) is started with it.
     */
    public void setStreamType(int streamType) {
        PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
        if (info == null) {
            return;
        }
        // On an open stream a different type closes it first; the same type on an unpaused open
        // stream changes nothing.
        if (info.playHandle != 0 && info.streamType != streamType) {
            stopStream(defaultStream);
        }
        // With no handle the stream is opened with the new type; when paused, the type is stored
        // and startPlay resumes it.
        if (info.playHandle == 0 || info.pauseState == 1) {
            notifyDisconnected(streamType);
        }
    }

    /** Handle of the running talk to this window's device, 0 when none runs. */
    public int talkHandle;

    /**
     * Push-to-talk to this window's device: broadcast to the given channel (-1 the whole device),
     * otherwise the device intercom. A talk that is still running is ended first.
     */
    public void startTalk(boolean broadcast, int channel) {
        PlayerInfo info = (PlayerInfo) wndCtrl.getChnData(0);
        if (info == null) {
            return;
        }
        stopTalk();
        // The previous talk is ended first, so only one handle is ever held.
        talkHandle = FunSDK.DevStartTalk(info.userHandle, info.deviceId, channel, broadcast ? 1 : 0, 0);
    }

    /**
     * Zeroing the handle lets repeated calls, such as closeTalk, skip DevStopTalk.
     */
    public void stopTalk() {
        if (talkHandle != 0) {
            FunSDK.DevStopTalk(talkHandle);
            talkHandle = 0;
        }
    }

    /** Same as stopTalk; called when the talk panel closes or the window loses its sound. */
    public void closeTalk() {
        stopTalk();
    }

    public static Context contextOf(LivePreviewPresenter presenter) {
        return presenter.context;
    }

    public static Boolean getHintShown(LivePreviewPresenter presenter) {
        return presenter.hintShown;
    }

    /**
     * Returns the value it just assigned.
     */
    public static Boolean setHintShown(LivePreviewPresenter presenter, Boolean hintShown) {
        return presenter.hintShown = hintShown;
    }

    /**
     * Reports mountReversed.
     */
    public static boolean isSessionActive(LivePreviewPresenter presenter) {
        return presenter.mountReversed;
    }

    /**
     * Also reports mountReversed, the same value as isSessionActive.
     */
    public static boolean isPreviewActive(LivePreviewPresenter presenter) {
        return presenter.mountReversed;
    }

    public static int getDefaultStream(LivePreviewPresenter presenter) {
        return presenter.defaultStream;
    }
}
