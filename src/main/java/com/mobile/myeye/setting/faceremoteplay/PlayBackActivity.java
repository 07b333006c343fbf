/*
 * Runs the remote recording playback screen for one device channel. It reads a start date, builds
 * a RecordPlayer over the window layout, and searches that day's recordings; the search result
 * fills the time-ruler fragment and the file-list fragment. The player, both fragments and the
 * progress seek bar keep each other in step through seek, seekToTime and onPlayInfo, which move
 * the ruler, the file selection and the bar as playback time advances. The regular and alarm check
 * boxes choose which record types are searched, and the touch handler stops the user from
 * unchecking whichever one is the last box still checked. Portrait and landscape each have their
 * own row of controls, and snapshot, clip, pause, sound and speed actions all go to the player's
 * stream 0.
 */
package com.mobile.myeye.setting.faceremoteplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.fragment.PlayBackByTimeFragment;
import com.mobile.myeye.view.MessageListener;
import com.mobile.myeye.widget.RingProgressView;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.taba.cctvpro.R;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import ui.dialog.LoadingDialog;
import com.mobile.myeye.VideoWndCtrl;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import app.base.BaseActivity;
import app.dialog.CalendarDialog;
import app.device2.DeviceManager;
import app.ui.autohide.AutoHideControls;
import playback.FileSearcher;
import playback.RecordPlayer;
import playback.RecordPlayerBase;
import listener.OnPlaybackEventListener;
import listener.OnPlaybackSeekListener;
import listener.OnPlaybackStateListener;
import listener.OnPlaybackTimeListener;
import app.util.PreferenceStore;
import util.ResUtils;
import ui.ErrorReporter;

import org.apache.commons.lang3.StringUtils;

public class PlayBackActivity extends BaseActivity implements FileSearcher.SearchListener, OnPlaybackStateListener, RecordPlayerBase.PlayInfoListener, ButtonCheck.OnCheckListener, CompoundButton.OnCheckedChangeListener, OnPlaybackSeekListener, VideoWndCtrl.OnViewSimpleGestureListener, CalendarDialog.OnDateSelectListener, MessageListener, SquareProgressBar.OnProgressListener, OnPlaybackEventListener, OnPlaybackTimeListener {

    /**
     * Set by enterFullScreen and cleared by exitFullScreen; the title bar's back arrow reads it to
     * leave landscape instead of closing the screen.
     */
    public boolean fullScreen = false;
    /**
     * Holds -1 while no play-complete window is open; otherwise it holds the millisecond time of
     * the completion that opened the current one-minute window.
     */
    public long restartTime = -1;
    public int noticeType = 0; //0. init 1:snap 2:record
    public RelativeLayout wndViewsLayout;
    public PlayBackByFileFragment fileFragment;
    public PlayBackByTimeFragment timeFragment;
    public TextView noticeText;
    public LinearLayout controlsLayout;
    public LinearLayout controlsLayoutScr;
    public ButtonCheck voiceBtn;
    public ButtonCheck takePhotoBtn;
    public RingProgressView montageProgress;
    public ButtonCheck stopBtn;
    public ButtonCheck voiceScrBtn;
    public ButtonCheck takePhotoScrBtn;
    public RingProgressView montageScrProgress;
    public ButtonCheck stopScrBtn;
    public ButtonCheck scrBtn;
    public ButtonCheck scrScrBtn;
    public ViewGroup.LayoutParams wndLayoutParams;
    public FrameLayout wndFrame;
    public XTitleBar titleBar;
    public CheckBox smartPlaySwitch;
    public CheckBox regularCheck;
    public CheckBox alarmCheck;
    public AutoHideControls autoHideControls;
    public FragmentManager fragmentManager;
    public ImageView intervalIv; //时间刻度切换按钮
    public String devId;
    public int channel;
    public RecordPlayer player;
    public int searchYear;
    public int searchMonth;
    public int searchDay;
    public int searchHour;
    public int searchMinute;
    public int searchSecond;
    /**
     * Last value reported by the seek bar, including changes made in code; onStopTrackingTouch
     * turns it back into a time inside the selected file.
     */
    public int progressValue;
    public Handler handler = new Handler();
    /**
     * Six values: year, zero-based month, day, hour, minute and second. readIntent fills them, and
     * startPlaybackFlow copies them back into calendar before a fresh search.
     */
    public int[] startTime;
    /**
     * The day being browsed; searches, the calendar dialog and seekToTime all read their date from
     * it.
     */
    public Calendar calendar;
    /**
     * True when stream 0 had status 0 at the moment the calendar dialog opened.
     */
    public boolean wasPlaying;
    /**
     * False means the ruler is on the scale shown with the hours icon; the interval button flips
     * it.
     */
    public boolean fastMode;
    public TextView speedText;
    public String fromActivity = "";
    public SeekBar progressSeekBar;
    public SwitchFishEyeView fishEyeView;

    /**
     * Latest playback time worked out in onPlayInfo; after a restart, startPlaybackFlow seeks back
     * to it when it is above zero, and onDestroy resets it to 0.
     */
    public int pendingSeekTime = 0;

    public XTitleBar.OnRightIconClickListener rightIconClickListener = new XTitleBar.OnRightIconClickListener() {
        @Override
        public void onRightIconClick() {
            showCalendar();
        }
    };

    @Override
    public void onStop() {
        // Stops stream 0 while the screen is hidden; onRestart then runs startPlaybackFlow to
        // resume or seek back.
        player.stopStream(0);
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        startPlaybackFlow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only the main progress bar gets a bubble, and auto-hide is turned off so the controls
        // stay up during the drag.
        if (seekBar.getId() == R.id.playback_progress_sb) {
            BubbleSeekBar bubbleSeekBar = (BubbleSeekBar) seekBar;
            bubbleSeekBar.showBubble(0);
            autoHideControls.setAutoHide(false);
        }
    }

    @Override
    public void onPause() {
        player.pauseChannel(0);
        super.onPause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA data = fileFragment.getFileData();
            if (data == null) return;
            // Maps the 0–100 value back onto the selected file's time range. For a file from 1000
            // to 1600 at progress 25, the target is 1000 + 25 * 600 / 100 = 1150. Nothing happens
            // when no file is selected.
            seekToTime((int) (data.getLongStartTime() + progressValue * (data.getLongEndTime() - data.getLongStartTime()) / 100));
            autoHideControls.setAutoHide(true);
            autoHideControls.show();

            BubbleSeekBar mBsb = (BubbleSeekBar) seekBar;
            mBsb.hideBubble();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        progressValue = progress;
        if (fromUser) {
            H264_DVR_FILE_DATA data = fileFragment.getFileData();
            if (data != null) {
                // Offset into the file, found the same way as on release; for a 600-long file at
                // progress 50 it is 300, and the bubble shows the file start plus that offset.
                int time = (int) (progress * (data.getLongEndTime() - data.getLongStartTime())) / 100;
                BubbleSeekBar mBsb = (BubbleSeekBar) seekBar;
                mBsb.setBubbleText(ResUtils.formatTime((int) data.getLongStartTime() + time));
            }
        }
    }

    /**
     * 回放完成的回调
     */
    @Override
    public void onPlayComplete() {
        // 一分钟内再次完成时不重新播放
        if (restartTime == -1) {
            // The first completion opens the window and replays. A second completion within 60
            // seconds returns early without replaying. A later completion resets to -1 and
            // replays, so the one after it opens a new window. Example: replay at 0 s, ignored at
            // 30 s, replay and reset at 90 s.
            restartTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - restartTime < 60 * 1000) {
                return;
            }
            restartTime = -1;
        }
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishControls();
        fishEyeView.hideFish180();
        player.replayChannel();
        // After a replay both sound buttons are shown as off, whatever they showed before.
        voiceBtn.setBtnValue(0);
        voiceScrBtn.setBtnValue(0);

        // Waits one second after the replay, then seeks to offset 0, which seekToTime measures
        // from midnight of calendar's day.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(0);
            }
        }, 1000);
    }

    /**
     * 回放缓冲结束后更新播放控制
     */
    @Override
    public void onVideoBufferEnd(MsgContent ex) {
        Log.i("zyy---------", "videoBufferEnd");
        // Value 0 on the pause buttons matches the status-0 branch of onPlayStateChanged. The 360
        // lens is checked before the 180 lens, so only one fish-eye panel is shown.
        stopBtn.setBtnValue(0);
        stopScrBtn.setBtnValue(0);
        if (player.is360Lens(0)) {
            fishEyeView.showFish();
        } else if (player.is180Lens(0)) {
            fishEyeView.show180();
        }
    }

    @Override
    public void onRecordResult(boolean succeed) {
    }

    @Override
    public void seek(Class<?> eventSender, int time) {
        // Seeks that arrive while the screen is closing are dropped.
        if (isFinishing()) return;
        seekToTime(time);
        // The fragment that did not send the seek is brought in line: a seek from the file list
        // resets the bar to 0 and moves the ruler, and any other sender makes the file list scroll
        // to the time.
        if (eventSender == fileFragment.getClass()) {
            progressSeekBar.setProgress(0);
            timeFragment.seekToTime(time);
        } else {
            fileFragment.onGalleryScroll(time);
        }
    }

    @Override
    public void onViewClick(int bcid) {
        switch (bcid) {
            case R.id.playback_montage:    //剪辑
            case R.id.playback_montage_scr:
                startMontage();
                break;
            case R.id.remoteplay_interval_iv: //时间刻度切换
                // Switches between ruler index 10 with the minutes icon and index 60 with the
                // hours icon.
                if (!fastMode) {
                    fastMode = true;
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.seekToIndex(10);
                } else {
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.seekToIndex(60);
                    fastMode = false;
                }
                break;
        }

    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog stays up until onCaptureResult dismisses it.
                LoadingDialog.with(PlayBackActivity.this).show();
                player.captureImage(0, MyEyeApplication.defaultImgSavePath);
                return false;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                player.togglePause(0);
                return false;
            case R.id.playback_scr:
            case R.id.playback_scr_scr:
                toggleFullScreen();
                return false;
            case R.id.playback_voice:
                toggleVoice();
                // The portrait and landscape voice buttons mirror each other: after toggling, the
                // other row's button is set from isStreaming.
                voiceScrBtn.setBtnValue(player.isStreaming(0) ? 1 : 0);
                return true;
            case R.id.playback_voice_scr:
                toggleVoice();
                voiceBtn.setBtnValue(player.isStreaming(0) ? 1 : 0);
                return true;
        }
        return false;
    }

    public final void toggleVoice() {
        // isStreaming decides whether this call turns sound off or on.
        if (player.isStreaming(0)) {
            player.disableSound(0);
        } else {
            player.enableSound(0);
        }
    }

    @Override
    public void onCaptureResult(int result, String filename, int m_CurrPlaySec) {
        LoadingDialog.with(PlayBackActivity.this).dismiss();
        capturePath = filename;
        // The notice shows only when the file name is non-empty and the result is zero or more;
        // capturePath is stored either way.
        if (StringUtils.isNotEmpty(capturePath) && result >= 0) {
            showNotice("snapshot_notice");
            noticeType = 1;
        }
    }

    @Override
    public void onPlayStateChanged(int M_PlayBackStreamIndex, final int streamType, int subType) {
        // Status 0 counts as playing: the pause buttons show 0 and a fish-eye panel appears if the
        // lens needs one. Any other status shows the pause buttons as 1 and stops both clip
        // timers. Unless stream 0 has status 1, it also resets speed to normal and hides the speed
        // label.
        int status = player.getStatus(streamType);
        if (status == 0) {
            stopBtn.setBtnValue(0);
            stopScrBtn.setBtnValue(0);
            if (player.is360Lens(streamType)) {
                fishEyeView.showFish();
            } else if (player.is180Lens(streamType)) {
                fishEyeView.show180();
            }
            // Sub-types 9 and 10 leave the voice buttons as they are.
            if (subType != 9 && subType != 10) {
                voiceBtn.setBtnValue(player.isStreaming(0) ? 1 : 0);
                voiceScrBtn.setBtnValue(player.isStreaming(0) ? 1 : 0);
            }
        } else {
            stopBtn.setBtnValue(1);
            stopScrBtn.setBtnValue(1);
            montageProgress.stopTimer();
            montageScrProgress.stopTimer();
            if (player.getStatus(0) != 1) {
                player.setPlaySpeed(0);
                speedText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSearchError(Message msg, MsgContent ex) {
        // Error -70153 shows the No_SDcard message and closes the screen; every other error is
        // passed to ErrorReporter with its message text.
        if (msg.arg1 == -70153) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
        }
    }

    @Override
    public void onPlayInfo(String[] playInfo, String[] currentTime, MsgContent ex) {
        // Acts only while the ruler reports its touch lock, which seekToTime turns on. In that
        // case each playback-time report moves the ruler, the file selection and the bar.
        if (timeFragment.isTouchingLocked()) {
            // Needs hour, minute and seconds parts; the seconds part is cut to its first two
            // characters before parsing.
            if (currentTime.length < 3) return;
            timeFragment.seekToTimeString(currentTime);
            fileFragment.selectFile(currentTime);
            H264_DVR_FILE_DATA data = fileFragment.getFileData();
            if (data == null) return;
            // Saved so that startPlaybackFlow can seek back here after the screen restarts.
            pendingSeekTime = (int) ResUtils.parseTime(currentTime[0], currentTime[1], currentTime[2].substring(0, 2));
            long min = data.getLongStartTime();
            long max = data.getLongEndTime();
            // Skips files whose range is empty or reversed, so there is no division by zero.
            // Example: a file from 1000 to 1600 with a time of 1300 gives progress 50.
            if (max > min) {
                int proValue = (int) ((pendingSeekTime - min) * 100 / (max - min));
                progressSeekBar.setProgress(proValue);
            }
        }

    }

    public void setPlayingState(boolean status) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        // The new orientation applies the layout: landscape enters full screen and portrait leaves
        // it. toggleFullScreen only asks for the orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Replays and releases the player, then removes pending handler callbacks so the delayed
        // notice, seek and orientation tasks cannot run after the screen is destroyed.
        pendingSeekTime = 0;
        if (null != player) {
            player.replayChannel();
            player.release();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public String capturePath;

    @Override
    public void initData(Bundle arg0) {
        // Order matters: readIntent sets devId used by initView, initView finds wndViewsLayout
        // and wndFrame needed by initPlayer and initFishEye, the fish eye view takes the player,
        // and initTimeFragment needs the progress bar.
        setContentView(R.layout.activity_remoteplayback);
        calendar = Calendar.getInstance();
        readIntent();
        initView();
        initPlayer();
        initFishEye();
        initTimeFragment();
        startPlaybackFlow();
        listenersEnabled = false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLongPress(View view, MotionEvent motionEvent) {

    }

    /**
     * Missing extras fall back to calendar's current values, with the month zero-based as Calendar
     * stores it, which is why later code adds 1. The hour fallback uses the 12-hour HOUR field.
     * The devId extra is replaced by DeviceManager's current device, and the channel also comes
     * from DeviceManager.
     */
    public final void readIntent() {
        Intent intent = getIntent();
        if (intent == null) finish();
        startTime = new int[6];
        startTime[0] = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
        startTime[1] = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
        startTime[2] = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        startTime[3] = intent.getIntExtra("hour", calendar.get(Calendar.HOUR));
        startTime[4] = intent.getIntExtra("min", calendar.get(Calendar.MINUTE));
        startTime[5] = intent.getIntExtra("sec", calendar.get(Calendar.SECOND));
        devId = intent.getStringExtra("devId");
        devId = DeviceManager.getInstance().currentDevId;
        channel = DeviceManager.getInstance().currentChannel;
        fromActivity = intent.getStringExtra("fromActivity");
    }

    public final void initFishEye() {
        // The fish-eye overlay sits at the bottom left of the video frame; enterFullScreen moves
        // it to the centre left and exitFullScreen moves it back.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), player);
        fishEyeView.setLayoutParams(layoutParams);
        wndFrame.addView(fishEyeView);
    }

    public final void initView() {
        autoHideControls = new AutoHideControls();
        fragmentManager = getSupportFragmentManager();
        // Both fragments come from the layout set in initData, so they exist only after
        // setContentView.
        fileFragment = (PlayBackByFileFragment) this.fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) this.fragmentManager.findFragmentById(R.id.record_by_time_fragment);

        fileFragment.onDeviceReady(devId, 0);
        // The file list searches through a searcher of this device channel and lists what it
        // found once done, as the remote playback screen sets it up.
        fileFragment.setPlayInfos(new int[]{startTime[0], startTime[1] + 1, startTime[2]}, Collections.singletonList(new PlayInfo(channel, devId)));
        // When the file list reports a progress index, files for that index are loaded and the
        // device entry for it is refreshed.
        fileFragment.setProgressListener(index -> {
            fileFragment.getFileModel().loadFiles(index);
            fileFragment.refreshDevice(index);
        });
        fileFragment.setPlayController(this);
        fileFragment.setProgressCallback(this);
        timeFragment.setListener(this);

        controlsLayout = findViewById(R.id.playback_controls_layout);
        voiceBtn = findViewById(R.id.playback_voice);
        voiceBtn.setOnButtonClick(this);
        noticeText = (TextView) findViewById(R.id.show_notice_message);
        // A black backdrop at 76 of 255 alpha behind the notice text.
        noticeText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeText.setOnClickListener(this);
        regularCheck = findViewById(R.id.record_regular);
        alarmCheck = findViewById(R.id.record_alarm);
        // The touch listener checks each uncheck on ACTION_DOWN before the checked-change listener
        // starts a new search.
        alarmCheck.setOnTouchListener(this);
        alarmCheck.setOnCheckedChangeListener(this);
        regularCheck.setOnTouchListener(this);
        regularCheck.setOnCheckedChangeListener(this);
        takePhotoBtn = findViewById(R.id.playback_takephoto);
        takePhotoBtn.setOnButtonClick(this);
        stopBtn = findViewById(R.id.playback_stop);
        stopBtn.setOnButtonClick(this);
        montageProgress = findViewById(R.id.playback_montage);
        montageProgress.setOnClickListener(this);
        scrBtn = findViewById(R.id.playback_scr);
        scrBtn.setOnButtonClick(this);
        voiceScrBtn = findViewById(R.id.playback_voice_scr);
        voiceScrBtn.setOnButtonClick(this);
        takePhotoScrBtn = findViewById(R.id.playback_takephoto_scr);
        takePhotoScrBtn.setOnButtonClick(this);
        stopScrBtn = findViewById(R.id.playback_stop_scr);
        stopScrBtn.setOnButtonClick(this);
        montageScrProgress = findViewById(R.id.playback_montage_scr);
        montageScrProgress.setOnClickListener(this);
        scrScrBtn = findViewById(R.id.playback_scr_scr);
        scrScrBtn.setOnButtonClick(this);
        controlsLayoutScr = findViewById(R.id.playback_controls_layout_scr);
        titleBar = findViewById(R.id.playback_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                if (fullScreen) {
                    toggleFullScreen();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightIvClick(rightIconClickListener);
        // Only the title bar joins the auto-hide set here; the landscape row is added in
        // enterFullScreen.
        autoHideControls.addView(titleBar);

        intervalIv = findViewById(R.id.remoteplay_interval_iv);
        intervalIv.setOnClickListener(this);

        wndFrame = findViewById(R.id.layout_wnd);
        wndLayoutParams = (RelativeLayout.LayoutParams) wndFrame.getLayoutParams();
        // Sets a 4:3 frame; for example, a display 1080 wide gives 1080 / 1.3333334 = 810 high.
        wndLayoutParams.height = (int) (displayWidth / 1.3333334f);

        wndViewsLayout = (RelativeLayout) findViewById(R.id.mywndviews);

        int req = getRequestedOrientation();
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        int height = displaysMetrics.heightPixels;

        // The controls start hidden when landscape was requested or the frame already fills the
        // screen height.
        if (req == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || wndLayoutParams.height == height) {
            autoHideControls.hideAll();
        }
        smartPlaySwitch = findViewById(R.id.smart_play_switch);
        smartPlaySwitch.setOnClickListener(this);
        progressSeekBar = findViewById(R.id.playback_progress_sb);
        speedText = findViewById(R.id.change_play_speed_tv);
    }

    public final void initPlayer() {
        // The find request uses calendar's date at this point, with the month made one-based, the
        // channel from DeviceManager and stream type 0.
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        info.st_0_nChannelN0 = DeviceManager.getInstance().currentChannel;
        info.st_6_StreamType = 0;
        // This activity takes every listener role the player offers, so search, play-info,
        // gesture, view, event and frame callbacks all arrive here.
        player = new RecordPlayer(this, 1, wndViewsLayout, info, devId, channel);
        player.setSearchListener(this);
        player.setPlayInfoListener(this);
        player.setOnViewGestureListener(this);
        player.setViewListener(this);
        player.setEventListener(this);
        player.setPlayView(this);
        player.setFrameListener(this);
    }

    public final void startMontage() {
        // A press while recording stops the clip only when at least one ring reports 4 or more
        // cuts; otherwise it shows the minimum-time message and keeps recording. The montage
        // notice appears only for paths ending in ".mp4", but the timers stop and noticeType
        // becomes 2 for any non-null path. A press while not recording starts the timers only when
        // startRecord succeeds.
        if (player.isRecording(0)) {
            if (montageProgress.getCutTimes() < 4 && montageScrProgress.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            } else {
                String path = player.stopRecordAndGetPath(0);
                capturePath = path;
                if (path != null) {
                    if (path.endsWith(".mp4")) {
                        showNotice("montage_notice");
                    }
                    montageProgress.stopTimer();
                    montageScrProgress.stopTimer();
                    noticeType = 2;
                }
            }
        } else {
            if (player.startRecord(0, MyEyeApplication.defaultVideoSavePath)) {
                montageProgress.startTimer();
                montageScrProgress.startTimer();
            }
        }
    }

    public final void enterFullScreen() {
        // The landscape row joins the auto-hide set so it hides and shows along with the title
        // bar; exitFullScreen removes it again.
        autoHideControls.addView(controlsLayoutScr);
        autoHideControls.show();
        wndLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = true;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        fishEyeView.setLayoutParams(layoutParams);
    }

    public final void exitFullScreen() {
        // Hides everything before removing the landscape row, so that row is left hidden in
        // portrait.
        autoHideControls.hideAll();
        autoHideControls.removeView(controlsLayoutScr);
        autoHideControls.show();
        // Restores the same 4:3 height set in initView.
        wndLayoutParams.height = (int) (displayWidth / 1.3333334f);
        wndLayoutParams.width = displayWidth;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears the fullscreen flag through the window attributes and also clears the no-limits
        // layout flag, undoing what enterFullScreen set.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        fullScreen = false;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(layoutParams);
    }

    public final void toggleFullScreen() {
        // Forces the opposite orientation, then after 3 seconds hands control back to the sensor
        // so the user can rotate again; onConfigurationChanged does the layout work.
        setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    public void resumePlayback() {
        player.togglePause(0);
    }

    public void stopPlayback() {
        player.stopPlayback(0);
    }

    /**
     * 通过日历重设开播时间
     */
    public void showCalendar() {
        // The dialog opens on calendar's date. Playback is paused after the status is saved in
        // wasPlaying, and onDaySelected later stops the stream.
        CalendarDialog dialog = new CalendarDialog(this, calendar, "h264", 0, 0);
        dialog.setListener(this);
        dialog.show();
        wasPlaying = this.player.getStatus(0) == 0;
        player.pauseChannel(0); //pause first
    }

    @Override
    public void onDaySelected(int streamType, Date date) {
        player.stopStream(0);
        // Only year, month and day are replaced, so calendar's time fields stay as they were. The
        // search type follows the boxes: both checked uses the single value 67108863, alarm alone
        // uses 0, 12, 8 and 18, and regular alone uses 17 and 7.
        calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        if (alarmCheck.isChecked() && regularCheck.isChecked())
            searchByDateAndType(0, 67108863);
        else if (alarmCheck.isChecked())
            searchByDateAndType(0, 0, 12, 8, 18);
        else if (regularCheck.isChecked())
            searchByDateAndType(0, 17, 7);
        timeFragment.setDateText(calendar);
    }

    public final void searchByDate(int streamType) {
        // Sends the one-based date to the player's search and registers the day with the file
        // list; the result comes back through onSearchResult.
        getLoadingDialog().showMessage(FunSDK.TS("Searching"));
        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        searchHour = calendar.get(Calendar.HOUR_OF_DAY);
        searchMinute = calendar.get(Calendar.MINUTE);
        searchSecond = calendar.get(Calendar.SECOND);
        int[] searchDate = {searchYear, searchMonth + 1, searchDay};

        player.searchFilesByDate(searchDate);
        fileFragment.addRecord(devId, calendar.getTime(), streamType);
    }

    public final void searchByDateAndType(int streamType, int... types) {
        getLoadingDialog().showMessage(FunSDK.TS("Searching"));
        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        searchHour = calendar.get(Calendar.HOUR);
        searchMinute = calendar.get(Calendar.MINUTE);
        searchSecond = calendar.get(Calendar.SECOND);
        int[] searchDate = {searchYear, searchMonth + 1, searchDay};
        player.searchFilesByDateAndType(searchDate, types);
        // The same type values go to both the player search and the file list, so both filter
        // alike.
        fileFragment.addRecords(devId, calendar.getTime(), streamType, types);
    }

    @Override
    public void onSearchResult(Object result, int streamType) {
        // Both fragments reset first. A null result replays the channel, shows an empty grid and
        // the not-found message. Any other result is cast to a char grid for the ruler, resets the
        // stored preferences and updates fish-eye display for the current channel.
        timeFragment.resetPosition();
        fileFragment.clearRecords();
        if (result == null) {
            fishEyeView.hideFish180();
            fishEyeView.hideFishControls();
            player.replayChannel();
            timeFragment.setVisible(true);
            timeFragment.setRecordDate(calendar, timeFragment.getModel().createEmptyGrid());
            timeFragment.clearSelection();
            fileFragment.clearRecords();
            fileFragment.setThumbVisible(true);
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_LONG).show();
        } else {
            timeFragment.setRecordDate(calendar, (char[][]) result);
            timeFragment.setVisible(true);
            fileFragment.setThumbVisible(true);
            PreferenceStore.from(this).reset();
            fishEyeView.setFishShow(devId, DeviceManager.getInstance().currentChannel);
        }
    }

    public boolean isSpeedChanged() {
        // Speed 0 is normal; negative values are slow and positive values are fast, as
        // onChangeSpeed sets them.
        return player.getPlaySpeed() != 0;
    }


    public final void initTimeFragment() {
        // Dragging the ruler updates the time shown in the file list, and the file list shows its
        // thumbnail once scrolling stops.
        timeFragment.setCallback(new PlayBackByTimeFragment.OnTimeChangeListener() {
            @Override
            public void onDragStarted() {
            }

            @Override
            public void onTimeChanged(int second) {
                fileFragment.showTime(second);
            }

            @Override
            public void onScrollStopped() {
                fileFragment.showThumb();
            }
        });
        // The bar is wired here because initView has to find it first.
        progressSeekBar.setOnSeekBarChangeListener(this);
    }

    public final void seekToTime(int time) {
        // Turns on the ruler's touch lock so onPlayInfo starts following playback again.
        timeFragment.setTouchingLocked(true);
        // FunSDK's value for midnight of calendar's day; the player receives both the plain offset
        // and that value plus the offset.
        int timeType = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0});
        int progress = time + timeType;
        player.seekToTime(time, progress);
        timeFragment.setSecond(0);
    }

    public void onChangeSpeed(int direction) {
        // Slow and fast each cycle through two levels. Slow goes from any other value to -1, from
        // -1 to -2, and from -2 back to -1. Fast goes 1, 2, then back to 1. The label doubles the
        // level, so -2 reads "-4x" and 2 reads "4x".
        int currSpeed = player.getPlaySpeed();
        if (direction == 0) { //normal
            currSpeed = 0;
            speedText.setVisibility(View.GONE);
        } else if (direction == 2) { //slow
            currSpeed = (currSpeed < 0 && currSpeed > -2) ? currSpeed - 1 : -1;
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_slow_play") + (currSpeed * 2) + "x");
        } else if (direction == 1) { //quick
            currSpeed = (currSpeed > 0 && currSpeed < 2) ? currSpeed + 1 : 1;
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_fast_play") + (currSpeed * 2) + "x");
        }
        player.setPlaySpeed(currSpeed);
    }

    @Override
    public boolean onSingleTap(View view, MotionEvent motionEvent) {
        // A tap toggles the auto-hidden controls and closes any open fish-eye panels, then returns
        // false.
        if (autoHideControls.isShowing()) {
            autoHideControls.hideAll();
        } else {
            autoHideControls.show();
        }
        fishEyeView.collapseFishPanels();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(View view, MotionEvent motionEvent, MotionEvent e1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent motionEvent, MotionEvent e1, float v, float v1) {
        return false;
    }

    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    public boolean onSingleTapUp(View view, MotionEvent motionEvent) {
        return false;
    }

    public boolean isDoubleTapEnabled() {
        return true;
    }

    public boolean isScrollEnabled() {
        return true;
    }

    public void onRunningStateChanged(boolean isRunning) {
    }

    @Override
    public boolean onDown(View view, MotionEvent motionEvent) {
        fishEyeView.collapseFishPanels();
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Returns 0 without acting on the message.
        return 0;
    }


    public final void startPlaybackFlow() {
        // Runs from initData and onRestart and has three cases. Status 1 on stream 0 calls
        // togglePause to resume. Otherwise a saved pendingSeekTime above zero is sought. Otherwise
        // calendar is reset to the intent's start time and a search runs by the checked boxes.
        // Here, unlike onDaySelected, both boxes checked uses an untyped date search.
        player.applyFishEyeParams(devId);
        fishEyeView.setFishShow(devId, DeviceManager.getInstance().currentChannel);
        autoHideControls.show();
        if (player.getStatus(0) == 1) {
            resumePlayback();
        } else if (pendingSeekTime > 0) {
            seekToTime(pendingSeekTime);
        } else {
            calendar.set(startTime[0], startTime[1], startTime[2], startTime[3], startTime[4], startTime[5]);
            if (alarmCheck.isChecked() && regularCheck.isChecked()) {
                searchByDate(0);
            } else if (alarmCheck.isChecked()) {
                searchByDateAndType(0, 0, 12, 8, 18);//alarm
            } else if (regularCheck.isChecked()) {
                searchByDateAndType(0, 17, 7);//regular
            }
        }
    }

    public final void showNotice(String key) {
        noticeText.setText(FunSDK.TS(key));
        noticeText.setVisibility(View.VISIBLE);
        // Hides the notice 3 seconds after it is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeText.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch stops stream 0 before searching again. The new search uses the types
        // matching whichever boxes are checked after the change, and a change that leaves no box
        // checked starts no search.
        if (buttonView.getId() == R.id.record_regular) {
            if (isChecked && alarmCheck.isChecked()) {//regular and alarm both checked
                player.stopStream(0);
                searchByDateAndType(0, 67108863);
            } else if (!isChecked && alarmCheck.isChecked()) {//regular unchecked, alarm checked
                player.stopStream(0);
                searchByDateAndType(0, 0, 12, 8, 18);
            }
        } else if (buttonView.getId() == R.id.record_alarm) {
            if (isChecked && regularCheck.isChecked()) {//alarm and regular both checked
                player.stopStream(0);
                searchByDateAndType(0, 67108863);
            } else if (!isChecked && regularCheck.isChecked()) {//alarm unchecked, regular checked
                player.stopStream(0);
                searchByDateAndType(0, 17, 7);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN, touching the only checked box returns true, which consumes the touch so
        // it stays checked, and shows Cancel_Tip. For example, with regular checked and alarm not,
        // touching regular is blocked, while touching alarm is allowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.record_regular:
                    if ((regularCheck.isChecked() & alarmCheck.isChecked()) || !regularCheck.isChecked()) {
                        return false;
                    } else {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                case R.id.record_alarm:
                    if ((regularCheck.isChecked() & alarmCheck.isChecked()) || !alarmCheck.isChecked()) {
                        return false;
                    } else {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
            }
        }
        return false;
    }
}
