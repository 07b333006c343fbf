/*
 * Plays recorded video from remote devices in one window or in up to four windows. It builds one
 * RecordPlayer per PlayInfo and searches each device's recordings for the chosen calendar day. A
 * horizontal timeline and a by-file fragment both seek the selected window. Each search carries
 * the sequence 10000 plus the window index, and the search callbacks subtract 10000 to find the
 * window, cache its result grid and seek it. The timeline turns scroll pixels into seconds of the
 * day and back, and the scrolling flag plus a Handler keep player progress reports from fighting a
 * drag. The arrays of players, record timers and record counters share one index with
 * multiWinLayout's selected id and are rebuilt together.
 */
package com.mobile.myeye.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.widget.HorizontalListView;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.taba.cctvpro.R;

import app.adapters.MatchRoundAdapter;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.fisheye.player.FishEyePlayerBase;
import callback.MultiWinClickListener;
import listener.OnPageChangeListener;
import listener.OnPlaybackSeekListener;
import listener.OnPlaybackStateListener;
import ui.dialog.InputDialog;
import playback.FileSearcher;
import playback.RecordPlayer;
import playback.RecordPlayerBase;
import app.util.PreferenceStore;
import app.devices.TimeGridModel;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import util.ResUtils;
import config.ByteConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers for window layout, search, progress, timeline scroll, page, fish-eye, device dialog
 * and play state events. Each callback works on the per-window arrays below, mostly through the
 * selected index.
 */
public class RemotePlayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, NewMultiWinLayout.OnMultiWndListener, FileSearcher.SearchListener, RecordPlayerBase.PlayInfoListener, OnPlaybackSeekListener,
		MultiWinClickListener, HorizontalListView.OnScrollListener, OnPageChangeListener, FishEyePlayerBase.PathCallback, DeviceListDialog.DismissListener, OnPlaybackStateListener {
	/**
	 * Found in the layout by findViews. It receives this activity as its play controller and is
	 * kept up to date with the date, the windows and the timeline position.
	 */
	public PlayBackByFileFragment fileFragment;
	public ScrollView scrollView;
	public TimeGridModel timeModel;
	public Calendar calendar;
	public HorizontalListView timeline;
	public RadioGroup timeTypeGroup;
	public FrameLayout videoContainer;
	public FrameLayout bannerContainer;
	public ImageView windowSwitchImage;
	public TextView dateText;
	public TextView tipText;

	/**
	 * Toggled between 1 and MAIN_MAX_WIN_COUNT by the switch_window button, which also swaps the
	 * button's icon.
	 */
	public int windowMode = 1;// 1 for single window, 4 for four windows
	public static final int MAIN_MAX_WIN_COUNT = 4;
	public RelativeLayout.LayoutParams videoLayoutParams;
	public int screenWidth;
	/**
	 * One player per window, indexed like multiWinLayout.getSelectedId(), recordTimers and
	 * recordSeconds. The whole array is replaced in switchWindowLayout.
	 */
	public RecordPlayerBase[] players;
	public NewMultiWinLayout multiWinLayout;
	public TextView speedText;
	public LinearLayout speedBar;
	/**
	 * A one-thread timer per window that ticks recordSeconds once a second while that window
	 * records. The slot is null when no timer is running.
	 */
	public ScheduledExecutorService[] recordTimers;
	/**
	 * A window's timer tick is posted as TIMER_MARGIN plus the window index, which gives 100 to
	 * 103 for four windows, matching the handler's cases.
	 */
	private static final int TIMER_MARGIN = 100;
	public int[] recordSeconds;
	public DeviceListDialog deviceListDialog;
	public int windowCount;
	public WindowManager.LayoutParams windowAttributes;
	public List<PlayInfo> playInfos;
	/**
	 * Id of the window view touched last. onWindowTap toggles pause only when a tap lands on this
	 * same view again.
	 */
	public int lastViewId = -1;
	public FrameLayout.LayoutParams fishEyeParams;
	public SwitchFishEyeView fishEyeView;
	public LinearLayout fragmentContainer;
	public MatchRoundAdapter timeAdapter;
	public DatePickerDialog datePicker;
	/**
	 * Search result grids keyed by window index (the sequence minus 10000), so selecting a window
	 * redraws its timeline without a new search. searchFiles empties it.
	 */
	public Map<Integer, char[][]> pictureCache;
	
	public Handler handler;
	/**
	 * Handler message codes. They must stay clear of the timer codes, which start at TIMER_MARGIN.
	 */
	public static final int UPDATE_TIME_SLIDER = 0;
	public static final int STOP_SCROLL = 1;
	public static final int ROTATE_TO_PORTRAIT = 2;
	
	/**
	 * Set while the user drags the timeline and kept for 500 ms after release. onPlayInfo ignores
	 * progress reports while it is set.
	 */
	public boolean scrolling = false;
	
	public DialogInterface.OnClickListener dateDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){  
			// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the two buttons
			// set up in initPlayback.
			case -1:  
				int datePickYear = datePicker.getDatePicker().getYear();  
				int datePickMonth = datePicker.getDatePicker().getMonth();  
				int datePickDay = datePicker.getDatePicker().getDayOfMonth();  
				dateText.setText(datePickYear+"-"+(datePickMonth + 1)+"-"+ datePickDay);  
				// Only a different day resets every player and starts a new search. Confirming the
				// same date just rewrites the label.
				if(calendar.get(Calendar.YEAR) != datePickYear 
						|| calendar.get(Calendar.MONTH) != datePickMonth
						|| calendar.get(Calendar.DAY_OF_MONTH) != datePickDay){
					calendar.set(datePickYear,datePickMonth,datePickDay);
					for(int i = 0;i < players.length;i++){
						players[i].resetPlay();
					}
					searchFiles();
				}
				break;  
			case -2: 
				datePicker.cancel();
				break;
			}  
		}  
	};
	
	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.remote_activity);

		playInfos = new ArrayList<PlayInfo>();
		// The activity starts with a single window for the device and channel currently chosen in
		// DeviceManager.
		playInfos.add(new PlayInfo(DeviceManager.getInstance().currentChannel, DeviceManager.getInstance().currentDevId));
		windowCount = playInfos.size();
		// The timer and counter arrays are sized to the window count, so index i always refers to
		// the same window as players[i].
		recordTimers = new ScheduledExecutorService[windowCount];
		recordSeconds = new int[windowCount];
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		windowAttributes = getWindow().getAttributes();

		// findViews must run first, because initPlayback uses dateText, multiWinLayout, timeline
		// and fileFragment, which it looks up.
		findViews();
		initPlayback();

		videoLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
		// Dividing by 16/12 gives a 4:3 area: a 1080 px wide screen gets 1080 / 1.333 = 810 px of
		// height.
		videoLayoutParams.height = (int) (screenWidth / (16.0f / 12));
	}

	@SuppressLint("HandlerLeak")
	public final void initPlayback() {
	
		// Runs on the thread that creates it. It performs the debounced seek, clears the drag
		// flag, restores sensor rotation and redraws the record timer label.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TIME_SLIDER:
					// Drops queued duplicates, so a burst of fling or scroll-end messages leads to
					// one seek.
					handler.removeMessages(UPDATE_TIME_SLIDER);
					seekToSelectedTime();
					break;
				case STOP_SCROLL:
					handler.removeMessages(STOP_SCROLL);
					scrolling = false;
					break;
				case ROTATE_TO_PORTRAIT:
					// Sent one second after onBackPressed forces portrait, handing orientation
					// back to the sensor.
					RemotePlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//自动旋转
					break;
				// Timer ticks arrive as TIMER_MARGIN plus a window index. The label always shows
				// the selected window's count, so a tick from any window just refreshes it.
				case 100:
				case 100 + 1:
				case 100 + 2:
				case 100 + 3:
					if(players[multiWinLayout.getSelectedId()].isRecording(0)) {
						((TextView) findViewById(R.id.txt_timer)).setText(recordSeconds[multiWinLayout.getSelectedId()] + "'");
					} else {
						((TextView)findViewById(R.id.txt_timer)).setText("");
					}
					break;
					
				}
			}};
		

		//控制栏日期选择初始化
		calendar = Calendar.getInstance();
		// Calendar months are zero-based, so the label adds 1 while DatePickerDialog takes the raw
		// month.
		dateText.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));

		// No date-set callback is passed. The chosen date is read from the picker inside
		// dateDialogListener when its custom buttons are pressed.
		datePicker = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), dateDialogListener);
		datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), dateDialogListener);
		// One PlayInfo gives one view. getWindowCountFor maps 2 to 4 PlayInfos to four views.
		multiWinLayout.setViewCount(getWindowCountFor(windowCount));
		multiWinLayout.setMultiWinClickListener(this);

		players = new RecordPlayerBase[windowCount];
		pictureCache = new HashMap<Integer, char[][]>(4);

		if(playInfos != null&&playInfos.size()>0){
			for(int i = 0; i < playInfos.size(); i++) {
				// Each player's search filter starts on the current day, with stream type 0 and
				// the window's channel.
				H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
				findInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
				findInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
				findInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
				findInfo.st_6_StreamType = 0;
				findInfo.st_0_nChannelN0 = playInfos.get(i).getChannel();
				players[i] = new RecordPlayer(this, 1, null, findInfo, playInfos.get(i).getDevId(), playInfos.get(i).getChannel());
			players[i].setOnPlayInfoListener(this);
			players[i].setOnSearchListener(this);
			// 设置上下翻滚监听
			players[i].setOnUpDownListener(this);
			// 手势监听
			players[i].setOnGestureListener(this);
			}	
		}
		
		multiWinLayout.setWindows(players);
		multiWinLayout.setOnMultiWndListener(this);
		multiWinLayout.setOnPageChangeListener(this);
		timeModel = new TimeGridModel();
		// The timeline adapter draws the model's rows at the screen width, with columns rows per
		// screen and rowMinutes minutes per row.
		timeAdapter = new MatchRoundAdapter(this, timeModel.rows, screenWidth,timeModel.columns,timeModel.rowMinutes);
		timeline.setAdapter(timeAdapter);
		// The scroll parameter is getTimelineScale, the number of pixels that 15 seconds take at
		// the current row size.
		timeline.setScrollParameter((float) getTimelineScale());
		fileFragment.setPlayController(this);
		fileFragment.setProgressListener(new PlayBackByFileFragment.OnRequestDoneListener() {
			
			@Override
			public void onRequestDone(int requestedPosition) {
				// A finished file request updates the panel only if it belongs to the window that
				// is still selected. The container hides when that window has no files.
				if(requestedPosition == multiWinLayout.getSelectedId()) {
					fileFragment.getFileModel().selectWindow(requestedPosition);
					fileFragment.refreshDevice(requestedPosition);
					if(fileFragment.getFileModel().files.size() > 0) {
						fragmentContainer.setVisibility(View.VISIBLE);
					} else {
						fragmentContainer.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public boolean onWndSelectChange(int viewId, boolean isSelect) {
		if(isSelect) {
			DeviceManager.getInstance().currentDevId = playInfos.get(viewId).getDevId();
			DeviceManager.getInstance().currentChannel = playInfos.get(viewId).getChannel();
			// Play state 0 gets the normal play icon and any other state gets the highlighted one,
			// the same mapping that control_play and onPageChanged use.
			if(players[viewId].getPlayState(0) == 0) {
				if(!players[viewId].isSoundOn(0)) {
					players[viewId].closeSound(0);
					setViewImage(R.id.voice_switch, R.drawable.btn_voice_normal);
				}
				setViewBackground(R.id.control_play, R.drawable.btn_play_normal);
			} else {
				setViewBackground(R.id.control_play, R.drawable.btn_play_highlighted);
			}
			// Reuses the grid cached by onSearchResult instead of searching again.
			if(pictureCache.get(viewId) != null) {
				System.out.println("kbr "+multiWinLayout.getSelectedId());
				timeModel.setData(pictureCache.get(viewId));
				timeAdapter.notifyDataSetChanged();
			}
			if(players[viewId].isRecording(0)) {
				((TextView)findViewById(R.id.txt_timer)).setText(recordSeconds[viewId] + "'");
			}
			speedText.setText(((RecordPlayer)players[viewId]).getSpeedText());
			updateRecordButton(players[viewId]);
			
			if(fileFragment != null) {
				fileFragment.getFileModel().selectWindow(viewId);
				fileFragment.refreshDevice(viewId);
				if(fileFragment.getFileModel().files.size() > 0) {
					fragmentContainer.setVisibility(View.VISIBLE);
				} else {
					fragmentContainer.setVisibility(View.GONE);
				}
			}
		} else {
			players[viewId].closeSound(0);
		}
		return false;
	}

	@Override
	public void onWndMaximize(int viewId, boolean isMax) {

	}

	@Override
	public boolean onWindowTouch(View view, MotionEvent motionevent) {
		// Any touch makes the selected player's device and channel the current ones in
		// DeviceManager.
		DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDevId();
		DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
		if (fishEyeView != null && fishEyeView.isShown()) {
			fishEyeView.hideMenu();
		}
		// The fish-eye control is shown only in single-window mode. In multi-window mode the speed
		// bar is hidden and the fish-eye view is removed.
		if (!multiWinLayout.isSingleWindow()) {
			speedBar.setVisibility(View.GONE);
			videoContainer.removeView(fishEyeView);
		} else {
			// 刷新鱼眼回显
			refreshFishEye();
		}
		// Stored so onWindowTap can recognise a second tap on the same window.
		lastViewId = view.getId();
		return false;
	}

	/**
	 * Together with the three hooks below, this declines to intercept back, long press, scale and
	 * touch on the windows.
	 */
	@Override
	public boolean interceptBack() {
		return false;
	}

	@Override
	public boolean interceptLongPress() {
		return false;
	}

	@Override
	public boolean interceptScale() {
		return false;
	}

	@Override
	public boolean interceptTouch() {
		return false;
	}

	@Override
	public void onFlingUpDown(boolean isUp) {
		// Nothing moves when no search data is loaded.
		List<Map<String, Object>> rows = timeModel.rows;
		if(rows == null || rows.size() <= 0) {
			return;
		}
		long nowTimeStamp = timeModel.getPlayTime();
		// getTimelineScale / 15 is pixels per second, so 1 divided by it is the seconds one pixel
		// covers. At a scale of 1.125 that is about 13.3 s. If play time differs from the
		// selection by more than that, the selection is used.
		if(nowTimeStamp - timeModel.getSelectedSeconds() > 1 / (getTimelineScale() / 15)) {
			nowTimeStamp = timeModel.getSelectedSeconds();
		}
		if(isUp) {
			// minute holds total minutes of the day. For example, 3600 s plus 15 gives minute 60
			// and second 15. A fling down moves 15 s back the same way.
			timeModel.minute = (int) (nowTimeStamp + 15) / 60;
			timeModel.second = (int) (nowTimeStamp + 15) % 60;
		} else {
			timeModel.minute = (int) (nowTimeStamp - 15) / 60;
			timeModel.second = (int) (nowTimeStamp - 15) % 60;
		}
		// Removing before sending collapses rapid flings into one seek.
		handler.removeMessages(UPDATE_TIME_SLIDER);
		handler.sendEmptyMessage(UPDATE_TIME_SLIDER);
	}

	@Override
	public void initViews() {

		// This needs players already built by initPlayback, because the new fish-eye view binds to
		// the selected player and is added at the bottom-left of the video area.
		findViewById(R.id.txt_timer).setClickable(false);
		fishEyeView = new SwitchFishEyeView(this);
		fishEyeView.setCurrentPlayer(players[multiWinLayout.getSelectedId()]);
		fishEyeParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		videoContainer.addView(fishEyeView, fishEyeParams);
	}
	@Override
	public void onCancel() {
		// A cancelled drag clears scrolling at once, unlike onScrollFinished, which clears it 500
		// ms later through the handler.
		scrolling = false;
		if(fileFragment != null) {
			fileFragment.showThumb();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.hours:
			// Scale changes are ignored while no search data is loaded. Hours mode shows 60
			// minutes per row and minutes mode shows 10. The timeline is then scrolled back to the
			// same selected second.
			if(timeModel.rows.size() == 0) {
				return;
			}
			setTimeScale(60);
			updateTimeline(timeModel.getSelectedSeconds());
			break;
		case R.id.minutes:
			if(timeModel.rows.size() == 0) {
				return;
			}
			setTimeScale(10);
			updateTimeline(timeModel.getSelectedSeconds());
			break;
		}
	}

	@Override
	public void onPasswordEntered(String devId) {
		// Restarts every window showing the device whose password was entered, then clears
		// DeviceManager's cached channel names.
		if (devId == null) {
			return;
		}

		for (RecordPlayerBase player : players) {
			if (devId.equals(player.getDevId())) {
				player.stop(0);
				player.play(0);
			}
		}
		DeviceManager.getInstance().clearChannelNames();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait restores the top and bottom bars and the 4:3 height from initData, with the
		// fish-eye control at the bottom. Landscape hides the bars and lets the video fill the
		// screen, with the control centred vertically.
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			findViewById(R.id.top_window).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			videoLayoutParams.height = (int) (screenWidth / (16.0f / 12));
			videoLayoutParams.width = screenWidth;
			adjustFishEyeGravity(1);
		} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			findViewById(R.id.top_window).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
			videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			adjustFishEyeGravity(0);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void showDeviceList() {
		// The guard keeps the dialog from being shown twice. Each show toggles pause on every
		// player and onClose toggles them back, so the two must stay paired.
		if (!deviceListDialog.isAdded()) {
			deviceListDialog.show(getSupportFragmentManager(), "mDeviceListDialog");
			for (RecordPlayerBase pl : players) {
				pl.togglePause(0);
			}
		}
	}

	@Override
	public void onClose() {
		for (RecordPlayerBase pl : players) {
			pl.togglePause(0);
		}
	}

	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btn_back: // 返回
			this.finish();
			break;
		case R.id.time_pick:
			if(!datePicker.isShowing()) {
				datePicker.show();
			}
			break;
		case R.id.record_video: // 录像
			toggleRecord();
			break;
		case R.id.capture_picture: // 抓图
			// The toast appears only when capture returns non-null.
			if (players[multiWinLayout.getSelectedId()].capture(0, MyEyeApplication.defaultImgSavePath) != null) {
				Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.defaultImgSavePath, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.switch_window:
			// Either direction destroys all players and rebuilds them through switchWindowLayout,
			// which also starts a new search.
			if(windowMode == 1) {
				switchWindowLayout(playInfos, MAIN_MAX_WIN_COUNT);
				windowSwitchImage.setImageResource(R.drawable.remote_playback_four);
				windowMode = MAIN_MAX_WIN_COUNT;
				hideFishEye();
			} else {
				switchWindowLayout(playInfos, 1);
				windowSwitchImage.setImageResource(R.drawable.remote_playback_single);
				windowMode = 1;
				showFishEye();
			}
			break;
		// Speed levels 3 to -3 map to 8x down to -8x. The label is also stored on the player, so
		// onWndSelectChange can restore it for each window.
		case R.id.positive_speed_8:
			setSpeedLabel("8x");
			setPlaySpeed(3);
			break;
		case R.id.positive_speed_4:
			setSpeedLabel("4x");
			setPlaySpeed(2);
			break;
		case R.id.positive_speed_2:
			setSpeedLabel("2x");
			setPlaySpeed(1);
			break;
		case R.id.positive_speed_1:
			setSpeedLabel("1x");
			setPlaySpeed(0);
			break;
		case R.id.negative_speed_2:
			setSpeedLabel("-2x");
			setPlaySpeed(-1);
			break;
		case R.id.negative_speed_4:
			setSpeedLabel("-4x");
			setPlaySpeed(-2);
			break;
		case R.id.negative_speed_8:
			setPlaySpeed(-3);
			setSpeedLabel("-8x");
			break;

		case R.id.play_speed:
			if(speedBar.getVisibility() == View.GONE) {
				speedBar.setVisibility(View.VISIBLE);
			} else {
				speedBar.setVisibility(View.GONE);
			}
			break;
		case R.id.control_play:
			// Any running recording is closed before the pause toggle. If the player ends in state
			// 1, its sound is closed and the play button is highlighted.
			stopRecording(multiWinLayout.getSelectedId());
			players[multiWinLayout.getSelectedId()].togglePause(0);
			if(players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
				if(players[multiWinLayout.getSelectedId()].isSoundOn(0)) {
					players[multiWinLayout.getSelectedId()].closeSound(0);
					setViewBackground(R.id.voice_switch, R.drawable.btn_voice_normal);
				}
				setViewBackground(R.id.control_play, R.drawable.btn_play_highlighted);
			} else {
				setViewBackground(R.id.control_play, R.drawable.btn_play_normal);
			}
			break;
		case R.id.voice_switch:
			if(players[multiWinLayout.getSelectedId()].isSoundOn(0)) {
				players[multiWinLayout.getSelectedId()].closeSound(0);
				setViewBackground(R.id.voice_switch, R.drawable.btn_voice_normal);
			} else {
				players[multiWinLayout.getSelectedId()].openSound(0);
			}
			break;
			
		}
	}

	/**
	 * 初始一些控件
	 */
	public final void findViews() {

		// Every view used by initPlayback is looked up here.
		multiWinLayout = (NewMultiWinLayout) findViewById(R.id.mywndviews);
		timeTypeGroup = (RadioGroup) findViewById(R.id.switch_time_type);
		windowSwitchImage = (ImageView) findViewById(R.id.switch_window);
		timeTypeGroup.setOnCheckedChangeListener(this);
		bannerContainer = (FrameLayout) findViewById(R.id.banner_fl);
		dateText = (TextView) findViewById(R.id.time_pick);
		videoContainer = (FrameLayout) findViewById(R.id.fl);
		tipText = (TextView) findViewById(R.id.tv_tip);
		speedBar = (LinearLayout) findViewById(R.id.control_speed_bar);

		//时间轴控件初始化
		timeline = new HorizontalListView(this, null);
		// The timeline is created in code and inserted at index 0 of the banner, so the banner's
		// other children draw above it.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		timeline.setLayoutParams(layoutParams);
		bannerContainer.addView(timeline,0);
		timeline.setOnScrollListener(this);

		// The dialog reports its closing to onClose, which undoes the pause from showDeviceList.
		deviceListDialog = new DeviceListDialog();
		deviceListDialog.setCloseListener(this);
		speedText = (TextView) findViewById(R.id.play_speed);

		fragmentContainer = (LinearLayout) findViewById(R.id.remote_activity_ll_fragment);
		// The fragment is declared in the layout, so it exists once setContentView has run in
		// initData.
		fileFragment = (PlayBackByFileFragment)getSupportFragmentManager().findFragmentById(R.id.record_by_file_fragment);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	/**
	 * Maps a PlayInfo count to a layout size: 1 gives 1, anything up to 4 (including 0) gives 4,
	 * and more than 4 gives 0.
	 */
	public final int getWindowCountFor(int playInfoSize) {
		
		if (playInfoSize == 1) {
			return 1;
		} else if (playInfoSize <= 4) {
			return 4;
		}
		return 0;
	}

	/**
	 * Builds a new fish-eye view for the selected player with bottom-left params but does not add
	 * it. refreshFishEye does that.
	 */
	public void recreateFishEye() {
		fishEyeView = new SwitchFishEyeView(this, players[multiWinLayout.getSelectedId()]);
		fishEyeParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		fishEyeView.setLayoutParams(fishEyeParams);
	}

	@Override
	public void onPlayInfo(String[] sender, String[] mesg, MsgContent arg2) {
		// While the user drags, progress reports are dropped, so they do not overwrite the
		// position being chosen.
		if(scrolling) {
			return;
		}
		// Only progress from the selected window's player handle moves the timeline. mesg must
		// hold hour, minute and seconds fields for seekToTime.
		if(mesg.length >= 3 && arg2.sender == players[multiWinLayout.getSelectedId()].getHandle()) {
			seekToTime(mesg);
		}
	}
	// 鱼眼回显重构
	public final void refreshFishEye() {
		// The view is removed first because addView fails for a view that already has a parent. It
		// is rebuilt only when it belongs to a different player.
		videoContainer.removeView(fishEyeView);
		if (!fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
			recreateFishEye();
			videoContainer.addView(fishEyeView);
		} else {
			videoContainer.addView(fishEyeView);
		}
		// 设置模式
		fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDevId(), players[multiWinLayout.getSelectedId()].getChannel());
	}

	@Override
	public void onSearchResult(Object arg1, int arg2) {
		// arg2 is the search sequence, 10000 plus the window index. A non-null grid is cached for
		// that window, drawn on the shared timeline, and that window is seeked to the current
		// selection. A null result clears the timeline and shows a not-found toast.
		LoadingDialog.dismiss();
		if(arg1 != null) {
			pictureCache.put(arg2 - 10000, (char[][]) arg1);
			timeModel.setData((char[][]) arg1);
			timeAdapter.notifyDataSetChanged();
			seekWindow(arg2);
		} else {
			timeModel.clear();
			timeAdapter.notifyDataSetChanged();
			Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onSearchError(Message msg, MsgContent arg1) {
		
		// For the two codes below, a password dialog opens for the failing window's device,
		// located through seq minus 10000. Every other error goes to ErrorReporter.
		switch (msg.arg1) {
				case -11301:
				case -11318:
			PlayInfo playInfo = playInfos.get(arg1.seq - 10000);
			SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(playInfo.getDevId());			
			// If the device is unknown, no dialog is shown.
			if(deviceInfo == null) {
				return;
			}
			final InputDialog dialog = InputDialog.create(this);
			dialog.setDetails(ByteConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
			dialog.setPasswordText("");
			dialog.setNeutralButton(null, FunSDK.TS("reset_dev_pwd"));
			dialog.setTitleText(FunSDK.TS("input_password"));
			dialog.setSecondaryText(FunSDK.TS("OK"));
			dialog.setPrimaryText(FunSDK.TS("Cancel"));
			dialog.setPrimaryClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.close(false);
				}
			});
			dialog.setSecondaryClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.close(true);
					String pwd = dialog.getInputText();
					// OK stores the typed password locally for the device's MAC and login name. It
					// then repeats the search for that window only, with the same sequence, so the
					// result maps back to it.
					FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), ByteConverter.bytesToString(deviceInfo.st_4_loginName), pwd);
					int[] datetime = {
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH)
					};
					players[arg1.seq - 10000].searchRecordFiles(datetime, arg1.seq);
				}
			});
			dialog.setDismissListener(new InputDialog.DismissListener() {
				
				@Override
				public void onDismissed(DialogInterface dialog, boolean isPositiveAction) {
					
				}
			});		
			dialog.setCancelable(true);
			dialog.show();
			dialog.showSoftInput();
			break;
		default:
			ErrorReporter.getInstance().showError(msg.what, msg.arg1, arg1.str, false);
			break;
		}
	}
	public final void searchFiles() {

		// The loading dialog is dismissed in onSearchResult.
		LoadingDialog.show(FunSDK.TS("Search_File"));
		
		int[] datetime = {
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)
		};
		// 搜索序号 = 10000 + 窗口索引
		for(int i = 0; i < players.length; i++) {
			players[i].searchRecordFiles(datetime, 10000 + i);
		}
		// Old grids are discarded, and the file fragment gets the same date and windows.
		pictureCache.clear();
		fileFragment.setPlayInfos(datetime, playInfos);
	}
	public void setTimeScale(int len) {
		// rowMinutes must change before getTimelineScale runs, because the scale reads it.
		timeModel.setRowMinutes(len);
		timeAdapter.updateData(timeModel.rows, timeModel.columns, len);
		timeline.setScrollParameter((float) getTimelineScale());
		timeAdapter.notifyDataSetChanged();
	}
	
	public final void seekWindow(int seq) {
		int[] datetime = {
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				0,0,0
		};
		// ToTimeType turns midnight of the chosen day into the SDK's time value. Adding the
		// selected seconds gives the absolute seek target, which is passed together with the
		// in-day offset.
		int ts = FunSDK.ToTimeType(datetime) + timeModel.getSelectedSeconds();
		for(int i = 0; i < players.length; i++) {
			// Only the window whose sequence matches seq seeks, but the timeline is redrawn either
			// way.
			if(seq == 10000 + i) {
				players[i].seekTo(timeModel.getSelectedSeconds(), ts);
			}
		}
		updateTimeline(timeModel.getSelectedSeconds());
	}
	public void hideFishEye() {
		speedBar.setVisibility(View.GONE);
		videoContainer.removeView(fishEyeView);
	}
	public void showFishEye() {
		refreshFishEye();
	}
	/**
	 * 0 centres the fish-eye control vertically for landscape and 1 puts it at the bottom for
	 * portrait. Any other value changes nothing.
	 */
	public void adjustFishEyeGravity(int orientation) {
		if (null != fishEyeView) {
			switch (orientation) {
			case 0:
				fishEyeParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
				fishEyeView.setLayoutParams(fishEyeParams);
				break;
			case 1:
				fishEyeParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
				fishEyeView.setLayoutParams(fishEyeParams);
				break;
			default:
				break;
			}
		}
	}
	public void switchWindowLayout(List<PlayInfo> playInfos, int windowCount) {
		this.playInfos = playInfos;
		// Recordings are stopped while the old timer arrays still exist, and every old player is
		// destroyed before the arrays are replaced.
		for(int i = 0; i < players.length; i++) {
			RecordPlayerBase pl = players[i];
			if(pl.isRecording(0)) {
				stopRecording(i);
			}
			pl.destroy(0);
		}
		// windowCount 0 derives the view count from the PlayInfo count. 4 and 1 set it directly.
		switch (windowCount) {
		case 4:
			multiWinLayout.setViewCount(4);
			break;
		case 1:
			multiWinLayout.setViewCount(1);
			break;
		case 0:
			multiWinLayout.setViewCount(getWindowCountFor(playInfos.size()));
			break;
		default:
			break;
		}
		// A window count of 1 builds one player. Any other count builds one player per PlayInfo,
		// so four views with a single PlayInfo still get one player.
		int playersLen = windowCount == 1 ? 1 : playInfos.size();
		// An automatic layout that ends with one player forces single-window mode and its icon.
		if(windowCount == 0 && playersLen == 1) {
			windowSwitchImage.setImageResource(R.drawable.remote_playback_single);
			windowMode = 1;
		}
		players = new RecordPlayerBase[playersLen];
		recordTimers = new ScheduledExecutorService[playersLen];
		recordSeconds = new int[playersLen];
		for(int i = 0; i < playersLen; i++) {
			H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
			findInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			findInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			findInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			findInfo.st_6_StreamType = 0;
			findInfo.st_0_nChannelN0 = playInfos.get(i).getChannel();
			players[i] = new RecordPlayer(this, 1, null, findInfo, playInfos.get(i).getDevId(), playInfos.get(i).getChannel());
			players[i].setOnPlayInfoListener(this);
			players[i].setOnSearchListener(this);
			// 设置上下翻滚监听
			players[i].setOnUpDownListener(this);
			// 手势监听
			players[i].setOnGestureListener(this);
		}
		multiWinLayout.setWindows(players);
		multiWinLayout.setOnMultiWndListener(this);
		// New players start at 1x, and a fresh search fills their timelines.
		setSpeedLabel("1x");
		searchFiles();
	}
	@Override
	public boolean onWindowTap(View view, MotionEvent motionevent) {

		// A second tap on the window tapped last stops recording, toggles pause and returns true.
		// A tap on another window only records its id and returns false.
		if (view.getId() == lastViewId) {
			stopRecording(multiWinLayout.getSelectedId());
			players[multiWinLayout.getSelectedId()].togglePause(0);
			if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
				setViewBackground(R.id.control_play, R.drawable.btn_play_highlighted);
			} else {
				setViewBackground(R.id.control_play, R.drawable.btn_play_normal);
			}
			return true;
		} else {
			lastViewId = view.getId();
			return false;
		}
	}
	@Override
	public void onFishEyeRequest() {

	}
	@Override
	public void onPlayStateChanged(int where, int focus, int what) {
		// 显示鱼眼回显
		if (what == 0) {
			if (players[multiWinLayout.getSelectedId()].isFishEyeVideo(focus)) {
				fishEyeView.showFishEyeMode();
			} else if (players[multiWinLayout.getSelectedId()].isNormalVideo(focus)) {
				fishEyeView.showNormalMode();
			}
		}
		if (what == 1 && players[multiWinLayout.getSelectedId()].isRecording(focus)) {
			setViewImage(R.id.record_video, R.drawable.btn_record);
		}
		if (what == 10) {
			setViewImage(R.id.voice_switch, R.drawable.btn_voice_normal);
		}
	}
	@Override
	public void onOrientationSwitch(boolean oritation) {
		
	}
	public final void toggleRecord() {
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			// Stopping is refused while the record duration is below 4000. Otherwise the path is
			// toasted and the window's timer, counter, label and pending tick messages are
			// cleared.
			if (players[multiWinLayout.getSelectedId()].getRecordDuration() < 4000) {
				Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
				return;
			}
			final String path = players[multiWinLayout.getSelectedId()].stopRecord(0);
			Toast.makeText(this, FunSDK.TS("Record_success") + ":" + path, Toast.LENGTH_SHORT).show();
			if (recordTimers[multiWinLayout.getSelectedId()] != null) {
				recordTimers[multiWinLayout.getSelectedId()].shutdown();
				recordTimers[multiWinLayout.getSelectedId()] = null;
				recordSeconds[multiWinLayout.getSelectedId()] = 0;
				((TextView)findViewById(R.id.txt_timer)).setText("");
				handler.removeMessages(multiWinLayout.getSelectedId() + TIMER_MARGIN);
			}
		} else {
			// 开始录像
			if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 0) {
				if (players[multiWinLayout.getSelectedId()].startRecord(0, MyEyeApplication.defaultVideoSavePath)) {// 这里需要区分哪个窗口正在录像
					// The window index is captured in a final local, so the timer keeps counting
					// for this window even if the selection changes.
					final int windowIndex = multiWinLayout.getSelectedId();
					recordTimers[windowIndex] = Executors.newScheduledThreadPool(1);
					recordTimers[windowIndex].scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							recordSeconds[windowIndex]++;
							// The tick runs on the executor thread, so the label is updated
							// through the handler.
							handler.sendEmptyMessage(TIMER_MARGIN + windowIndex);
						}
					}, 0, 1000, TimeUnit.MILLISECONDS);
				}
			}
		}
		updateRecordButton(players[multiWinLayout.getSelectedId()]);
	}
	
	public final void stopRecording(int windowIndex) {
		// A duration of 4000 or more is passed as true to finishRecord and toasted. Anything
		// shorter passes false. This is also called when nothing is recording, for example before
		// a pause toggle.
		boolean result = players[windowIndex].getRecordDuration() >= 4000;
		players[windowIndex].finishRecord(result);
		if (result) {
			Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.defaultVideoSavePath, Toast.LENGTH_SHORT).show();
		}
		// The record icon and timer label change only when this is the visible window.
		if(windowIndex == multiWinLayout.getSelectedId()) {
			setViewImage(R.id.record_video, R.drawable.btn_record);
			((TextView) findViewById(R.id.txt_timer)).setText("");
		}
		if(recordTimers[windowIndex] != null) {
			recordTimers[windowIndex].shutdown();
			recordTimers[windowIndex] = null;
			recordSeconds[windowIndex] = 0;
			handler.removeMessages(multiWinLayout.getSelectedId() + TIMER_MARGIN);
		}
	}
	/**
	 * Shows the recording or idle record icon for the given player. The idle case also blanks the
	 * timer label.
	 */
	public final void updateRecordButton(FishEyePlayerBase player) {
		if(player.isRecording(0)) {
			setViewImage(R.id.record_video, R.drawable.btn_recording1);
		} else {
			setViewImage(R.id.record_video, R.drawable.btn_record1);
			((TextView) findViewById(R.id.txt_timer)).setText("");
		}
	}
	/**
	 * ts is seconds since midnight. For 3725: second 5, total minutes 62, hours 1, minutes 2.
	 */
	public void updateTimeline(long ts) {
		int totalMinutes,minutes,hours;
		timeModel.second = (int) (ts % 60);
		totalMinutes = (int) (ts / 60);
		hours = (int) (ts / 3600);
		minutes = (int) (ts % 3600 / 60);
		timeModel.setPlayTime((int) ts);
		// r is the list row holding the time and c the minute inside it. Each row is screenWidth /
		// columns pixels wide. With 270 px rows of 60 minutes, 3725 gives r = 1, cf = 2.083,
		// cPosition = 9 and an offset of 279.
		int r = totalMinutes / timeModel.rowMinutes;
		int c = totalMinutes % timeModel.rowMinutes;
		float cf = (float) c + (float) timeModel.second / 60;
		int cPosition = (int) (cf * (screenWidth / timeModel.columns) / timeModel.rowMinutes);
		timeline.scrollToOffset(r * (screenWidth / timeModel.columns) + cPosition);
		// The same time is shown in the tip label and passed to the file fragment as seconds.
		String time = ResUtils.formatHms(hours, minutes, timeModel.second);
		tipText.setText(time);
		if(fileFragment != null) {
			long value = ResUtils.toSeconds(hours, minutes, timeModel.second);
			fileFragment.onGalleryScroll((int)value);
		}
	}
	/**
	 * Uses the same time math as seekWindow, but only for the selected window. UPDATE_TIME_SLIDER
	 * runs this after a drag or fling.
	 */
	public final void seekToSelectedTime() {
		int[] datetime = {
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				0,0,0
		};
		int ts = FunSDK.ToTimeType(datetime) + timeModel.getSelectedSeconds();
		players[multiWinLayout.getSelectedId()].seekTo(timeModel.getSelectedSeconds(), ts);
		updateTimeline(timeModel.getSelectedSeconds());
	}
	@Override
	public void seek(Class<?> clazz, int position) {
		int[] datetime = {
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				0,0,0
		};
		int ts = FunSDK.ToTimeType(datetime) + position;
		players[multiWinLayout.getSelectedId()].seekTo(position, ts);
		updateTimeline(position);
	}
	@Override
	public int OnFunSDKResult(Message msg, final MsgContent ex) {

		return 0;
	}
	/**
	 * time holds hour, minute and a seconds field whose first two characters are used. "13", "05",
	 * "42…" gives total minutes 785 and play time 47142. Non-numeric fields make parseInt throw.
	 */
	public void seekToTime(String[] time) {

		int hour = Integer.parseInt(time[0]);
		int minutes = Integer.parseInt(time[1]);
		int seconds = Integer.parseInt(time[2].substring(0, 2));
		timeModel.second = seconds;
		int totalMinutes = hour * 60 + minutes;
		timeModel.minute = totalMinutes;
		timeModel.setPlayTime(totalMinutes * 60 + seconds);
		int r = totalMinutes / timeModel.rowMinutes;
		int c = totalMinutes % timeModel.rowMinutes;
		float cf = (float) c + (float) timeModel.second / 60;
		// Same pixel mapping as updateTimeline.
		int cPosition = (int) (cf * (screenWidth / timeModel.columns) / timeModel.rowMinutes);
		timeline.scrollToOffset(r * (screenWidth / timeModel.columns) + cPosition);
		String time0 = ResUtils.formatHmsText(time[0], time[1], time[2].substring(0, 2));
		tipText.setText(time0);
		if(null != fileFragment) {
			long value = ResUtils.parseSeconds(time[0], time[1], time[2].substring(0, 2));
			fileFragment.onGalleryScroll((int)value);
		}
	}
	
	/**
	 * Pixels per second of the timeline, times 15. The row width is an integer division cast to
	 * float. For a 270 px row, 60 minutes per row gives 270 / 3600 × 15 = 1.125, 10 minutes per
	 * row gives 270 / 600 × 15 = 6.75, and any other row size gives 0.
	 */
	public float getTimelineScale() {
		float scale = screenWidth / timeModel.columns;
		switch (timeModel.rowMinutes) {
		case 60:
			scale = scale / 3600;
			break;
		case 10:
			scale = scale / 60 / 10;
			break;
		default:
			scale = 0;
			break;
		}
		return scale * 15;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Each start reruns the day's search for every window.
		searchFiles();
	}
	@Override
	public void onStop() {
		// Every player is stopped when the activity leaves view. onResume does not restart them.
		for (RecordPlayerBase pl : players) {
			pl.stop(0);
		}

		super.onStop();
	}
	@Override
	public void onPause() {
		// Only the selected window's recording is stopped here.
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			stopRecording(multiWinLayout.getSelectedId());
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		for (FishEyePlayerBase pl : players) {
			pl.destroy(0);
		}
		// A window that is not selected may still have its record timer running.
		for (ScheduledExecutorService timer : recordTimers) {
			if (timer != null) {
				timer.shutdown();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DeviceManager.getInstance().clearChannelNames();
		// Players in state 1 have any recording stopped and are toggled once, matching the pause
		// that the control_play and showDeviceList paths leave.
		for (int i = 0; i < players.length; i++) {
			RecordPlayerBase player = players[i];
			if (player.getPlayState(0) == 1) {
				if (player.isRecording(0)) {
					stopRecording(i);
				}			
				player.togglePause(0);
			}
		}
		// 恢复鱼眼回显
		if (multiWinLayout.isSingleWindow()) {
			// The fish-eye view uses DeviceManager's current device and channel, which window
			// touches and selection keep equal to the selected player.
			fishEyeView.setFishShow(DeviceManager.getInstance().currentDevId, DeviceManager.getInstance().currentChannel);
		}
		// The screen goes to full brightness only when the stored is_auto_brightest preference is
		// true.
		if (PreferenceStore.getInstance(this).getBoolean("is_auto_brightest", false)) {
			windowAttributes.screenBrightness = 1.0f;
			getWindow().setAttributes(windowAttributes);
		}
	}
	@Override
	public void onScrolling() {
		
		if(timeline.getChildCount() == 0) {
			return;
		}
		scrolling = true;
		int position = timeline.getFirstVisiblePosition();
		// c is how many pixels of the first visible row have scrolled off. seconds = c × columns ×
		// rowMinutes × 60 / screenWidth. With 1080 px, 4 columns, 60 minutes and c = 135, that is
		// 1800 s, so the selection is row × 60 + 30 minutes. Multiplying before dividing keeps
		// whole-second precision.
		int c = timeline.getChildAt(0).getLeft() * -1;
		int m = c * timeModel.columns;
		int seconds = m * timeModel.rowMinutes * 60 / screenWidth;
		timeModel.minute = position * timeModel.rowMinutes + seconds / 60;
		timeModel.second = seconds % 60;
		// Only the label moves during the drag. The seek waits for onScrollFinished.
		tipText.setText(ResUtils.formatSeconds(timeModel.getSelectedSeconds()));
	}

	@Override
	public void onScrollStarted() {
		if(timeline.getChildCount() == 0) {
			return;
		}
		// Uses the same pixel-to-seconds math as onScrolling, so the file fragment shows the time
		// at the start of the drag.
		int row = timeline.getFirstVisiblePosition();
		int c = timeline.getChildAt(0).getLeft() * -1;
		int m = c * timeModel.columns;
		int seconds = m * timeModel.rowMinutes * 60 / screenWidth;
		timeModel.minute = row * timeModel.rowMinutes + seconds / 60;
		timeModel.second = seconds % 60;
		if(null != fileFragment) {
			fileFragment.showTime(timeModel.getSelectedSeconds());
		}
		// Smooth scrolling of the outer ScrollView is turned off during a drag and turned back on
		// in onScrollFinished.
		scrollView.setSmoothScrollingEnabled(false);
	}

	@Override
	public void onScrollFinished() {
		List<Map<String, Object>> rows = timeModel.rows;
		if(rows != null && rows.size() > 0) {
			// Seeks through the handler, and keeps scrolling true for 500 ms so late progress
			// reports cannot jump back. With no rows there is nothing to seek and the flag clears
			// at once.
			handler.sendEmptyMessage(UPDATE_TIME_SLIDER);
			handler.sendEmptyMessageDelayed(STOP_SCROLL, 500);
		} else {
			scrolling = false;
		}
		if(fileFragment != null) {
			fileFragment.showThumb();
		}
		scrollView.setSmoothScrollingEnabled(true);
	}

	@Override
	public void onPageChanged(int oldPosition, int newPosition) {
		
		// The new page is selected first so DeviceManager and the controls follow it. The old page
		// then loses its sound.
		onWndSelectChange(newPosition, true);
		onWndSelectChange(oldPosition, false);
		
		if(players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
			setViewBackground(R.id.control_play, R.drawable.btn_play_highlighted);
		} else {
			setViewBackground(R.id.control_play, R.drawable.btn_play_normal);
		}
		// The fish-eye control follows the new page only in single-window mode.
		if (multiWinLayout.isSingleWindow()) {
			refreshFishEye();
		} else {
			videoContainer.removeView(fishEyeView);
		}
	}

	public void setPlaySpeed(int level) {
		// Applies only to the selected window. Levels run from -3 to 3, as set in onViewClick.
		players[multiWinLayout.getSelectedId()].setPlaySpeed(level);
	}
	
	public final void setSpeedLabel(String speed) {
		// The label is shown and saved on the selected player. The cast holds because initPlayback
		// and switchWindowLayout only create RecordPlayer instances.
		speedText.setText(speed);
		((RecordPlayer)players[multiWinLayout.getSelectedId()]).setSpeedText(speed);
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only returns to portrait and does not leave the activity. The delayed
		// message hands rotation back to the sensor one second later.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			adjustFishEyeGravity(1);
			handler.sendEmptyMessageDelayed(ROTATE_TO_PORTRAIT, 1000);
			return;
		}
		super.onBackPressed();
	}
	
}
