/*
 * Plays one local recording, or shows a .jpg, in a single video window with a seek bar, a
 * play/pause button, auto-hiding bars and saving to the phone gallery. Only the first entry of
 * filePaths is used. initData reads the filePaths extra, then initViews builds the controls and
 * initPlayer creates the window, stores a PlaybackState as its channel 0 data and starts playback;
 * later methods read that state back through the window control. The SDK reports open, progress,
 * buffering, end and fisheye frames through OnFunSDKResult, which updates the seek bar and the
 * window state. Seeking, pausing and end of file all turn on the shared handle, where 0 means no
 * open player.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.taba.cctvpro.R;
import com.ui.media.PlayVideoWnd;
import com.mobile.myeye.VideoWndCtrl;

import app.base.PermissionActivity;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import app.storage.FileStorage;
import app.ui.autohide.AutoHideControls;
import app.util.AppUtils;
import util.StringUtils2;
import config.ByteConverter;
import fisheye.FishEyeParams;
import com.mobile.myeye.VideoWndCtrl.OnViewSimpleGestureListener;
import fisheye.VideoMode;
import ui.ErrorReporter;

import java.util.Date;

public class LocalVideoActivity extends PermissionActivity
		implements OnViewSimpleGestureListener, PlayVideoWnd.OnPlayerErrorListener, VideoWndCtrl.OnVideoWndListener 
{

	public RelativeLayout videoContainer;
	public String[] filePaths;
	public ImageView playButton;
	public FrameLayout wndLayout;
	/**
	 * These hold the file's start and end in epoch seconds, as reported when it opens. The seek
	 * bar's range is their difference, and its progress is an offset from startTime.
	 */
	public long startTime;
	public long endTime;
	public VideoWndCtrl videoWndCtrl = null;
	public RelativeLayout titleBar;
	public RelativeLayout bottomBar;
	public AutoHideControls controlsHelper;
	public TextView titleText;
	public SeekBar seekBar;
	/**
	 * Stays true while the user drags the seek bar, so progress reports from playback don't move
	 * the thumb under the finger.
	 */
	public boolean seeking;

	/**
	 * Holds per-window playback state as the window control's channel data. A handle of 0 means no
	 * open player; playState 0 means playing and 1 means paused.
	 */
	public class PlaybackState
	{
		public int wndIndex;
		public String filePath;
		public int handle = 0;
		public int playMode = 1;
		public boolean fullVolume = false; /* 强制最大音量 */
		public boolean playing = false;
		public int playState = 0; // 0:正在播放, 1:暂停
		public boolean fishEye;
	}

	@Override
	public int OnFunSDKResult(final Message msg, final MsgContent msgContent)
	{
		// ps is channel 0's state, the only window this page creates.
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		switch (msg.what)
		{
			/** 打开文件，获取起止时间 **/
			case 5501: {
				// A negative arg1 is a failure: the window state is reset, the error is reported,
				// and the seek bar range is left unset.
				if (msg.arg1 < 0) {
					videoWndCtrl.setState(0, 0);
					ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
					return 0;
				}
				// Example: a start of 1000 and an end of 1600 give a bar of 600 steps, one per
				// second, and a total label for 600 seconds.
				startTime = msg.arg2;
				endTime = msgContent.arg3;
				seekBar.setMax((int) (endTime - startTime));
				((TextView)this.findViewById(R.id.seekbar_right_tv)).setText(AppUtils.formatDuration((int) (endTime - startTime)));
			}
				break;
			// Only failures are acted on here; they are reported and nothing else changes.
			case 5505: {
				if (msg.arg1 < 0) {
					ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
					return 0;
				}
			}
				break;
			/** 录像回放当前时间 **/
			case 5508: {
				// msgContent.str is read as a date and a time separated by a space. The report is
				// ignored if it has fewer than two parts or if the window is not in state 0.
				String[] date = msgContent.str.split(" ");
				if (date.length < 2) break;
				if (videoWndCtrl.getWndState(0) != 0) break;
				String[] ymd = date[0].split("-");
				String[] hms = date[1].split(":");
				if (!seeking) {
					// The old Date constructor takes the year minus 1900 and a zero-based month,
					// and reads the fields as local time; only the first two characters of the
					// seconds field are kept. Example: if startTime is the epoch second of
					// 10:00:00 and str holds 10:01:30, the progress becomes 90.
					int second = (int) (new Date(Integer.parseInt(ymd[0]) - 1900, Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), Integer.parseInt(hms[2].substring(0, 2))).getTime() / 1000 - startTime);
					seekBar.setProgress(second);
					((TextView)this.findViewById(R.id.seekbar_left_tv)).setText(AppUtils.formatDuration(second));
				}
				// The window's own time is updated even while the user is dragging the bar.
				videoWndCtrl.setChnTime(0, AppUtils.getFirstSegment(msgContent.str));
			}
				break;

			/** 开始缓冲视频数据 **/
			case 5516: {
				videoWndCtrl.setState(0, FunSDK.TS("Play_Buffering"));
			}
				break;

			/** 开始播放视频 **/
			case 5517: {
				videoWndCtrl.setState(0, 0);
			}
				break;

			/** 录像回放结束 */
			case 5509: {
				// Nothing happens unless a window is selected. Otherwise channel 0's player is
				// stopped and its handle cleared, so the next play tap goes through togglePause
				// into a fresh startPlayback from the beginning.
				PlaybackState state = (PlaybackState) videoWndCtrl.getSelectedChnData();
				if (state == null) break;
				if(ps.handle != 0) {
					FunSDK.MediaStop(ps.handle);
					ps.handle = 0;
					ps.playing = false;
				}

				videoWndCtrl.setState(0, 4);
				Toast.makeText(getApplicationContext(), FunSDK.TS("Play_completed"), Toast.LENGTH_SHORT).show();
				setImageViewResource(R.id.play_iv, R.drawable.local_video_play);
			}
			break;

			/** 全景解码数据帧 */
			case 5526:{

				SDK_FishEyeFrame frame = null;
				//如果arg2为3，说明为硬解码数据， 如果arg2为4, 说明为软解码数据
				if(msgContent.pData != null
						&& msgContent.pData.length > 8
						&& msg.arg2 == 3){
					AppUtils.logFrame(msgContent.pData);
					frame = new SDK_FishEyeFrameHW();
					byte[] struct_data = new byte[msgContent.pData.length - 8];
					java.lang.System.arraycopy(msgContent.pData, 8, struct_data, 0, struct_data.length);
					//结构体填充数据
					ByteConverter.fillFromBytes(frame, struct_data);
				}
				else if(msgContent.pData != null && msgContent.pData.length > 8 && msg.arg2 == 4){
					AppUtils.logFrame(msgContent.pData);
					frame = new SDK_FishEyeFrameSW();
					byte[] struct_data = new byte[msgContent.pData.length - 8];
					java.lang.System.arraycopy(msgContent.pData, 8, struct_data, 0, struct_data.length);
					//结构体填充数据
					ByteConverter.fillFromBytes(frame, struct_data);
				}
				if(ps != null
						&& frame != null
						&& videoWndCtrl != null){
					// Only a software frame updates ps.fishEye, setting it true for lens types 1
					// and 2; a hardware frame keeps the previous value.
					if(frame instanceof SDK_FishEyeFrameSW){
						SDK_FishEyeFrameSW fishEyeFrameSW = (SDK_FishEyeFrameSW) frame;
						ps.fishEye = (fishEyeFrameSW.st_1_lensType == 1
								|| fishEyeFrameSW.st_1_lensType == 2);
					}
					renderFishEyeFrame(frame);
				}
				break;
			}
			default:
				break;
		}

		return 0;
	}
	
	/**
	 * Exceptions from building the params or drawing are printed and dropped, so a bad frame does
	 * not end the message handling.
	 */
	public void renderFishEyeFrame(SDK_FishEyeFrame frame) {
		try{
			FishEyeParams params = new FishEyeParams(frame);
			drawFrame(params);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * When params report a view different from the window's current surface, attribute 10015 on
	 * the handle is set to 0, the view is released and rebuilt from params, the player is pointed
	 * at the new surface, and the attribute is set back to 1. If the view matches, only the params
	 * are updated. Returns false only when channel 0 has no state.
	 */
	public boolean drawFrame(FishEyeParams params){
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		if(ps != null){
			if(!params.isSameView(videoWndCtrl.getSurfaceView(0))){

				FunSDK.SetIntAttr(ps.handle, 10015, 0);
				//如果view发生变化,重新设置播放view
				videoWndCtrl.releaseView(0);

				videoWndCtrl.setSelectedItemData(-1, params);
				FunSDK.MediaSetPlayView(ps.handle, videoWndCtrl.getSurfaceView(0), 0);

				FunSDK.SetIntAttr(ps.handle, 10015, 1);
			} else {
				videoWndCtrl.setSelectedItemData(-1, params);
			}

			return true;
		}
		return false;
	}

	public final void initPlayer() {
		// A .jpg hides the bottom bar, which initViews must already have looked up.
		if (filePaths[0].endsWith(".jpg")) { // 设置底部功能栏
			bottomBar.setVisibility(View.INVISIBLE);
		}

		videoWndCtrl = new VideoWndCtrl(this, 1, this, this);
		// The window is a centred 16:9 box as wide as the display, e.g. a width of 1080 gives
		// (int)(1080 / 16 * 9) = 607 high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth,
				(int) (displayWidth / 16.0f * 9.0f));

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContainer.addView(videoWndCtrl, params);

		PlaybackState playbackState = new PlaybackState();
		playbackState.wndIndex = 0;
		playbackState.filePath = filePaths[0];
		videoWndCtrl.setChnData(0, playbackState);
		videoWndCtrl.setSelect(DeviceManager.getInstance().currentChannel);
		videoWndCtrl.showWithType(1);
		videoWndCtrl.setOnViewSimpleGestureListener(this);

		// Playback starts right away, and the icon is then set from the new playState.
		startPlayback();
		updatePlayIcon();
	}

	public final void initViews() {
		titleBar = (RelativeLayout) this.findViewById(R.id.title);
		titleText = (TextView) this.findViewById(R.id.txt_title);
		controlsHelper = new AutoHideControls();
		this.findViewById(R.id.img_back).setOnClickListener(this);
		this.findViewById(R.id.img_save).setOnClickListener(this);
		// The title is the text after the last slash, e.g. "/sdcard/rec/a.mp4" shows "a.mp4".
		String[] ss = filePaths[0].split("/");
		titleText.setText(ss[ss.length - 1]);
		controlsHelper.addView(titleBar);

		videoContainer = (RelativeLayout) findViewById(R.id.rl_video);

		// The bottom bar joins the auto-hide group only for .fvideo or .mp4 files, or files the
		// SDK returns decode parameters for, and never for a .jpg.
		if(filePaths[0].endsWith(".fvideo") || filePaths[0].endsWith(".mp4") || FunSDK.MediaGetDecParam(filePaths[0]) != null){
			if (!filePaths[0].endsWith(".jpg")) {
				controlsHelper.addView(findViewById(R.id.local_video_bottom_sb));
			}
		}

		wndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
		wndLayout.setOnClickListener(this);

		seekBar = (SeekBar) this.findViewById(R.id.bottom_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		playButton = (ImageView) findViewById(R.id.play_iv);
		playButton.setOnClickListener(this);

		bottomBar = (RelativeLayout) findViewById(R.id.local_video_bottom_sb);
		controlsHelper.show();
	}

	/**
	 * Always returns 1; startPlayback stores this value in ps.playMode.
	 */
	public final int getPlayMode() {
		return 1;
	}

	// 正在播放 设置播放状态为正在播放，音量打开
	public final void startPlayback() {
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		if (ps == null) {
			return;
		}
		videoWndCtrl.setState(0, FunSDK.TS("Play_Opening"));

		// playState is set to 0 before opening, so the icon shows pause. The file is opened under
		// a new handle from allocHandle, attribute 10012 is set to 100, and full volume is forced.
		ps.playMode = getPlayMode();
		ps.playState = 0;
		ps.handle = FunSDK.MediaLocRecordPlay(allocHandle(), ps.filePath, videoWndCtrl.getPlayType(0, VideoMode.GENERAL_VIDEO), 0);

		FunSDK.SetIntAttr(ps.handle, 10012, 100);
		setFullVolume();
	}

	// 强制全屏音量。
	public final void setFullVolume() {
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		// Does nothing until a player handle exists.
		if (ps == null || ps.handle == 0)
			return;
		ps.fullVolume = true;

		FunSDK.MediaSetSound(ps.handle, 100, 0);

	}

	@Override
	public boolean onSingleTap(View view, MotionEvent e) {
		// A single tap on the video toggles the auto-hiding bars.
		if (controlsHelper.isShowing()) {
			controlsHelper.hideAll();
		} else {
			controlsHelper.show();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(View view, MotionEvent e0, MotionEvent e1, float velocity0, float velocity1) {
		return false;
	}

	@Override
	public void onLongPress(View view, MotionEvent e) {
	}

	@Override
	public boolean onScroll(View view, MotionEvent e0, MotionEvent e1, float velocity0, float velocity1) {

		return false;
	}

	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.activity_local_video);
		filePaths = this.getIntent().getStringArrayExtra("filePaths");
		initViews();
		initPlayer();
	}

	@Override
	public void onViewClick(int viewId) {
		if (viewId == R.id.img_back) {
			this.finish();
		} else if (viewId == R.id.play_iv) {
			togglePause();
			updatePlayIcon();
		} else if (viewId == R.id.img_save) {
			// On Android 13 and later, the media read permission is requested according to the
			// file type; earlier versions request external storage write. The save itself runs in
			// onPermissionGranted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if(filePaths[0].endsWith(".jpg")){
					requestPermission(FunSDK.TS("TR_No_Permission_READ_MEDIA_STORAGE"), Manifest.permission.READ_MEDIA_IMAGES);
				}
				else{
					requestPermission(FunSDK.TS("TR_No_Permission_READ_MEDIA_STORAGE"), Manifest.permission.READ_MEDIA_VIDEO);
				}
			} else {
				requestPermission(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops any player that is still open before the activity is torn down.
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		if (ps.handle != 0) {
			FunSDK.MediaStop(ps.handle);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		PlaybackState ps = (PlaybackState) videoWndCtrl.getSelectedChnData();
		// Only a playing player is paused, so on return it stays paused until the user taps play.
		if (ps != null && ps.handle != 0 && ps.playState == 0) { // 按home键暂停
			togglePause();
			updatePlayIcon();
		}
	}

	// 暂停或恢复handle的播放
	public final void togglePause() {
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		if (ps == null) {
			return;
		}
		// With no open handle, for example after the end-of-file message cleared it, a tap
		// restarts playback instead of pausing.
		if (ps.handle != 0) {
			if (ps.playState != 1) {
				FunSDK.MediaPause(ps.handle, 1, 0);
				ps.playState = 1;
			} else {
				FunSDK.MediaPause(ps.handle, 0, 0);
				ps.playState = 0;
			}
		} else {
			startPlayback();
		}
	}

	public final void seekTo(int second) {
		PlaybackState ps = (PlaybackState) videoWndCtrl.getChnData(0);
		if (ps == null) {
			return;
		}

		// second is the seek bar's progress, an offset from startTime. With no handle, the file is
		// reopened from the beginning instead and second is not used.
		if (ps.handle != 0) {
			FunSDK.MediaSeekToTime(ps.handle, second, 0, 0);
		} else {
			ps.handle = FunSDK.MediaLocRecordPlay(allocHandle(), ps.filePath, videoWndCtrl.getPlayType(0, VideoMode.GENERAL_VIDEO), 0);

			FunSDK.SetIntAttr(ps.handle, 10012, 100);
			ps.playState = 0;
			setFullVolume();
		}
	}

	public final void updatePlayIcon() {
		PlaybackState ps = (PlaybackState) videoWndCtrl.getSelectedChnData();
		if (ps == null) {
			return;
		}
		// The pause icon shows while playing and the play icon otherwise.
		setImageViewResource(R.id.play_iv, ps.playState == 0 ? R.drawable.local_video_pause : R.drawable.local_video_play);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags set seeking and update the elapsed label; the setProgress calls made
		// from the 5508 branch arrive with fromUser false.
		if (fromUser) {
			seeking = true;
			((TextView)this.findViewById(R.id.seekbar_left_tv)).setText(AppUtils.formatDuration(progress));
		}
		super.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bars stay visible while the thumb is held.
		controlsHelper.setAutoHide(false);
		super.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only if a user-made change set seeking during this touch; afterwards auto-hide is
		// turned back on and the bars are shown again.
		if (seeking) {
			seekTo(seekBar.getProgress());
			seeking = false;
		}
		controlsHelper.setAutoHide(true);
		controlsHelper.show();
		super.onStopTrackingTouch(seekBar);
	}

	@Override
	public void onPlayerError(PlayVideoWnd playVideoWnd, int errorCode) {

	}

	@Override
	public void onViewChanged(View view, int wndIndex) {
	}

	@Override
	public void onDataReady(Object data, boolean selected) {
		/*
		 * 窗口播放状态变化
		 */
		PlaybackState ps = (PlaybackState) data;
		if (ps == null) {
			return;
		}

		// An unselected window left in playState 2 is resumed and its state reset to 0 before the
		// icon is refreshed.
		if (!selected & ps.playState == 2) {
			FunSDK.MediaPause(ps.handle, 0, 0);
			ps.playState = 0;
			videoWndCtrl.setState(ps.wndIndex, 0);
		}
		updatePlayIcon();
	}

	@Override
	public void onSourceChanged(Object data, boolean selected) {

	}

	@Override
	public void onPermissionDialogClosed(boolean cancel, String permission) {

	}

	@Override
	public void onPermissionGranted(String permission) {
		// A .jpg is saved to the image gallery and anything else is copied as a video. If the
		// result does not count as success, a dialog is shown.
		if(!StringUtils2.isSuccess(filePaths[0].endsWith(".jpg")? FileStorage.saveImageToGallery(this, filePaths[0]): FileStorage.copyVideoAndScan(this, filePaths[0]))){
			MessageDialogs.showConfirmDialog(this, FunSDK.TS("TR_Save_File_To_Phone_Album"), null);
		}
	}
}
