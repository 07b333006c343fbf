/*
 * Drives one fisheye video window on top of FunSDK media calls. It binds a PlayerInfo to slot 0 of
 * a VideoWndCtrl, then opens and closes streams, pauses, snapshots and records, and turns SDK
 * result messages into window states. OnFunSDKResult is the hub: it maps a sender handle to a
 * channel with findChannel, reports failures, and passes saved file paths to the
 * MessageDispatcher. For lens frame messages it decodes the frame, caches it per device id plus
 * channel, stores lens flags in PreferenceStore and hands it to applyFrame, which swaps the render
 * view through renderFrame and may register a motion sensor. play or playDevice must run before
 * any method that reads deviceInfo.
 */
package app.fisheye.player;

import app.device.ResultCallback;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import fisheye.FishEyeParams;
import fisheye.PlayerControl;
import player.PlayerInfo;
import fisheye.VideoMode;
import message.MessageDispatcher;
import app.preview.live.LivePreviewPresenter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.PreferenceStore;
import config.ByteConverter;
import listener.OnPlaybackEventListener;
import listener.OnPlaybackSeekListener;
import playback.RecordPlayerBase;
import util.DensityUtil;
import util.ResUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.data.fisheye.SpecialFunction;
import com.mobile.myeye.view.MessageListener;
import com.ui.media.PlayVideoWnd;
import com.mobile.myeye.VideoWndCtrl;
import com.vatics.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generic over the PlayerInfo subtype kept in deviceInfo. Several methods take a channel or index,
 * yet most of them read slot 0 of wndCtrl, so one instance serves one window.
 */
public abstract class FishEyePlayerBase<T extends PlayerInfo>
        implements PlayerControl, IFunSDKResult, ResultCallback, VideoWndCtrl.OnVideoWndListener, PlayVideoWnd.OnPlayerErrorListener {
    public Context context;
    /**
     * Bounds the slot loop in findChannel; with the default of 1 only slot 0 is searched.
     */
    public int channelCount = 1;
    public VideoWndCtrl wndCtrl;
    public T deviceInfo;
    public MessageListener eventListener;
    public StateListener stateListener;
    public SensorManager sensorManager;
    public Sensor gyroSensor;
    /**
     * Held while a recording starts or stops, so the recording flag and the SDK record call change
     * together; the one-byte array serves only as a monitor.
     */
    public byte[] recordLock = new byte[1];
    public PathCallback pathCallback;
    public OnPlaybackEventListener frameListener;
    public OnPlaybackSeekListener viewListener;
    public CompleteListener completeListener;
    public int sceneMode;
    public String sourceId = "";
    public boolean gestureEnabled = true;
    /**
     * Stays -1 until setMount supplies a type.
     */
    public int mountIndex = -1;
    public boolean mountReversed;
    /**
     * Shared singleton that receives the paths of saved videos and captured images.
     */
    public MessageDispatcher dispatcher;

    /**
     * Builds a one-slot VideoWndCtrl that reports back to this instance for both window and
     * player-error callbacks. The view is left detached, so attachView must place it before
     * anything shows.
     */
    public FishEyePlayerBase(Context context, int channelCount) {
        this.context = context;
        wndCtrl = new VideoWndCtrl(context, 1, this, this);
        dispatcher = MessageDispatcher.getInstance();
    }

    /**
     * Same as the other constructor, but also inserts the window at index 0 of container, filling
     * it; a null container leaves it detached.
     */
    public FishEyePlayerBase(Context context, int channelCount, ViewGroup container) {
        this.context = context;
        wndCtrl = new VideoWndCtrl(context, 1, this, this);
        dispatcher = MessageDispatcher.getInstance();
        if (container != null)
            container.addView(wndCtrl, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the recording flag of the slot-0 PlayerInfo whatever channel is passed; false until a
     * PlayerInfo is bound.
     */
    public boolean isRecording(int channel) {
        PlayerInfo pt = (PlayerInfo) wndCtrl.getChnData(0);
        return pt != null ? pt.recording : false;
    }

    public void setSound(boolean open) {

        this.wndCtrl.setSound(0, open);
    }

    /**
     * Returns the slot-0 soundEnabled flag, or false when no PlayerInfo is bound.
     */
    public boolean isStreaming(int channel) {
        PlayerInfo rs = (PlayerInfo) this.wndCtrl.getChnData(0);
        return rs == null ? false : rs.soundEnabled;
    }

    /**
     * Unregisters the SDK user handle of the bound device and drops the seek listener, so later
     * state changes reach no listener. The stream itself is not stopped here.
     */
    public void release() {
        if (null != this.deviceInfo) {
            FunSDK.UnRegUser(this.deviceInfo.userHandle);
        }

        this.viewListener = null;
    }

    /**
     * Picks the sensor by render view type, and a GL2JNIView gets the gyroscope. The manager and
     * sensor are looked up only while sensorManager is null, so they are reused until
     * unregisterSensor clears them, and an earlier sensor choice survives a view change in
     * between.
     */
    public void registerSensor() {
        SurfaceView sv = this.wndCtrl.getSurfaceView(0);
        if ((sv instanceof GL2JNIView)) {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            ((GL2JNIView) sv).setAlwaysScroll(false);
            // The view itself is the listener, so sensor events go straight to the renderer at UI
            // rate; always-scroll is switched off just before.
            this.sensorManager.registerListener((GL2JNIView) sv, this.gyroSensor, SensorManager.SENSOR_DELAY_UI);
        } else if ((sv instanceof VRSoftGLView)) {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                // VRSoftGLView type 0 uses the accelerometer and other types use the orientation
                // sensor. GL2JNIView uses the gyroscope.
                if (((VRSoftGLView) sv).getType() == 0) {
                    this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                } else {
                    this.gyroSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                }
            }
            this.sensorManager.registerListener((VRSoftGLView) sv, this.gyroSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * pauseState 1 means paused, and any other value is treated as playing; the window gets state
     * 1 or 0 to match. A running recording is stopped on both transitions, so resuming while
     * recording also ends the file.
     */
    public void togglePause(int ch) {
        PlayerInfo rs = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null == rs) {
            return;
        }
        if (rs.playHandle != 0) {
            if (rs.pauseState != 1) {
                FunSDK.MediaPause(rs.playHandle, 1, 0);
                rs.pauseState = 1;
                applyState(ch, 1);
            } else {
                FunSDK.MediaPause(rs.playHandle, 0, 0);
                rs.pauseState = 0;
                applyState(ch, 0);
            }
            stopRecordAndGetPath(ch);
        }
    }

    /**
     * Only sets window state 11; the stream is not touched.
     */
    public void notifyStopped(int ch) {
        applyState(ch, 11);
    }

    public void setCompleteListener(CompleteListener l) {
        this.completeListener = l;
    }

    public void setMount(boolean mount, int type) {
        this.mountReversed = mount;
        this.mountIndex = type;
    }

    public void setFrameListener(OnPlaybackEventListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Passes the mount straight to slot 0 of the window, whereas setMount only stores its values.
     */
    public void setCameraMount(int cameraMount) {
        wndCtrl.setMount(0, cameraMount);
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void setViewListener(OnPlaybackSeekListener l) {
        this.viewListener = l;
    }

    /**
     * Dispatches SDK results by msg.what. msg.arg1 holds the result, and a negative value means
     * failure; msgContent.sender is the play handle that findChannel maps back to a channel.
     * Always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {


        switch (msg.what) {
            case 5501:
                int channelId = findChannel(msgContent.sender);
                // A non-negative result, or a sender that matches no slot, sets state 0. Only a
                // failure on a known channel is reported, and it sets state 1.
                if (msg.arg1 >= 0 || channelId < 0) {
                    applyState(channelId, 0);
                    break;
                }
                ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                applyState(channelId, 1);
                break;
            case 5505:
                // Only failures are reported; a success needs no action.
                if (msg.arg1 >= 0) {
                    break;
                }
                ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                break;
            case 5506:
                // Results with seq 1 are dropped. Otherwise a failure is reported, and a success
                // publishes msgContent.str as a saved video.
                if (msgContent.seq == 1) {
                    break;
                }
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                    break;
                }
                this.dispatcher.notifyFileSaved(MessageDispatcher.TYPE_VIDEO, msgContent.str);
                break;
            case 5507:
                // Results with seq -1 are dropped. On success a TYPE_IMAGE file is reported, and
                // the frame listener gets the device handle, which needs deviceInfo to be set.
                if (msgContent.seq == -1) {
                    break;
                }
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                    break;
                }
                this.dispatcher.notifyFileAdded(MessageDispatcher.TYPE_IMAGE, msgContent.str);
                if (this.frameListener != null) {
                    this.frameListener.onCaptureResult(msg.arg1, msgContent.str, getDeviceHandle());
                }
                break;
            case 5508:
                PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
                if (null == pt) {
                    break;
                }
                // These two error codes open a password prompt. The prompt shows once per device
                // id, because the id is first added to DeviceManager's name set, and the current
                // stream is then stopped.
                if ((msg.arg1 == -11301) || (msg.arg1 == -11318)) {

                    if (!DeviceManager.getInstance().containsChannelName(pt.deviceId)) {
                        DeviceManager.getInstance().addChannelName(pt.deviceId);
                        MessageDialogs.showLoginPasswordDialog(LoadingDialog.getActivity(), DeviceManager.getInstance().selectDevice(pt.deviceId), msg.what, this, DeviceManager.getInstance().loaded, 2);
                        stopStream(DeviceManager.getInstance().currentChannel);
                    }
                } else {
                    // The cache key is the device id with the channel number appended; for
                    // example, id "cam" on channel 2 gives "cam2". Without a cached frame nothing
                    // is updated.
                    SDK_FishEyeFrame ff = FishEyeParamsCache.getInstance().getFishFrame(pt.deviceId + deviceInfo.channel);
                    if (ff != null) {
                        FishEyeParams params = new FishEyeParams(ff);

                        // Only with a cached frame does the window get the time parsed from
                        // msgContent.str and the device get its is_fish flag.
                        this.wndCtrl.setChnTime(0, ResUtils.parseTime(msgContent.str));

                        PreferenceStore.getInstance(this.context).putBoolean("is_fish" + pt.deviceId + pt.channel, (true));

                    }
                }

                break;
            case 5509:
                // Stops slot 0 whatever the result.
                stopStream(0);
                break;
            case 5513:
                // An unknown sender is ignored; a known one gets state 8.
                channelId = findChannel(msgContent.sender);
                if (channelId == -1) {
                    break;
                }
                applyState(channelId, 8);
                break;
            case 5514:
                // An unknown sender is ignored; a known one returns to state 0.
                channelId = findChannel(msgContent.sender);
                if (channelId == -1) {
                    break;
                }
                applyState(channelId, 0);
                break;
            case 5516:
                // An unknown sender is ignored; a known one gets state 2 while buffering.
                channelId = findChannel(msgContent.sender);
                if (channelId == -1) {
                    break;
                }

                System.out.println("re_buffer_begin-->");

                applyState(channelId, 2);
                break;
            case 5517:
                PlayerInfo ptmp = (PlayerInfo) this.wndCtrl.getSelectedChnData();
                // Buffer end restores state 0 and passes the whole message content to the event
                // listener, if one is set.
                channelId = findChannel(msgContent.sender);
                if (channelId == -1) {
                    break;
                }
                System.out.println("re_buffer_end-->");

                applyState(channelId, 0);
                if (this.eventListener != null) {
                    this.eventListener.onVideoBufferEnd(msgContent);
                }
                break;
            case 5526:
                SDK_FishEyeFrame fe = null;
                // pData starts with an 8-byte header that is skipped before decoding; for example,
                // 40 bytes of pData leave a 32-byte buffer. arg2 picks the frame class: 3 gives
                // SDK_FishEyeFrameHW, 4 gives SDK_FishEyeFrameSW and 5 gives SDK_FishEyeFrameCM. A
                // payload of 8 bytes or fewer, or any other arg2, gives no frame.
                if ((msgContent.pData != null) && (msgContent.pData.length > 8)) {
                    if (msg.arg2 == 3) {
                        dumpHex(msgContent.pData);
                        fe = new SDK_FishEyeFrameHW();
                        byte[] ser = new byte[msgContent.pData.length - 8];
                        System.arraycopy(msgContent.pData, 8, ser, 0, ser.length);

                        ByteConverter.fillFromBytes(fe, ser);
                    } else if (msg.arg2 == 4) {
                        dumpHex(msgContent.pData);
                        fe = new SDK_FishEyeFrameSW();
                        byte[] ser = new byte[msgContent.pData.length - 8];
                        System.arraycopy(msgContent.pData, 8, ser, 0, ser.length);

                        ByteConverter.fillFromBytes(fe, ser);
                    } else if (msg.arg2 == 5) {
                        PlayerInfo info = (PlayerInfo) this.wndCtrl.getChnData(0);
                        // The CM frame is decoded only when SpecialFunction does not flag the
                        // device and its is_no_correct preference is not 1. Otherwise fe stays
                        // null and only the state update further down runs.
                        if ((!SpecialFunction.getInstance().isDontDewarp(info.deviceId))) {
                            if (PreferenceStore.getInstance(this.context).getInt(info.deviceId + "is_no_correct", 0) != 1) {
                                dumpHex(msgContent.pData);
                                fe = new SDK_FishEyeFrameCM();
                                byte[] ser = new byte[msgContent.pData.length - 8];
                                System.arraycopy(msgContent.pData, 8, ser, 0, ser.length);

                                ByteConverter.fillFromBytes(fe, ser);
                            }
                        }
                    }
                }

                PlayerInfo pt2 = (PlayerInfo) this.wndCtrl.getChnData(0);
                if (null != pt2) {
                    if ((null != fe) && (null != this.wndCtrl)) {
                        if (fe instanceof SDK_FishEyeFrameSW) {
                            // Lens types 1 and 2 count as 360 and type 3 as 180; any other type
                            // clears both flags.
                            pt2.lens360 = ((((SDK_FishEyeFrameSW) fe).st_1_lensType == 1) || (((SDK_FishEyeFrameSW) fe).st_1_lensType == 2));
                            pt2.lens180 = (((SDK_FishEyeFrameSW) fe).st_1_lensType == 3);

                            // The flags are stored per device and channel for every device id
                            // except this one fixed id.
                            if (!"192.168.10.1:34567".equals(pt2.deviceId)) {
                                PreferenceStore.getInstance(this.context).putBoolean("is_fish_sw_360" + pt2.deviceId + this.deviceInfo.channel, (pt2.lens360));

                                PreferenceStore.getInstance(this.context).putBoolean("is_fish_sw_180" + pt2.deviceId + this.deviceInfo.channel, (pt2.lens180));
                            }
                        } else if ((fe instanceof SDK_FishEyeFrameHW)) {
                            PreferenceStore.getInstance(this.context).putBoolean("is_fish_hw" + pt2.deviceId + this.deviceInfo.channel, (true));
                        } else if ((fe instanceof SDK_FishEyeFrameCM)) {
                            // A CM frame clears both lens flags and deletes the cached frame. The
                            // setFishFrame call below then finds the cache empty and stores this
                            // frame again.
                            PreferenceStore.getInstance(this.context).putBoolean("is_distortion_cm" + pt2.deviceId, (true));
                            FishEyeParamsCache.getInstance().delete(pt2.deviceId + this.deviceInfo.channel);
                            pt2.lens360 = false;
                            pt2.lens180 = false;

                            PreferenceStore.getInstance(this.context).putBoolean("is_fish_sw_360" + pt2.deviceId + this.deviceInfo.channel, (pt2.lens360));

                            PreferenceStore.getInstance(this.context).putBoolean("is_fish_sw_180" + pt2.deviceId + this.deviceInfo.channel, (pt2.lens180));
                        }
                        SDK_FishEyeFrame ff = FishEyeParamsCache.getInstance().getFishFrame(pt2.deviceId + this.deviceInfo.channel);
                        // The cache is written only when it is empty or holds a frame not equal to
                        // fe, so repeated identical frames leave it untouched.
                        if ((ff == null) || (!ff.equals(fe))) {
                            FishEyeParamsCache.getInstance().setFishFrame(pt2.deviceId + this.deviceInfo.channel, fe);
                        }

                        if (isGestureEnabled()) {
                            applyFrame(fe);
                        }
                        applyFrame(fe);
                    }
                }


                // Whether or not a frame was decoded, the sending channel is set to state 0 when
                // it is found.
                channelId = findChannel(msgContent.sender);
                if (channelId == -1) {
                    break;
                }
                applyState(channelId, 0);


                break;
        }

        return 0;
    }

    public void setOnViewGestureListener(VideoWndCtrl.OnViewSimpleGestureListener l) {
        this.wndCtrl.setOnViewSimpleGestureListener(l);
    }

    public void setZoomListener(int channelId, Object l) {
        this.wndCtrl.setOnZoomListener(channelId, l);
    }

    public void setStateListener(StateListener l) {
        this.stateListener = l;
    }

    /**
     * Always writes slot 0 of the window, whatever channelId says; the channel only goes on to the
     * listener.
     */
    public void applyState(int channelId, int status) {

        this.wndCtrl.setState(0, status);
        notifyStateChanged(channelId, status);
    }

    public void setShape(int shape) {
        this.wndCtrl.setShape(0, shape);
    }

    public void setPathCallback(PathCallback pathCallback) {
        this.pathCallback = pathCallback;
    }

    /**
     * Stores the mode on the slot-0 PlayerInfo whatever index is passed, and does nothing when
     * none is bound.
     */
    public void setChannelMode(int index, int mode) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null != pt) {
            pt.channelMode = mode;
        }
    }

    /**
     * Adds the window only to an empty container. A container that already has children is left
     * alone, and an error is logged.
     */
    public void attachView(ViewGroup view) {
        if (view.getChildCount() == 0) {
            view.addView(this.wndCtrl, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            Log.e("XMMediaPlayer", "窗口已经绑定");
        }
    }

    public String captureImage(int index, String path) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null == pt) {
            return null;
        }
        String filePath;
        // Capture is refused in state 1 and in any other non-zero state, each with its own toast,
        // and null is returned.
        if (this.wndCtrl.getWndState(0) == 1) {
            Toast.makeText(this.context, FunSDK.TS("capture_failure_pause"), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (this.wndCtrl.getWndState(0) != 0) {
            Toast.makeText(this.context, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Appends the full millisecond count to the second-resolution timestamp, so two captures
        // within the same second still get different names.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + System.currentTimeMillis();
        SDK_FishEyeFrame f = FishEyeParamsCache.getInstance().getFishFrame(pt.deviceId + deviceInfo.channel);
        if (f != null) {
            FishEyeParams p = new FishEyeParams(f);
            // The cached frame picks the extension: .fyuv for 180 or 360 VR params, and .jpg
            // otherwise or when no frame is cached.
            if ((p.type == VideoMode.FISHEYE_180VR) || (p.type == VideoMode.FISHEYE_360VR)) {
                filePath = path + File.separator + time + ".fyuv";
            } else {
                filePath = path + File.separator + time + ".jpg";
            }
        } else {
            filePath = path + File.separator + time + ".jpg";
        }
        // The requested path is returned as soon as the snap call is issued.
        FunSDK.MediaSnapImage(pt.playHandle, filePath, 0);
        return filePath;
    }

    public void setSceneMode(int sceneMode) {
        this.sceneMode = sceneMode;
    }

    /**
     * These window callbacks need no handling in this class.
     */
    @Override
    public void onDataReady(Object object, boolean reuse) {
    }

    @Override
    public void onSourceChanged(Object object, boolean reuse) {
    }

    @Override
    public void onViewChanged(View virtualView, int position) {
    }

    public void setZoom(float scale, int centerX, int centerY, int chn) {
        this.wndCtrl.setZoom(scale, centerX, centerY, chn);
    }

    public void reset() {
        this.wndCtrl.resetZoom(0);
    }

    /**
     * Reverses registerSensor for the current view type: a GL2JNIView gets always-scroll back. The
     * manager and sensor are cleared so the next registerSensor looks them up again; without a
     * manager nothing happens.
     */
    public void unregisterSensor() {
        SurfaceView sv = this.wndCtrl.getSurfaceView(0);
        if ((sv instanceof GL2JNIView)) {
            if (this.sensorManager != null) {
                ((GL2JNIView) sv).setAlwaysScroll(true);
                this.sensorManager.unregisterListener((GL2JNIView) sv);
                this.sensorManager = null;
                this.gyroSensor = null;
            }
        } else if ((sv instanceof VRSoftGLView)) {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener((VRSoftGLView) sv);
                this.sensorManager = null;
                this.gyroSensor = null;
            }
        }
    }

    public void notifyDisconnected(int ch) {
        applyState(ch, 7);
    }

    /**
     * Binds deviceInfo to slot 0, marks it paused, selects and shows the window, and sets state 4.
     * No SDK play call is issued here.
     */
    public void playDevice(final int ch, final T deviceInfo) {
        this.deviceInfo = deviceInfo;
        deviceInfo.pauseState = 1;
        this.wndCtrl.setChnData(0, deviceInfo);
        this.wndCtrl.setSelect(0);
        this.wndCtrl.showWithType(1);
        applyState(ch, 4);
    }

    /**
     * Same as playDevice, but always reports channel 0.
     */
    public void play(final T deviceInfo) {
        this.deviceInfo = deviceInfo;
        deviceInfo.pauseState = 1;
        this.wndCtrl.setChnData(0, deviceInfo);
        this.wndCtrl.setSelect(0);
        this.wndCtrl.showWithType(1);
        applyState(0, 4);
    }

    @SuppressLint({"SimpleDateFormat"})
    public boolean startRecord(int channel, String path) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null == pt) {
            return false;
        }
        if (pt.playHandle == 0) {
            Toast.makeText(this.context, FunSDK.TS("video_not_play"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if ((this.wndCtrl.getWndState(channel) == 1) && (!pt.recording)) {
            Toast.makeText(this.context, FunSDK.TS("record_failure_pause"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if ((this.wndCtrl.getWndState(0) != 0) && (!pt.recording)) {
            Toast.makeText(this.context, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT).show();
            return false;
        }
        synchronized (this.recordLock) {
            pt.recording = true;
            pt.recordStartTime = System.currentTimeMillis();
            // Names have one-second resolution, so two starts in the same second into the same
            // folder give the same .mp4 path.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            pt.recordPath = (path + File.separator + time + ".mp4");
            FunSDK.MediaStartRecord(pt.playHandle, pt.recordPath, 0);
        }
        return true;
    }

    /**
     * Acts only when a stream is open. It stops the stream, which reports any recording and sets
     * state 4, then removes sensor listeners and releases the view.
     */
    public void stopPlayback(int ch) {

        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null == pt) {
            return;
        }
        if (pt.playHandle != 0) {
            stopStream(ch);
            FunSDK.MediaSetSound(pt.playHandle, 0, 0);

            unregisterSensor();
            this.wndCtrl.releaseView(0);
        }
    }

    public void stopStream(int ch) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (null == pt) {
            return;
        }

        // Locks on the PlayerInfo itself and zeroes the handle inside the lock, so two concurrent
        // stops cannot both pass the handle check. State 4 is set even when nothing was playing.
        synchronized (pt) {
            if (pt.playHandle != 0) {
                // A recording whose file exists is reported as a saved video before the stream
                // stops.
                if ((pt.recording) && (DensityUtil.fileExists(pt.recordPath))) {
                    this.dispatcher.notifyFileSaved(MessageDispatcher.TYPE_VIDEO, pt.recordPath);
                }
                FunSDK.MediaStop(pt.playHandle);
                pt.playHandle = 0;
                pt.recording = false;
            }
        }
        applyState(ch, 4);
    }

    /**
     * Exceptions from building params or rendering are printed and swallowed, so a bad frame
     * leaves the current view. The sensor is registered only when the gsensor_switch preference is
     * 1.
     */
    public void applyFrame(SDK_FishEyeFrame frame) {
        try {
            renderFrame(new FishEyeParams(frame));
            if (PreferenceStore.getInstance(this.context).getInt("gsensor_switch", 0) == 1) {
                registerSensor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a hex dump of the data; the result is not used.
    public final void dumpHex(byte[] data) {
        String dump = "";
        for (int k = 0; k < data.length; k++) {
            dump = dump + String.format("%02x ", new Object[]{Integer.valueOf(data[k] & 0xFF)});
        }
    }

    /**
     * Throws NullPointerException until play or playDevice has bound deviceInfo.
     */
    public int getChannelId() {

        return this.deviceInfo.channel;

    }

    /**
     * The same stop sequence as stopStream, without the PlayerInfo lock, and it then sets the
     * caller's status instead of 4.
     */
    public void stopAndSetState(int channelId, int status) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (pt == null) {
            return;
        }
        if (pt.playHandle != 0) {
            if ((pt.recording) && (DensityUtil.fileExists(pt.recordPath))) {
                this.dispatcher.notifyFileSaved(MessageDispatcher.TYPE_VIDEO, pt.recordPath);
            }
            FunSDK.MediaStop(pt.playHandle);
            pt.playHandle = 0;
            pt.recording = false;
        }
        applyState(channelId, status);
    }

    /**
     * Returns the channel number stored in the first slot whose play handle equals handle, not the
     * slot index, or -1 when no slot matches.
     */
    public int findChannel(int handle) {
        int channelId = -1;
        for (int i = 0; i < this.channelCount; i++) {
            PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(i);
            if (pt.playHandle == handle) {
                channelId = pt.channel;
                break;
            }
        }
        return channelId;
    }

    /**
     * Returns the path of the recording, or null when nothing was recording. The stop passes 0 to
     * the SDK, the same value stopRecordWithSave sends when saving.
     */
    public String stopRecordAndGetPath(int ch) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if ((pt != null) && (pt.recording)) {
            synchronized (this.recordLock) {
                FunSDK.MediaStopRecord(pt.playHandle, 0);
                pt.recording = false;
            }
            return pt.recordPath;
        }
        return null;
    }

    public int getWindowState() {

        return this.wndCtrl.getWndState(0);
    }

    /**
     * With save false the SDK gets 1, and the file at recordPath is also deleted if it exists.
     */
    public void stopRecordWithSave(boolean save) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if ((pt != null) && (pt.recording)) {
            synchronized (this.recordLock) {
                FunSDK.MediaStopRecord(pt.playHandle, save ? 0 : 1);
                pt.recording = false;
                if ((!save) && (pt.recordPath != null)) {
                    File file = new File(pt.recordPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns 4 for a negative channel, a missing window or an unbound slot, the same state that
     * play and stopStream set; otherwise it returns the slot-0 window state.
     */
    public int getStatus(int ch) {
        if (ch < 0) {
            return 4;
        }
        if (this.wndCtrl == null) {
            return 4;
        }
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if (pt == null) {
            return 4;
        }
        return this.wndCtrl.getWndState(0);
    }

    /**
     * Milliseconds since startRecord; for example, a start 1500 ms ago returns 1500. Gives 0 when
     * no stream is open, nothing is recording or no start time is set.
     */
    public long getRecordDuration() {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        if ((pt != null) && (pt.playHandle != 0) && (pt.recording) && (pt.recordStartTime > 0L)) {
            return System.currentTimeMillis() - pt.recordStartTime;
        }
        return 0L;
    }

    public boolean renderFrame(FishEyeParams params) {
        if (null != this.deviceInfo) {
            // When the current surface does not suit the params, attribute 10015 is set to 0, the
            // view is released and rebuilt for the params, and the handle is pointed at the new
            // surface before 10015 goes back to 1.
            if (!params.matchesView(this.wndCtrl.getSurfaceView(0))) {
                FunSDK.SetIntAttr(this.deviceInfo.playHandle, 10015, 0);
                this.wndCtrl.releaseView(0);
                this.wndCtrl.setSelectedItemData(-1, params);
                SurfaceView sv = this.wndCtrl.getSurfaceView(0);
                PlayerInfo pt = (PlayerInfo) this.wndCtrl.getSelectedChnData();

                FunSDK.MediaSetPlayView(this.deviceInfo.playHandle, sv, 0);
                FunSDK.SetIntAttr(this.deviceInfo.playHandle, 10015, 1);
            } else {
                // A surface that already suits the params only receives them. The method returns
                // false only when no device is bound.
                this.wndCtrl.setSelectedItemData(-1, params);
            }
            return true;
        }
        return false;
    }

    public int getVideoMode() {
        return this.wndCtrl.getShape(0);
    }

    public void notifyStateChanged(int ch, int status) {

        // The first argument tags the player kind: 7 for RecordPlayerBase subclasses, 6 for
        // LivePreviewPresenter and -1 otherwise.
        if (this.viewListener != null) {
            if ((this instanceof RecordPlayerBase)) {
                this.viewListener.onPlayStateChanged(7, ch, status);
            } else if ((this instanceof LivePreviewPresenter)) {
                this.viewListener.onPlayStateChanged(6, ch, status);
            } else {
                this.viewListener.onPlayStateChanged(-1, ch, status);
            }
        }
    }

    public int getChannelMode(int ch) {


        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        return pt != null ? pt.channelMode : 0;
    }

    /**
     * Unlike togglePause, this uses slot ch and only pauses. An already paused slot stays as it
     * is, but any recording is still stopped.
     */
    public void pauseChannel(int ch) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(ch);
        if (null == pt) {
            return;
        }
        if (pt.playHandle != 0) {
            if (pt.pauseState != 1) {
                FunSDK.MediaPause(pt.playHandle, 1, 0);
                pt.pauseState = 1;
                applyState(ch, 1);
            }
            stopRecordAndGetPath(ch);
        }
    }

    /**
     * Resumes whenever a handle exists, even if the slot is not paused, and sets state 0; any
     * recording is left running.
     */
    public void resumeChannel(int ch) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(ch);
        if (null == pt) {
            return;
        }
        if (pt.playHandle != 0) {
            FunSDK.MediaPause(pt.playHandle, 0, 0);
            pt.pauseState = 0;
            applyState(ch, 0);
        }
    }

    public int getSceneMode() {
        return this.sceneMode;
    }

    public VideoWndCtrl getWndCtrl() {
        return this.wndCtrl;
    }

    /**
     * Reads the handle from deviceInfo, not from the window slot, and throws before a device is
     * bound.
     */
    public int getDeviceHandle() {
        return this.deviceInfo.playHandle;
    }

    public void clearView() {
        this.wndCtrl.clearWindow(0);
    }

    /**
     * Returns the flag set by the lens frame handler; false until a frame of type 3 arrives or
     * while no slot is bound.
     */
    public boolean is180Lens(int index) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        return pt == null ? false : pt.lens180;
    }

    /**
     * Returns the flag set by the lens frame handler for types 1 and 2; false otherwise or while
     * no slot is bound.
     */
    public boolean is360Lens(int index) {
        PlayerInfo pt = (PlayerInfo) this.wndCtrl.getChnData(0);
        return pt == null ? false : pt.lens360;
    }

    public boolean isGestureEnabled() {
        return this.gestureEnabled;
    }

    public static abstract interface PathCallback {
        public abstract void onPasswordEntered(String devId);
    }

    public static abstract interface StateListener {
        public abstract void onPlayStart();

        public abstract void onPlayStop();
    }

    public static abstract interface CompleteListener {
        public abstract void onComplete();
    }
}
