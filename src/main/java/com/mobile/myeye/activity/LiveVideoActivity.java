/*
 * Plays one device's live RTSP stream in a single-window VideoWndCtrl and offers pause, sound,
 * snapshot and recording on it. Playback state lives in a PlayInfo2 attached to window 0: nHandle
 * is the SDK media handle, nPause drives the play icon and isRecoding drives the record icon.
 * Click handlers change this state, and refreshControls redraws the buttons from it. SDK results
 * in OnFunSDKResult update the window's state text, report errors, announce saved files through
 * MessageDispatcher and show viewer counts. While open, the screen turns on the system auto-rotate
 * setting and swaps between a half-height portrait layout and a full-screen landscape layout.
 */
package com.mobile.myeye.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.XmDss.XmDssClient;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.VideoWndCtrl;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.device2.ChannelCallback;
import app.device2.DeviceManager;
import app.util.AppUtils;

import message.MessageDispatcher;

import ui.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveVideoActivity extends BaseActivity implements ChannelCallback {
    public RelativeLayout headerLayout;

    /**
     * Shared dispatcher used to announce recorded videos and snapshots, and to send the device
     * name on destroy.
     */
    public MessageDispatcher msgDispatcher;

    public RelativeLayout videoLayout;
    public RelativeLayout rlRtspVideo;
    public RelativeLayout rl_info;

    public TextView onlineText;
    public TextView historyText;
    public TextView deviceNameText;

    /**
     * Stream address built in initVideo from deviceName; startPlay passes it to MediaRtspPlay.
     */
    public String url;
    /**
     * Device identifier from the uuid intent extra. It is shown as the title and used in the
     * stream address, in the viewer-count snapshot path and in PublicDevInfo.
     */
    public String deviceName;

    /**
     * Viewer counts from the 7005 result: historyCount comes from arg1, onlineCount from arg2.
     */
    public int historyCount = 0;

    public int onlineCount = 0;

    public VideoWndCtrl wndCtrl = null;

    // 首次开始播放时上报一次设备信息
    public boolean firstPlay = true;

    /**
     * System auto-rotate value that initData reads before forcing the setting to 1, with 0 as the
     * default if the setting is absent. onDestroy writes it back.
     */
    private int savedAutoRotate = 0;

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemStateChanged(int chnId, Object data, boolean enabled) {
    }

    /**
     * Returns 0 as the ChannelCallback span size.
     */
    @Override
    public int getSpanSize(int position, int spanCount, int viewType) {
        return 0;
    }

    /**
     * Always 1, so startPlay stores 1 in nStream and refreshControls shows the SD icon.
     */
    public final int getStreamIndex() {
        return 1;
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy00000000000000000000000000");
        // Window 0 holds the only PlayInfo2. A nonzero handle means a stream is still open, and it
        // is stopped before the screen goes away.
        PlayInfo2 playInfo2 = (PlayInfo2) this.wndCtrl.getChnData(0);
        int i = playInfo2.nHandle;
        if (i != 0) {
            FunSDK.MediaStop(i);
        }
        // accelerometer_rotation is a system-wide setting. initData turns it on, and this puts
        // back the value the device had before this screen opened.
        Settings.System.putInt(getContentResolver(), "accelerometer_rotation", this.savedAutoRotate);
        this.msgDispatcher.dispatch(0, this.deviceName);
        System.out.println("1111111111111111111100000000000000000000000000");
        super.onDestroy();
    }

    @Override
    public void onViewClick(int viewId) {
        // Every button acts on the selected window's PlayInfo2.
        PlayInfo2 selChnData = (PlayInfo2) this.wndCtrl.getSelectedChnData();
        // Timestamp format to the second, used for capture and record file names.
        SimpleDateFormat dateformate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        switch (viewId) {
            case R.id.btnPlay0:
            case R.id.play:
                System.out.println("playInfo.nPause:" + selChnData.nPause + " " + selChnData.nHandle);
                // With no handle, the tap starts a stream. Otherwise the stream is stopped and
                // nPause toggles between 0 and 2 along with the window state. From a running
                // stream, the first tap stops it, sets nPause to 2 and shows the play icon; the
                // next tap finds nHandle 0 and calls startPlay, which resets nPause to 0.
                if (selChnData.nHandle == 0) {
                    startPlay();
                    refreshControls();
                    return;
                } else if (selChnData.nPause != 2) {
                    stopPlay();
                    selChnData.nPause = 2;
                    this.wndCtrl.setState(selChnData.nChannel, 1);
                } else {
                    stopPlay();
                    selChnData.nPause = 0;
                    this.wndCtrl.setState(selChnData.nChannel, 0);
                }
                refreshControls();
                return;
            case R.id.btn_voice:
                if (selChnData.nHandle == 0) {
                    return;
                }
                // Sound is set to 0 when voice is on and to 100 when it is off, then the flag
                // flips to match.
                FunSDK.MediaSetSound(selChnData.nHandle, selChnData.bVoice ? 0 : 100, 0);
                selChnData.bVoice = !selChnData.bVoice;
                refreshControls();
                return;
            case R.id.btn_capture:
                // The formatted time is followed by the millisecond clock, so two snapshots in the
                // same second still get different names.
                String date = dateformate.format(new Date()) + System.currentTimeMillis();
                FunSDK.MediaSnapImage(selChnData.nHandle, MyEyeApplication.defaultImgSavePath + "/" + date + ".jpg", 0);
                return;
            case R.id.btn_record:
                if (selChnData.nHandle == 0) {
                    return;
                }
                // The flag flips first, so true here means a recording is starting; its path is
                // kept in fileName for the record.
                selChnData.isRecoding = !selChnData.isRecoding;
                if (selChnData.isRecoding) {
                    String date2 = dateformate.format(new Date());
                    selChnData.fileName = MyEyeApplication.defaultVideoSavePath + "/" + date2 + ".mp4";
                    FunSDK.MediaStartRecord(selChnData.nHandle, selChnData.fileName, 0);
                } else {
                    FunSDK.MediaStopRecord(selChnData.nHandle, 0);
                }
                refreshControls();
                return;
            case R.id.play_back:
                finish();
                return;
            case R.id.fullscreen:
                // After 3 seconds the request returns from reverse landscape to the user
                // orientation setting, so the sensor can rotate the screen again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LiveVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }, 3000);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the opening text on window 0, resets nPause to 0 and stores the handle returned by
     * MediaRtspPlay, which draws on window 0's surface and reports through OnFunSDKResult. Returns
     * without action if window 0 has no data.
     */
    public final void startPlay() {
        PlayInfo2 playInfo2 = (PlayInfo2) this.wndCtrl.getChnData(0);
        if (playInfo2 == null) {
            return;
        }
        this.wndCtrl.setState(0, FunSDK.TS("Play_Opening"));
        playInfo2.nStream = getStreamIndex();
        playInfo2.nPause = 0;
        playInfo2.nHandle = FunSDK.MediaRtspPlay(allocHandle(), this.deviceName, 1, this.url, this.wndCtrl.getSurfaceView(0), 0);
    }

    /**
     * A recording on the handle is stopped first, while the handle is still open. nHandle is then
     * set to 0, which the click handlers read as no stream.
     */
    public void stopPlay() {
        PlayInfo2 playInfo2 = (PlayInfo2) this.wndCtrl.getChnData(0);
        int i = playInfo2.nHandle;
        if (i != 0) {
            if (playInfo2.isRecoding) {
                FunSDK.MediaStopRecord(i, 0);
                playInfo2.isRecoding = false;
            }
            FunSDK.MediaStop(i);
            playInfo2.nHandle = 0;
        }
    }

    /**
     * Redraws the icons from the selected window's PlayInfo2: nPause 2 shows play, otherwise
     * pause; isRecoding shows the recording icon; nStream 0 shows HD, otherwise SD.
     */
    public final void refreshControls() {
        PlayInfo2 playInfo2 = (PlayInfo2) this.wndCtrl.getSelectedChnData();
        if (playInfo2 == null) {
            return;
        }
        System.out.println("playInfo.nPause:" + playInfo2.nPause + " " + playInfo2.nHandle);
        setImageButtonResource(R.id.play, playInfo2.nPause == 2 ? R.drawable.btn_play_normal : R.drawable.btn_pause);
        setImageButtonResource(R.id.btn_record, playInfo2.isRecoding ? R.drawable.btn_recording : R.drawable.btn_record);
        setImageButtonResource(R.id.btn_voice, R.drawable.btn_voice_normal);
        setImageViewResource(R.id.stream, playInfo2.nStream == 0 ? R.drawable.btn_hd : R.drawable.btn_sd);
    }

    /**
     * Must run after findViews, since it adds the window control to videoLayout and writes
     * deviceNameText. The activity is passed as the control's callback, only window 0 gets a
     * PlayInfo2, and playback starts at once.
     */
    public final void initVideo() {
        this.msgDispatcher = MessageDispatcher.getInstance();
        this.wndCtrl = new VideoWndCtrl(this, 1, this);
        this.videoLayout.addView(this.wndCtrl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        PlayInfo2 data = new PlayInfo2();
        data.nChannel = 0;
        this.wndCtrl.setChnData(0, data);
        this.wndCtrl.setSelect(DeviceManager.getInstance().channelIndex);
        this.wndCtrl.showWithType(1);
        // deviceName has to be read before the url line below, which embeds it along with an
        // _1.sdp suffix.
        this.deviceName = getIntent().getStringExtra("uuid");
        this.deviceNameText.setText(this.deviceName);
        this.url = "rtsp://203.0.113.10:554/" + this.deviceName + "_1.sdp";
        startPlay();
        refreshControls();
    }

    public final void findViews() {
        this.headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        this.rlRtspVideo = (RelativeLayout) findViewById(R.id.rtsp_videoview);
        this.videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        this.onlineText = (TextView) findViewById(R.id.online_tv);
        this.historyText = (TextView) findViewById(R.id.history_tv);
        this.rl_info = (RelativeLayout) findViewById(R.id.record_info_part);
        this.deviceNameText = (TextView) findViewById(R.id.title_tv);
    }

    /**
     * Gives the video container the whole screen and hides the info part and the header.
     */
    public final void setFullScreenLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.rlRtspVideo.setLayoutParams(lp);
        this.rl_info.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.GONE);
        // FLAG_FULLSCREEN hides the status bar while in landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The video takes the full width and half the height: on a 1080 by 1920 portrait screen the
     * container is 1080 by 960. The info part and header come back.
     */
    public final void setPortraitLayout() {
        int h = getResources().getDisplayMetrics().heightPixels;
        int w = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h / 2);
        this.rlRtspVideo.setLayoutParams(lp);
        this.rl_info.setVisibility(View.VISIBLE);
        this.headerLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // -1025 is the complement of 1024, so this clears FLAG_FULLSCREEN.
        attrs.flags &= -1025;
        getWindow().setAttributes(attrs);
        // FLAG_LAYOUT_NO_LIMITS is also cleared when returning to portrait.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        System.out.println("0000000000000msgid=" + msg.what);
        // Each case checks arg1 on its own, so only the ids listed with a check report failures;
        // 5516, 5517 and 7005 do not look at arg1.
        switch (msg.what) {
            case 5505:
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().reportError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                break;
            case 5506:
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().reportError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                // On success, msgContent.str is posted as TYPE_VIDEO and a toast names the video
                // folder.
                this.msgDispatcher.post(MessageDispatcher.TYPE_VIDEO, msgContent.str);
                Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.defaultVideoSavePath, Toast.LENGTH_SHORT).show();
                break;
            case 5507:
                // Skipped when seq is -1. The 7005 case starts its snapshot with -1 as the last
                // argument, while the capture button passes 0.
                if (msgContent.seq != -1) {
                    if (msg.arg1 < 0) {
                        ErrorReporter.getInstance().reportError(msg.what, msg.arg1, msgContent.str, false);
                        return 0;
                    }
                    this.msgDispatcher.dispatch(MessageDispatcher.TYPE_IMAGE, msgContent.str);
                    Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.defaultImgSavePath, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5516:
                this.wndCtrl.setState(0, FunSDK.TS("Play_Buffering"));
                break;
            case 5517:
                // State 0 removes the opening or buffering text from window 0; PublicDevInfo is
                // then sent once while firstPlay is still true.
                this.wndCtrl.setState(0, 0);
                if (this.firstPlay) {
                    XmDssClient.PublicDevInfo(allocHandle(), this.deviceName, 0);
                    this.firstPlay = false;
                    break;
                }
                break;
            case 5501:
                // A failure here also clears the window state, so the opening text does not stay
                // on screen.
                if (msg.arg1 < 0) {
                    this.wndCtrl.setState(0, 0);
                    ErrorReporter.getInstance().reportError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                break;
            case 7005:
                // A non-empty str blanks both count labels. Otherwise arg1 and arg2 are shown as
                // the counts, and a snapshot of the selected stream is saved under videosquare,
                // named after the device.
                if (!msgContent.str.equals("")) {
                    this.onlineText.setText("");
                    this.historyText.setText("");
                    break;
                } else {
                    this.historyCount = msg.arg1;
                    this.onlineCount = msg.arg2;
                    this.onlineText.setText(FunSDK.TS("online_number") + this.onlineCount);
                    this.historyText.setText(FunSDK.TS("click_rate_history") + this.historyCount);
                    FunSDK.MediaSnapImage(((PlayInfo2) this.wndCtrl.getSelectedChnData()).nHandle, MyEyeApplication.sdcardRootPath + "/videosquare/" + this.deviceName + ".jpg", -1);
                    break;
                }
            default:
                break;
        }
        System.out.println("1111111111111111111msgid=" + msg.what);
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_live_video);
        findViews();
        initVideo();
        AppUtils.showConsumptionWarning(this);
        // Orientation goes to the user setting, and auto-rotate is switched on system-wide so
        // the sensor can turn the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        this.savedAutoRotate = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0);
        Settings.System.putInt(getContentResolver(), "accelerometer_rotation", 1);
    }

    @Override
    public void onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        // In landscape, back first forces portrait and is consumed, then orientation is handed
        // back to the user setting after 3 seconds. Only a back press in portrait leaves the
        // screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 3000);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any other orientation leaves the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSelectionChanged(Object info, boolean selected) {
        // Deselecting a window whose nPause is 2 calls MediaPause and resets nPause and the window
        // state to 0. The icons are redrawn whenever info is not null.
        PlayInfo2 playInfo2 = (PlayInfo2) info;
        if (playInfo2 == null) {
            return;
        }
        if (!selected & (playInfo2.nPause == 2)) {
            FunSDK.MediaPause(playInfo2.nHandle, 0, 0);
            playInfo2.nPause = 0;
            this.wndCtrl.setState(playInfo2.nChannel, 0);
        }
        refreshControls();
    }

    /**
     * Per-window playback state held by VideoWndCtrl as channel data. nHandle 0 means no open
     * stream, nPause 2 shows the play icon, nStream 0 shows the HD icon, and fileName is the path
     * of the current recording.
     */
    public class PlayInfo2 {
        public boolean bVoice = false;
        public int nChannel;
        public int nHandle = 0;
        public int nPause = 0;
        public int nStream = 1;
        public String fileName;
        public boolean isRecoding = false;
    }
}
