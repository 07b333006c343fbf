/*
 * Shows live video from one or more device channels and drives recording, capture, sound,
 * talk-back, PTZ, fish-eye and white-light controls for the selected window. launch packs a
 * PlayInfo list into the intent, initData reads it, and loadDevices chooses between device-side
 * split mode (isMultiChannel, driven by OPMultiChannelSplit commands and the
 * onSplitSuccess/onSplitFailed callbacks) and local mode, where up to four LivePreviewPresenter
 * windows are built and paged in place. Most actions act on
 * players[multiWinLayout.getSelectedId()] and write DeviceManager's currentDevId and
 * currentChannel, which the PTZ, settings and playback paths read. players, recordTimers and
 * recordSeconds are indexed by window and are reallocated together.
 */
package com.mobile.myeye.monitor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AVEncMultiChannelEncode;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.lib.bean.MultiChannel;
import com.lib.bean.OPMultiChannelSplit;
import com.lib.bean.UartPTZControlCmd;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.device.account.view.DevModifyPwdActivity;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.dialog.NumberPickDialog;
import com.mobile.myeye.entity.ImageConfig;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.setting.DevEncodeSettingActivity;
import com.mobile.myeye.view.MessageListener;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SplitRelativeLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.PtzView;

import app.base.BaseActivity;
import app.base.PermissionActivity;
import callback.DeviceConfigCallback;
import callback.MultiWinClickListener;
import listener.OnPageChangeListener;
import listener.OnPlaybackSeekListener;
import listeners.TimeSelectListener;
import cameraparam.CameraParamModelApi;
import cameraparam.CameraParamView;
import check.PermissionChecker;
import app.device.PlayerController;
import app.device.PtzCommandManager;
import app.device.ResultCallback;
import app.device.SystemInfoManager;
import app.device.ViewSlideController;
import ui.dialog.MessageDialog;
import fisheye.FishEyeParams;
import fisheye.VideoMode;
import util.DensityUtil;
import app.dialog.MessageDialogs;
import app.whitelight.WhiteLightSettings;
import app.whitelight.WhiteLightSettingsVariant;
import ui.dialog.LoadingDialog;
import app.device2.DeviceInfo;
import app.device2.DeviceManager;
import camerasettings.CameraParamModel;
import app.fisheye.player.FishEyePlayerBase;
import app.preset.PresetDialog;
import app.preview.live.LivePreviewPresenter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.PreferenceStore;
import util.StringUtils2;
import config.ByteConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements many callback interfaces so that presenters, layouts, the config model, dialogs and
 * the PTZ view all call back into this one instance; most of those callbacks only read or write
 * the fields below, so they share state with the click handlers.
 */
public class MonitorActivity extends PermissionActivity implements OnPlaybackSeekListener,
        NewMultiWinLayout.OnMultiWndListener, MultiWinClickListener,
        OnPageChangeListener, FishEyePlayerBase.PathCallback, SplitRelativeLayout.SimpleGestureListener, CompoundButton.OnCheckedChangeListener, MessageListener, DeviceConfigCallback, TimeSelectListener, FishEyePlayerBase.StateListener, ResultCallback, CameraParamView, PtzView.OnPtzViewListener {

    /**
     * Holds the views whose visibility flips between portrait and full screen. It looks views up
     * by id, so it can only be built after setContentView; initPanels builds a new one each time
     * initLayout runs.
     */
    public class ControlPanels {

    	// -- fields ------------------------------------------

		public ViewSlideController	panelHelper;
		public RelativeLayout		titleBar;
		public LinearLayout		topView;
		public LinearLayout		centerMenu;
		public RelativeLayout		bottomRl;
		public LinearLayout		bottomView;
		public ScrollView			floatFocus;
		public ImageButton			reversalButton;
		public RelativeLayout		streamMdType;
		public RelativeLayout		streamMdTypeRight;
		public ImageButton			backButton;
		public RelativeLayout		ptzRl;				//右侧PTZ面板
		/**
		 * Drag handle for the right PTZ panel; panelDragListener scrolls ptzRl by the finger
		 * movement on this button.
		 */
		public Button				centerButton;
    	
    	// -- getters ------------------------------
    	
		public ViewSlideController getHelper()			{ return panelHelper; }
    	
    	// -- constructor ------------------------------------
    	
    	public ControlPanels(Activity activity)
    	{
    		// Every lookup runs against the activity's current content view; a missing id leaves
    		// the field null and the later setVisibility calls in enterFullScreen or
    		// exitFullScreen would throw.
    		titleBar		= (RelativeLayout)	activity.findViewById(R.id.title);
    		topView			= (LinearLayout)	activity.findViewById(R.id.top_view);
    		centerMenu		= (LinearLayout)	activity.findViewById(R.id.center_menu);
    		bottomView		= (LinearLayout)	activity.findViewById(R.id.bottom_view);
    		bottomRl		= (RelativeLayout)	activity.findViewById(R.id.bottom_rl);
    		ptzRl			= (RelativeLayout)	activity.findViewById(R.id.ptz_rl);
    		centerButton	= (Button)			activity.findViewById(R.id.fl_center);
    		floatFocus		= (ScrollView)		activity.findViewById(R.id.float_fucs);
    		reversalButton	= (ImageButton)		activity.findViewById(R.id.fl_reversal);
    		streamMdType	= (RelativeLayout)	activity.findViewById(R.id.rl_stream_md_type);
    		streamMdTypeRight = (RelativeLayout)	activity.findViewById(R.id.rl_stream_md_type_right);
    		backButton		= (ImageButton)		activity.findViewById(R.id.img_back);
    		// Only the three views added here are slid in and out by the helper; onWndTouch
    		// toggles them in full screen. Animation starts in the state of isFullScreen at
    		// construction and is updated again by enterFullScreen and exitFullScreen.
    		panelHelper		= new ViewSlideController(activity);
    		panelHelper.animationEnabled = MonitorActivity.this.isFullScreen;
    		panelHelper.addView(floatFocus, 3);
    		panelHelper.addView(streamMdType, 2);
    		panelHelper.addView(streamMdTypeRight, 2);
    	}
    }

    /**
     * Follows the system auto-rotate switch while the page is visible: onResume registers it and
     * onPause and onDestroy unregister it.
     */
    public class RotationObserver extends ContentObserver{
        public ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            // The resolver comes from the outer activity, so register and unregister act on the
            // same resolver instance.
            mResolver = getContentResolver();
        }

        // 监听系统自动旋转开关
        public void register(){
            mResolver.registerContentObserver(Settings.System.getUriFor
                    (Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregister() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Posts to timerHandler, which is created during activity construction and therefore
            // runs on the main thread, so the orientation calls below happen on the UI thread.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Auto-rotate on lets the sensor decide orientation; off forces portrait and
                    // also drops the full-screen layout, because it depends on landscape.
                    if (readAutoRotate()==1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        exitFullScreen();
                    }
                }
            });
        }
    }

	public String						recordPath;
	/**
	 * screenWidth sizes the portrait video area; viewCount is the window count per page in local
	 * mode (1, 4, 9 or 16); channelCount is the channel total paged in local mode; multiWinCount
	 * is the window count last applied by the device in split mode.
	 */
	public int 							screenWidth, viewCount,channelCount, multiWinCount;
	/**
	 * Usable channel total from the device info; when it is above one, loadDevices replaces
	 * playInfos with one entry per channel index.
	 */
	public int 							canUsedChannels;
	/**
	 * Set when an HD/SD toggle waits for the multi-channel encode config; it is exposed through
	 * isHdPending and setHdPending to whatever holds this activity as its CameraParamView.
	 */
	public boolean 						hdPending;
	/**
	 * Set whenever a split command is built; onSplitFailed uses it to put currentWinType back to
	 * multiWinCount, and onSplitFinished clears it.
	 */
	public boolean 						splitChanged;
	/**
	 * Last state passed to onPlayStateChanged; OnChannelSelected restarts the first player when it
	 * equals 13.
	 */
	public int 							playState;
	/**
	 * Channels on the current split page in window order; window positions from the split layer
	 * index into it, so its size bounds valid positions.
	 */
	public List<Integer> 					multiChannelIds = new ArrayList<>();
	/**
	 * Channel numbers from the launch list when all entries belong to one device; initPlayers uses
	 * each value as an index into playInfos, which works because loadDevices rebuilds playInfos
	 * with channel i at index i.
	 */
	public List<Integer> 					selectedChannelIds = new ArrayList<>();
	public List<PlayInfo> 					playInfos = new ArrayList<>();
	public List<String> 					devIdList = new ArrayList<>();
	public String 							devId;
	/**
	 * Seconds recorded per window and the one-thread timer that counts them; both arrays are sized
	 * with the players in initPlayers or rebuildPlayers, and a null timer slot means that window
	 * is not being timed.
	 */
	public int[] 							recordSeconds;
	public ScheduledExecutorService[] 		recordTimers;
	public int 							mixedChannel = -1;// 混合通道号, 小于0表示不是混合通道
	public MultiChannel 					multiChannel;
	/**
	 * Set from arg1 of SDK message 5151 when positive; onVideoBufferEnd checks it for the values 5
	 * and 2 before prompting for a password change.
	 */
	public int 							sessionType;
	public CameraParamModelApi 			configSender;
	/**
	 * Layout params of the video container, changed in place: height is width times 3/4 in
	 * portrait and MATCH_PARENT in full screen.
	 */
	public RelativeLayout.LayoutParams 	containerParams;
	public float 							density;
	/**
	 * isFirstLoad is cleared by onPlayStart or onSplitFinished, and while it is true onSplitFailed
	 * hides the split layer. useSelectedChannels is set in local mode and makes initLayout and
	 * initPlayers use selectedChannelIds.
	 */
	public boolean isFirstLoad = true, useSelectedChannels = false;
	/**
	 * Window count chosen for the device split; it can differ from multiWinCount until the device
	 * confirms through onSplitSuccess.
	 */
	public int currentWinType;
	/**
	 * isBroadcast and intercomChannel are chosen in the intercom dialog and passed to startTalk;
	 * isNvrOrDvr comes from a per-device preference and is passed to every flip/mirror call.
	 */
	public boolean isMultiChannel, isBroadcast, isNvrOrDvr, isFullScreen;
	public int intercomChannel;
	/**
	 * True while the talk button is held; onViewClick ignores every click during that time.
	 */
	public boolean isTalking = false;
	public AVEncMultiChannelEncode encodeConfig;
	public OPMultiChannelSplit splitConfig;
	public GeneralLocation mLocation;
	/**
	 * Last raw touch position of the PTZ panel drag, used to turn each move into a delta.
	 */
	public int lastTouchX;
	public int lastTouchY;
	/**
	 * Flip/mirror state for the current device channel; created lazily in the flip and mirror
	 * clicks and replaced by query results in onCmdResult.
	 */
	public UartPTZControlCmd ptzCmd;
	public PresetDialog tourController;
	public NewMultiWinLayout multiWinLayout;
	public SplitRelativeLayout splitLayout;
	public ImageView streamBtn, talkBackBtn;
	public RelativeLayout bottomLayout, talkBackLayout, ptzLayout;
    public ConstraintLayout ptzButtonLayout;
	public PtzCommandManager ptzController;
	/**
	 * One presenter per visible window; the array index is the window id that
	 * multiWinLayout.getSelectedId returns, so every array built alongside it must have at least
	 * the same length.
	 */
	public LivePreviewPresenter[] players;
	public PtzView ptzView;
	public NestedScrollView presetLayout; //预置点和巡航
	public CheckBox lightSwitch;
	public FrameLayout fishEyeLayout;
	public LinearLayout extendViewContent;
	public SwitchFishEyeView fishEyeView;

	public ControlPanels controlPanels;
	public ImageConfig imageConfig;

	public RelativeLayout intercomTypeLayout;
	public ListSelectItem flipItem, mirrorItem;
    public NumberPickDialog numberPickDialog;
	public WifiManager wifiManager;
	public boolean networkChanged;
	public AlertDialog permissionDialog;

	public WindowManager.LayoutParams windowParams;
	public RotationObserver rotationObserver;

    /**
     * Builds the whole page: content view and metrics first, then the launch list, device analysis
     * and views. Steps must stay in this order because initDevices creates players through
     * configSender and the container params are read from a view that initDevices looks up.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_monitor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;
		listenersEnabled = false;
		// The list comes from the bundle written by launch; if it is missing the page closes
		// before any view or player exists.
		ArrayList<PlayInfo> PlayerList = getIntent().getBundleExtra("bundle").getParcelableArrayList("devIds");
		if (PlayerList == null) {
			finish();
			return;
		}
		configSender = new CameraParamModel(this);
		playInfos.addAll(PlayerList);
		// Collected before loadDevices, because loadDevices may replace playInfos with one entry
		// per channel while devIdList must reflect the devices actually launched.
		collectDevIds();
		windowParams = getWindow().getAttributes();
		loadDevices(playInfos, true);
		FunSDK.DevGetConnectType(allocHandle(), devId, 0);
		initDevices();
		containerParams = (RelativeLayout.LayoutParams) fishEyeLayout.getLayoutParams();
		// 4:3 height from the screen width, for example 1080 px wide gives 810 px high.
		containerParams.height = (int) ((screenWidth) / (4.00f / 3.00f));
		// Only created here. It is registered in onResume and unregistered in onPause and onDestroy.
		rotationObserver = new RotationObserver(timerHandler);
    }

	@Override
	public MultiChannel getMultiChannel() {
		return multiChannel;
	}

    /**
     * Appends each device id once in list order, for example entries A/0, A/1, B/0 give [A, B]; a
     * list of size one means a single device and enables the password prompt.
     */
    public void collectDevIds() {
		for (int i = 0; i < playInfos.size(); i++) {
			if (!devIdList.contains(playInfos.get(i).getDevId())) {
				devIdList.add(playInfos.get(i).getDevId());
			}
		}
	}
    
    /**
     * Decides split or local mode and fills the channel lists. It requires every entry to share
     * one device id and keeps devId as that id; initData passes true so the split config is built,
     * onPlayStart passes false, which always ends in local mode.
     */
    public final void loadDevices(List<PlayInfo> playInfos, boolean needAdvanced) { // needAdvanced: 是否初始化多通道分割配置
		selectedChannelIds.clear();
		String checkDevId=null;
		devId = null;
		for (PlayInfo playInfo:playInfos) {
			devId = playInfo.getDevId();
			if (checkDevId==null) {
				checkDevId = devId;
			}
			// On the first differing device id the method marks the manager as not loaded and
			// returns, leaving selectedChannelIds partly filled and devId set to that differing
			// id.
			if (!devId.equals(checkDevId)) {
				DeviceManager.getInstance().loaded = false;
				return;
			}
			selectedChannelIds.add(playInfo.getChannel());
			checkDevId = devId;
		}
		// Reached only when all entries share one device, so devId now names that device for the
		// lookups below.
		DeviceManager.getInstance().loaded = true;
		SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(devId);
		if (deviceInfo == null || deviceInfo.getChannel() == null) {
			return;
		}
		// A non-negative mixed channel for a device that is not found by local search puts the
		// page into split mode with that channel.
		int mixed = FunSDK.GetDSSMixedChannel(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), 0);
		if (mixed>=0 && FunSDK.DevIsSearched(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), ByteConverter.objectToBytes(new SDK_CONFIG_NET_COMMON_V2()))!=1) {
			isMultiChannel = true;
			mixedChannel = mixed;
		}
		else {
			// Otherwise split mode follows the stored per-device flag (1 means on), but is forced
			// off when the device is found by local search or its MAC string fails isValidKey.
			isMultiChannel = PreferenceStore.getInstance(this).getInt(devId + "MultiChannel", -1) == 1;
			mixedChannel = -1;
			if (FunSDK.DevIsSearched(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), ByteConverter.objectToBytes(new SDK_CONFIG_NET_COMMON_V2()))==1
					|| !AppUtils.isValidKey(ByteConverter.bytesToString(deviceInfo.st_0_Devmac))) {
				isMultiChannel = false;
			}
		}
        // The split config is built only in split mode when requested; any other combination falls
        // to the local-mode branch.
        if (needAdvanced && isMultiChannel) {
			multiChannelIds.clear();
			for (int i = 0; i < playInfos.size(); i++) {
				PlayInfo playerInfo = playInfos.get(i);
				multiChannelIds.add(playerInfo.getChannel());
			}
			canUsedChannels = 1;
			channelCount = 1;
			splitConfig = new OPMultiChannelSplit();
			// Window count is the smallest grid that holds the list: 1 entry gives 1, 2 to 4 give
			// 4, 5 to 9 give 9, more than 9 give 16; 6 entries therefore give 9 windows.
			if (playInfos.size() == 1) { // 单通道
				multiWinCount = 1;
			} else if (playInfos.size() > 1 && playInfos.size() <= 4) {
				multiWinCount = 4;
			} else if (playInfos.size() > 4 && playInfos.size() <= 9) {
				multiWinCount = 9;
			} else if (playInfos.size() > 9) {
				multiWinCount = 16;
			}
			currentWinType = multiWinCount;
			updateWinSelection(currentWinType);
			splitChanged = true;
			splitConfig.setSplitWinType(multiWinCount);
			// The split holds at most one page of channels: 6 entries with 9 windows give 6 split
			// channels, 20 entries with 16 windows give the first 16.
			int[] split = new int[multiWinCount > playInfos.size() ? playInfos.size() : multiWinCount];
			for (int i = 0; i < split.length; i++) {
				split[i] = playInfos.get(i).getChannel();
			}
			splitConfig.setChannelNumber(split.length);
			splitConfig.setSplitChannel(split);
			// The first split channel becomes current, so PTZ and settings act on it until the
			// user picks another window.
			DeviceManager.getInstance().currentChannel = split[0];
        }else {
			// Clears split mode even if it was detected above, which happens when needAdvanced is
			// false.
			isMultiChannel = false;
			useSelectedChannels = true;
		}
		// With one usable channel the launch list is kept; with more, it is replaced by entries
		// 0..n-1 for devId, so 8 usable channels give channels 0 through 7.
		canUsedChannels= deviceInfo.getChannel().getCanUsedChannelSize();
		if (canUsedChannels == 1){
			return;
		}
		playInfos.clear();
		for (int i = 0; i < canUsedChannels; i++) {
			playInfos.add(new PlayInfo(i, devId));
		}
	}

	/**
	 * True only with a context, exactly one launched device and a stored version for this device
	 * that differs from the current app version; the cancel button of the password prompt stores
	 * the current version, which silences the prompt until the app version changes.
	 */
	public boolean needsPwdChange() { // 是否需要提示修改设备密码
		if(getContext() ==null){
			return false;
		}
		if (devIdList.size()!=1) {
			return false;
		}
		if (StringUtils2.isEqual(PreferenceStore.getInstance(getContext()).getString("need_hint_modify_dev_pwd_version"+devId, null), DensityUtil.getAppVersionName(getContext()))) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the portrait and full-screen record icons together from stream 0 of the given presenter
	 * and blanks both timer texts when it is not recording.
	 */
	public final void updateRecordButton(FishEyePlayerBase playerBase) {
        if (playerBase.isRecording(0)) {
            setImageButtonResource(R.id.btn_record, R.drawable.btn_recording);
            setImageButtonResource(R.id.fl_record, R.drawable.btn_tool_record_highlighted);
        } else {
            setImageButtonResource(R.id.btn_record, R.drawable.btn_record);
            setImageButtonResource(R.id.fl_record, R.drawable.btn_tool_record);
			((TextView) findViewById(R.id.txt_timer)).setText("");
			((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
		}
	}

	/**
	 * Shows the flip/mirror button only when the app allows it and one window is maximized;
	 * loadCameraParams hides it before requesting, so it appears only after the camera parameters
	 * arrive.
	 */
	@Override
	public void onCameraParamLoaded() {
		if (AppConfig.isReversalSupported(getContext())) {
			if (multiWinLayout.isMaximized()) {
				findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swaps up/down codes 0 and 1 when the cached PTZ state is flipped and left/right codes 2 and
	 * 3 when mirrored, the same mapping sendPtzMove uses for the panel buttons.
	 */
	@Override
	public void onDirectionChanged(int direction, boolean stop) {
		// 翻转或镜像时方向取反
		if (direction == 1) {
			if (isPtzFlipped(devId)) {
				direction = 0;
			}
		} else if (direction == 0) {
			if (isPtzFlipped(devId)) {
				direction = 1;
			}
		} else if (direction == 2) {
			if (isPtzMirrored(devId)) {
				direction = 3;
			}
		} else if (direction == 3 && isPtzMirrored(devId)) {
			direction = 2;
		}
		// The command goes through the selected window but with DeviceManager's current channel,
		// which in split mode is the channel picked in the split layer rather than the presenter's
		// own channel.
		players[multiWinLayout.getSelectedId()].controlPtz(direction, stop, DeviceManager.getInstance().currentChannel);
	}

    /**
     * Handles every view registered with setOnClickListener(this) in initBottomViews, initPanels
     * and bindControlClicks, branching on the view id.
     */
    @Override
    public void onViewClick(int viewId) {
        // Any click during push-to-talk is dropped so the layout cannot change while audio is
        // being sent.
        if (isTalking) {
            return;
        }
        if (viewId == R.id.back_btn) {
            // Config type 3 returns to the main page with CLEAR_TOP; any other type just closes
            // this page.
            if (DeviceManager.getInstance().getConfigs().getType() == 3) {
                finish();
                Intent intent = new Intent(this, MainPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (viewId == R.id.btnWndSelect1) {
            // isFastClick drops repeated presses so one tap does not start two rebuilds or split
            // commands.
            if (AppUtils.isFastClick()) {
                return;
            }
            // In split mode the device redraws the grid, so only a split command is sent and the
            // local windows stay as they are.
            if (isMultiChannel) { // 多通道分割
                if (multiWinCount != 1) {
                    findViewById(R.id.btnWndSelect1).setPressed(true);
                    splitLayout.setmIsSingleWnd(true);
                    switchToSingleWnd(1);
                }
                return;
            }
			// Current device and channel are taken before applyWinCountSingle releases and
			// rebuilds the players.
			DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
			DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannelId();
            if (viewCount != 1) {
                applyWinCountSingle(1);
            }
			updateFishEye();
        }else if (viewId == R.id.btnWndSelect16) {
            if (AppUtils.isFastClick()) {
                return;
            }
            if (isMultiChannel) { // 多通道分割
                if (multiWinCount != 16) {
                    switchToSingleWnd(16);
                }
                return;
            }
			// The fish-eye overlay belongs to a single window, so it is removed whenever a
			// multi-window grid is chosen.
			if (viewCount != 16) {
				applyWinCountSingle(16);
				fishEyeLayout.removeView(fishEyeView);
			}
		}else if (viewId == R.id.btnWndSelect4) {
            if (AppUtils.isFastClick()) {
                return;
            }
            if (isMultiChannel) { // 多通道分割
                if (multiWinCount != 4) {
                    switchToSingleWnd(4);
                }
                return;
            }
			if (viewCount != 4) {
				applyWinCountSingle(4);
				fishEyeLayout.removeView(fishEyeView);
			}
		}else if (viewId == R.id.btnWndSelect9) {
            if (AppUtils.isFastClick()) {
                return;
            }
            if (isMultiChannel) { // 多通道分割
                if (multiWinCount != 9) {
                    switchToSingleWnd(9);
                }
                return;
            }
			if (viewCount != 9) {
				applyWinCountSingle(9);
				fishEyeLayout.removeView(fishEyeView);
			}
		}else if(viewId == R.id.btn_capture || viewId == R.id.fl_capture) {
			Log.d("apple","mIsMultiChanel"+isMultiChannel);
			Log.d("apple","mRelativeSplit"+splitLayout);
			Log.d("apple","mRelativeSplit.isSingleWnd()"+!splitLayout.isSingleWnd());
            // Capture is refused while the split layer shows several channels in one stream.
            if (isMultiChannel && splitLayout != null && !splitLayout.isSingleWnd()) {
                Toast.makeText(this, FunSDK.TS("multichannel_not_support"), Toast.LENGTH_SHORT).show();
            } else {
				capturePicture();
            }
        } else if (viewId == R.id.btn_menu) { // 设备配置
            if (AppUtils.isFastClick()) {
                return;
			}
			// Settings use the selected window's device; the channel is overwritten only in local
			// mode so split mode keeps the channel chosen in the split layer.
			DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
			if (!isMultiChannel) {
				DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannelId();
			}
			startActivity(new Intent(this, DevMenuSettingActivity.class));
		}else if (viewId == R.id.btn_record || viewId == R.id.fl_record) {
            if (isMultiChannel && splitLayout != null && !splitLayout.isSingleWnd()) {
                Toast.makeText(this, FunSDK.TS("multichannel_not_support"), Toast.LENGTH_SHORT).show();
            } else {
					toggleRecord();
            }
        } else if (viewId == R.id.btn_voice || viewId == R.id.fl_sound) {
            toggleVoice();
        } else if (viewId == R.id.fl_hd_sd || viewId == R.id.stream) { //切换清析度
            // HD/SD switch. When maximized, recording and sound on the selected window are stopped
            // first because the switch restarts its stream.
            if (multiWinLayout.isMaximized()) {
                if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
					stopRecording(multiWinLayout.getSelectedId());
				}
				if (players[multiWinLayout.getSelectedId()].isAudioOn()) {
					players[multiWinLayout.getSelectedId()].muteSound();
				}

                // Split mode changes resolution through the device encode config, so the config is
                // requested first with hdPending raised.
                if (isMultiChannel) {
                    hdPending = true;
					//请求多窗编码配置
					requestMultiChannelEncode();
				} else {
						toggleStreamQuality();
				}
			} else {
					// In the grid only main stream (0) to sub stream (1) is allowed; asking for HD
					// from the grid only shows a notice.
					if (players[multiWinLayout.getSelectedId()].getStreamType(0) == 0) {
						players[multiWinLayout.getSelectedId()].stopPlay();
						players[multiWinLayout.getSelectedId()].setStreamType(1);
						streamBtn.setImageResource(R.drawable.btn_sd);
						setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
					} else {
						Toast.makeText(this, FunSDK.TS("Can_not_use_HD_in_this_mode"), Toast.LENGTH_SHORT).show();
					}
			}
		}else if (viewId == R.id.fl_ptz) {
			// Toggles the floating PTZ panel between GONE and VISIBLE.
			controlPanels.ptzRl.setVisibility(controlPanels.ptzRl.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}else if(viewId == R.id.fl_reversal){// 同时切换上下翻转和左右镜像
				// The loading dialog is rebound when its activity is gone or finishing, so it
				// attaches to this page.
				if (LoadingDialog.getActivity()==null || LoadingDialog.getActivity().isFinishing()) {
					LoadingDialog.bindActivity(MonitorActivity.this);
				}
            LoadingDialog.show(FunSDK.TS("Waiting2") );
				// Flip and mirror are toggled together between 0 and 1, so a picture with neither
				// becomes rotated by both.
				imageConfig.setPictureFlip(imageConfig.getPictureFlip() == 0 ? 1 : 0);
				imageConfig.setPicureMirror(imageConfig.getPicureMirror() == 0 ? 1 : 0);
                // The config is sent only when imageConfig yields a non-empty message for the
                // selected device and channel.
                if (imageConfig.getSendMsg() != null && imageConfig.getSendMsg().length()>0) {
					configSender.setDevConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), "Camera.Param", imageConfig.getSendMsg()
							, players[multiWinLayout.getSelectedId()].getChannelId(), 5000, 100);
                }
        } else if (viewId == R.id.full_wnd_btn) {
            // Forcing landscape makes onConfigurationChanged call enterFullScreen; camera
            // parameters are reloaded so the flip button matches the selected channel.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
			loadCameraParams();
            //自动旋转
			if (readAutoRotate()==1) {
				// With auto-rotate on, the sensor takes over again after 3000 ms so the user can
				// rotate back by turning the phone.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}, 3000);
			}
        } else if (viewId == R.id.img_back) {
            // Leaves full screen and returns to portrait, then hands orientation back to the
            // sensor after 3000 ms when auto-rotate is on.
            if (isFullScreen) {
                exitFullScreen();
            }
			if(AppUtils.isLandscape(this)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//自动旋转
			if (readAutoRotate()==1) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}, 3000);
			}
		}else if (viewId == R.id.intercom) {

			// When the device reports IPC talk support for the selected channel (array index
			// checked against its length) the talk-type chooser is shown; otherwise device talk
			// starts directly.
			SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(players[multiWinLayout.getSelectedId()].getDeviceId());
			if(deviceInfo != null){
				int[] ipcTalk = deviceInfo.SupportIPCTalk;
				if(ipcTalk!=null && ipcTalk.length>players[multiWinLayout.getSelectedId()].getChannelId() && deviceInfo.SupportIPCTalk[players[multiWinLayout.getSelectedId()].getChannelId()]==1){
					intercomTypeLayout.setVisibility(View.VISIBLE);
					return;
				}
			}
			// Direct talk keeps intercomChannel from the last choice.
			isBroadcast = false;
			setPanelVisible(true);
        } else if (viewId == R.id.rl_intercom_type || viewId == R.id.tv_cancel_intercom) {
                isBroadcast = false;
                intercomTypeLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_broadcast) {
                // Broadcast with channel -1 makes talkTouchListener turn on sound for every window
                // of the selected device.
                isBroadcast = true;
                intercomChannel = -1;
                setPanelVisible(true);
                intercomTypeLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_dev_intercom) {
                isBroadcast = false;
                // Device talk uses channel 0 without broadcast.
                intercomChannel = 0;
                setPanelVisible(true);
                intercomTypeLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_ipc_intercom) {
                // IPC talk is sent as broadcast to the selected window's channel.
                isBroadcast = true;
                intercomChannel = players[multiWinLayout.getSelectedId()].getChannelId();
                setPanelVisible(true);
                intercomTypeLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.talk_back_close) {
                // Hiding the panel also closes talk on the selected window; sound is then muted
                // and broadcast cleared.
                setPanelVisible(false);
                setVoiceEnabled(false);
                isBroadcast = false;
        } else if (viewId == R.id.ptz) {
                // Showing the PTZ panel also queries the current flip/mirror state so its switches
                // match the device.
                ptzLayout.setVisibility(View.VISIBLE);
				refreshPtzSettings();
        } else if (viewId == R.id.ptz_close) {
                ptzLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.preset) {
                presetLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.preset_close) {
            presetLayout.setVisibility(View.GONE);
            Log.d("apple","MonitorActivity- preset close");
        } else if(viewId == R.id.playback){
			// Same device and channel rule as the settings button before opening remote playback.
			DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
			if (!isMultiChannel) {
				DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannelId();
            }
			startActivity(new Intent(this, DevRemotePlayActivity.class));
		} else if (viewId == R.id.lsi_flip) {

                // ptzCmd is created on first use because the query result may not have arrived
                // yet.
                if (ptzCmd == null) {
					ptzCmd = new UartPTZControlCmd();
            }

                // The switch image is toggled first and its new value is read back as the flip
                // value to send.
                flipItem.setRightImage(flipItem.getRightValue() == 1 ? 0 : 1);
			boolean flip = flipItem.getRightValue() == 1;
			ptzCmd.setFlipOperation(flip);
			LoadingDialog.show(FunSDK.TS("Waiting2"));
			// Both flip and mirror are always sent together, the untouched one taken from its
			// switch; onFlipResult caches ptzCmd when the device confirms.
			ptzController.sendFlipMirror(devId, DeviceManager.getInstance().currentChannel, flip, mirrorItem.getRightValue() == 1, isNvrOrDvr);
        }else if (viewId == R.id.lsi_mirror) {

                if (ptzCmd == null) {
					ptzCmd = new UartPTZControlCmd();
            }
                mirrorItem.setRightImage(mirrorItem.getRightValue() == 1 ? 0 : 1);
			boolean mirror = mirrorItem.getRightValue() == 1;
			ptzCmd.setMirrorOperation(mirror);
			LoadingDialog.show(FunSDK.TS("Waiting2"));
			ptzController.sendFlipMirror(devId, DeviceManager.getInstance().currentChannel, flipItem.getRightValue() == 1, mirror, isNvrOrDvr);
        }else if(viewId == R.id.tv_set_tour) { //巡航设置
			// PresetDialog is created once on first use and shared by all tour and preset buttons.
			if (tourController == null) {
				tourController = new PresetDialog(this);
			}
            // Tour setup loads both tour and preset lists because a tour is built from presets; it
            // is not cancelable.
            tourController.showSetTour();
            tourController.getTourConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannelId());
            tourController.getPresetConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannelId());
            tourController.setDialogCancelable(false);
		}else if (viewId == R.id.tv_set_preset){
			if (tourController == null) {
				tourController = new PresetDialog(this);
			}
			tourController.showSetPreset();
			tourController.getPresetConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannelId());
			tourController.setDialogCancelable(true);
        }else if(viewId == R.id.tv_get_tour) { //巡航获取
			if (tourController == null) {
				tourController = new PresetDialog(this);
			}
			tourController.showGetTour();
			tourController.getTourConfig(players[multiWinLayout.getSelectedId()].getDeviceId(),players[multiWinLayout.getSelectedId()].getChannelId());
			tourController.setDialogCancelable(true);
		}else if(viewId == R.id.tv_stop_tour) { //巡航停止
			if (tourController == null) {
				tourController = new PresetDialog(this);
			}
			tourController.stopTour();
		}
	}

	/**
	 * Picks the other resolution after a failed encode change: 720P falls back to D1, anything
	 * else moves to 720P, with the bit rate recomputed for the new resolution. Only encodeConfig
	 * is changed here; nothing is sent.
	 */
	@Override
	public void onSetEncodeFailed() {
		if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
			// First argument is 7 for H.265 and 8 otherwise; the video standard flag is 0 for PAL
			// or unknown location and 1 otherwise, followed by the device type from the manager.
			int QualityDef = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
			int typeNa = DevSDK.GetDefaultBitRate(QualityDef, DevEncodeSettingActivity.getResolutionIndex("D1")
					, encodeConfig.getVidoe().getQuality(), encodeConfig.getVidoe().getGOP(), encodeConfig.getVidoe().getFPS(), mLocation == null || "PAL".equals(mLocation.getVideoFormat()) ? 0 : 1
					, DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId).st_7_nType);
			encodeConfig.getVidoe().setBitRate(typeNa);
			encodeConfig.getVidoe().setResolution("D1");
		} else {
			int QualityDef = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
			int typeNa = DevSDK.GetDefaultBitRate(QualityDef, DevEncodeSettingActivity.getResolutionIndex("720P")
					, encodeConfig.getVidoe().getQuality(), encodeConfig.getVidoe().getGOP(), encodeConfig.getVidoe().getFPS(), mLocation == null || "PAL".equals(mLocation.getVideoFormat()) ? 0 : 1
					, DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId).st_7_nType);
			encodeConfig.getVidoe().setBitRate(typeNa);
			encodeConfig.getVidoe().setResolution("720P");
		}
	}

	/**
	 * The dialog is built on the first call and reused, so its message is fixed by that first
	 * call.
	 */
	public final void showPermissionDeniedDialog(String msg) {
		if (permissionDialog == null) {
			permissionDialog = new AlertDialog.Builder(this).setMessage("" + msg)
					.setPositiveButton(FunSDK.TS("Settings"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's details page in system settings, where permissions
							// can be granted.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					}).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
						@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		}
		permissionDialog.show();
	}

	/**
	 * Only message 5151 is handled: a positive arg1 is stored as sessionType and anything else
	 * leaves it unchanged; always returns 0.
	 */
	@Override
	public int OnFunSDKResult(Message message, MsgContent msgContent) {
		if (message.what == 5151) {
			int arg1 = message.arg1;
			if (arg1 > 0) {
				sessionType = arg1;
			}
		}
		return 0;
	}

	//切换多通道分割窗口数
	public final void switchToSingleWnd(int i) {
		// Changes the device split to i windows filled from the start of playInfos. Recording
		// stops first because the stream layout changes.
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			stopRecording(multiWinLayout.getSelectedId());
		}
		currentWinType = i;
		splitChanged = true;
		splitConfig.setSplitWinType(i);
		// The window type keeps i while the channel list is cut to the list size: i = 9 with 6
		// entries gives type 9 with 6 channels.
		if (playInfos.size() <= i) {
			i = playInfos.size();
		}
		splitConfig.setChannelNumber(i);
		int[] split = new int[i];
		multiChannelIds.clear();
		for (int k = 0; k < i; k++) {
            split[k] = playInfos.get(k).getChannel();
			multiChannelIds.add(playInfos.get(k).getChannel());
		}
		splitConfig.setSplitChannel(split);

		// ------发送切换分割显示---------------------------------------
        LoadingDialog.show(FunSDK.TS("Waiting2") );
		// Command 2142 goes to the first device with the whole split config; the split layer then
		// follows onSplitSuccess or onSplitFailed.
		configSender.sendDevCmd(playInfos.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000
				, HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes());
	}

	@Override
	public void setToolIcon(int viewId, int resId) {
		setImageViewResource(viewId, resId);
	}

	/**
	 * Called with playable true for the newly selected window and false for the one losing focus.
	 * The selected side updates current device, channel and icons; the other side loses sound,
	 * talk and recording. Always returns false.
	 */
	@Override
	public boolean onWndSelectChange(int windex, boolean playable) {
		LivePreviewPresenter player = players[windex];
		if (playable) {
			DeviceManager.getInstance().currentDevId = player.getDeviceId();
			DeviceManager.getInstance().currentChannel = player.getChannelId();
			// Icons are refreshed only when status 0 of stream 0 is reported; other states only
			// update the record button and close the talk panel.
			if (player.getStatus(0) == 0) {
				if (player.isAudioOn()) {
                    // 更新全屏和非全屏声音按钮
                    setImageButtonResource(R.id.btn_voice, R.drawable.btn_voice_normal);
                    setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_highlighted);
                } else {
					player.muteSound();
                    setImageButtonResource(R.id.btn_voice, R.drawable.btn_tool_voice_normal);
                    setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_normal);
				}
                // In split mode the HD icon follows the shared encode resolution (720P shows HD),
                // otherwise it follows the presenter's stream type (1 shows SD).
                if (isMultiChannel) {
                    if (encodeConfig != null) {
						if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
							streamBtn.setImageResource(R.drawable.btn_hd);
                            setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
						} else {
							streamBtn.setImageResource(R.drawable.btn_sd);
                            setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                        }
                    }
                } else if (player.getStreamType(0) == 1) {
					streamBtn.setImageResource(R.drawable.btn_sd);
                    setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                } else {
					streamBtn.setImageResource(R.drawable.btn_hd);
                    setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                }
                // Restores the timer text for a window that was already recording before it was
                // selected.
                if (players[windex].isRecording(0)) {
                    ((TextView) findViewById(R.id.txt_timer)).setText(recordSeconds[windex] + "'");
                    ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText(recordSeconds[windex] + "'");
                }
            	updateRecordButton(player);
                setPanelVisible(false);
			} else {
				updateRecordButton(player);
				setPanelVisible(false);
			}
        } else {
            // The window losing focus is silenced, its talk closed and its recording stopped and
            // saved if long enough.
            player.muteSound();
			player.closeTalk();
			setPanelVisible(false);
			player.setSound(false);
			stopRecording(windex);
		}
		return false;
	}

	/**
	 * Status 13 on the selected window restarts playback; otherwise a tap in full screen shows or
	 * hides the sliding panels. Returns false so the layout still handles the event.
	 */
	@Override
	public boolean onWndTouch(View v, MotionEvent event) {
		if (players[multiWinLayout.getSelectedId()].getStatus(0) == 13) {
			players[multiWinLayout.getSelectedId()].startPlay();
		} else if (isFullScreen) {
			controlPanels.getHelper().toggle(); // 全屏状态切换导航条显示
		}
		return false;
	}

	/**
	 * Click on a window. In local mode it updates the current selection and maximized-only
	 * controls, or closes the page when the window reports status 1; in split mode it asks the
	 * split layer to go back to the grid. Returns false.
	 */
	@Override
	public boolean onWndClick(View v, MotionEvent event) {
		if (!isMultiChannel || splitConfig == null) {
			LivePreviewPresenter player = players[multiWinLayout.getSelectedId()];
			if (fishEyeView.isShown()) {
				fishEyeView.collapseFishPanels();
			}
			// Status 1 releases every player and closes the page.
			if (player.getStatus(0) == 1) {
				releasePlayers();
				finish();
			} else {
				DeviceManager.getInstance().currentDevId = player.getDeviceId();
				DeviceManager.getInstance().currentChannel = player.getChannelId();
				// Maximized windows show the white-light switch when the per-channel preference is
				// 1 and refresh the fish-eye overlay; the grid hides both.
				if (multiWinLayout.isMaximized()) {
					if (PreferenceStore.getInstance(this).getInt("support_white_light" + player.getDeviceId() + player.getChannelId(),
							-1) == 1) { //支持白光灯
						lightSwitch.setVisibility(View.VISIBLE);
					}
					updateFishEye();
				} else {
					lightSwitch.setVisibility(View.GONE);
					lightSwitch.setChecked(false);
					extendViewContent.setVisibility(View.GONE);
					fishEyeLayout.removeView(fishEyeView);
				}
			}
		} else if (multiWinLayout.isSwipeEnabled()) {
			// Uses the first split channel as the window position when leaving a single-channel
			// split view.
			onSplitWndSelect(false, splitConfig.getSplitChannel()[0]);
		}
		return false;
	}

	/**
	 * Marks a query as pending and asks for the flip/mirror state of the current channel; the
	 * result comes back in onCmdResult set up by initPtzAndSettings. Does nothing before
	 * ptzController exists.
	 */
	public final void refreshPtzSettings() {
		if (ptzController != null) {
			ptzController.setPendingFlag(true);
			ptzController.queryPtzCmd(this.devId,DeviceManager.getInstance().currentChannel,isNvrOrDvr);
		}
	}

	/**
	 * Stores the state and, for states 0 or 7 while maximized, shows full fish-eye controls for a
	 * 360 lens or hides them for a 180 lens.
	 */
	@Override
	public void onPlayStateChanged(int index, int param, int state) {
		playState = state;
		// Other states and the grid view leave the fish-eye panel as it is.
		if ((state == 0 || state == 7) && multiWinLayout.isMaximized()) {
			if (players[multiWinLayout.getSelectedId()].is360Lens(param)) {
				fishEyeView.showFish();
			} else if (players[multiWinLayout.getSelectedId()].is180Lens(param)) {
				fishEyeView.hideFishControls();
			}
		}
	}

	/**
	 * The new window is made current before the old one is silenced, so the old window's cleanup
	 * does not overwrite the icons just set.
	 */
	@Override
	public void onPageChanged(int oldIndex, int currentIndex) {
		// Note that the false call closes talk through setPanelVisible on whichever window is
		// selected now.
		onWndSelectChange(currentIndex, true);
		onWndSelectChange(oldIndex, false);
		if (multiWinLayout.isMaximized()) {
			if (PreferenceStore.getInstance(this).getInt("support_white_light" + players[multiWinLayout.getSelectedId()].getDeviceId() +
							players[multiWinLayout.getSelectedId()].getChannelId(), -1) == 1) {
				lightSwitch.setVisibility(View.VISIBLE);
			} else {
				lightSwitch.setVisibility(View.GONE);
				lightSwitch.setChecked(false);
				extendViewContent.setVisibility(View.GONE);
			}
			updateFishEye();
			// The flip button is shown only when imageConfig was loaded for the same device and
			// channel as the selected window.
			if (AppConfig.isReversalSupported(this)
					&& imageConfig != null
					&& players[multiWinLayout.getSelectedId()].getDeviceId().equals(imageConfig.getDevSn()) //要与获取图像配置的通道一致
					&& players[multiWinLayout.getSelectedId()].getChannelId() == imageConfig.getChn()) {
				findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.fl_reversal).setVisibility(View.GONE);
			}
        } else {
			lightSwitch.setVisibility(View.GONE);
			lightSwitch.setChecked(false);
			extendViewContent.setVisibility(View.GONE);
			fishEyeLayout.removeView(fishEyeView);
			findViewById(R.id.fl_reversal).setVisibility(View.GONE);
        }
	}

	@Override
	public boolean isMaximized() {
		return multiWinLayout.isMaximized();
	}

	@Override
	public boolean isHdPending() {
		return hdPending;
	}

	@Override
	public void setHdPending(boolean pending) {
		hdPending = pending;
	}

	/**
	 * Reads the cached flip state for the current channel; ptzController must already be set by
	 * initPtzAndSettings.
	 */
	public final boolean isPtzFlipped(String deviceId) {
		return ptzController.isFlipped(deviceId, DeviceManager.getInstance().currentChannel);
	}

	/**
	 * Reads the cached mirror state for the current channel, which also depends on isNvrOrDvr.
	 */
	public final boolean isPtzMirrored(String deviceId) {
		return ptzController.isMirrored(deviceId, DeviceManager.getInstance().currentChannel,this.isNvrOrDvr);
	}

	/**
	 * Asks the first device for its multi-channel encode config; the loading dialog is shown even
	 * when the list is empty.
	 */
	public final void requestMultiChannelEncode() { // 请求多窗编码配置
        LoadingDialog.show(FunSDK.TS("Waiting2"));
		if (playInfos.size() > 0) {
			configSender.getDevConfig(playInfos.get(0).getDevId(), "AVEnc.MultiChannelEncode", 4096, -1, 5000, 100);
		}
	}

	/**
	 * Restores the portrait layout: chrome visible, floating controls and PTZ panel hidden,
	 * container back to 4:3, FLAG_FULLSCREEN cleared and panel animation off. Called on portrait
	 * configuration, auto-rotate off, and back key.
	 */
	public final void exitFullScreen() {
		if (multiWinLayout.isMaximized() && PreferenceStore.getInstance(this).getInt("support_white_light" +
				players[multiWinLayout.getSelectedId()].getDeviceId() + players[multiWinLayout.getSelectedId()].getChannelId(), -1) == 1) {
			lightSwitch.setVisibility(View.VISIBLE);
        }
		isFullScreen = false;
		controlPanels.titleBar.setVisibility(View.VISIBLE);
		controlPanels.centerMenu.setVisibility(View.VISIBLE);
		controlPanels.bottomRl.setVisibility(View.VISIBLE);
		controlPanels.bottomView.setVisibility(View.VISIBLE);
		controlPanels.topView.setVisibility(View.VISIBLE);
		controlPanels.floatFocus.setVisibility(View.GONE);
		controlPanels.streamMdType.setVisibility(View.GONE);
		controlPanels.streamMdTypeRight.setVisibility(View.GONE);
		controlPanels.ptzRl.setVisibility(View.GONE);
		// Example: 720 px wide gives a 540 px high container.
		containerParams.height = (int) (screenWidth / (4.00f/3.00f));
		containerParams.width = screenWidth;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		controlPanels.getHelper().animationEnabled = isFullScreen;
        controlPanels.getHelper().resetViews();
    }

	/**
	 * Hides the flip button, binds a new ImageConfig to the selected device and channel and
	 * requests Camera.Param for it; onCameraParamLoaded shows the button again.
	 */
	public final void loadCameraParams() {
        findViewById(R.id.fl_reversal).setVisibility(View.GONE);
		// onPageChanged later compares this object's device and channel with the selection to
		// decide the flip button.
		imageConfig = new ImageConfig("Camera.Param", players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannelId());
		configSender.getDevConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), "Camera.Param", 4096,  players[multiWinLayout.getSelectedId()].getChannelId()
				, 5000, 100);
    }

	/**
	 * Starts or stops recording on stream 0 of the selected window. Stopping is refused below 4000
	 * ms; starting creates a per-window timer that ticks once a second.
	 */
	public final void toggleRecord() {
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            // A stop before 4 s keeps recording running and only shows a notice.
            if (players[multiWinLayout.getSelectedId()].getRecordDuration() < 4000) {
				Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
                return;
            }
			recordPath = players[multiWinLayout.getSelectedId()].stopRecordAndGetPath(0);
            if (recordPath != null) {
				Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.defaultVideoSavePath, Toast.LENGTH_SHORT).show();
            }
            controlPanels.getHelper().setAutoHide(true);
			stopRecordTimer();
        } else if (players[multiWinLayout.getSelectedId()].startRecord(0, MyEyeApplication.defaultVideoSavePath)) {
			controlPanels.getHelper().setAutoHide(false);
			// The window index is captured once, so the timer keeps counting for that window after
			// the selection changes.
			final int recordingScreenIndex = multiWinLayout.getSelectedId();
			recordTimers[recordingScreenIndex] = Executors.newScheduledThreadPool(1);
			// First tick runs at once, so the counter shows 1 right after start; the count is
			// increased on the timer thread and shown by timerHandler on the main thread, with the
			// message what set to the window index.
			recordTimers[recordingScreenIndex].scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
					recordSeconds[recordingScreenIndex] += 1;
					timerHandler.sendEmptyMessage(recordingScreenIndex);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
		updateRecordButton(players[multiWinLayout.getSelectedId()]);
	}

	/**
	 * Removes the overlay before re-adding, because ViewGroup.addView throws for a child that
	 * still has a parent. A new overlay is built when the old one belongs to another presenter.
	 */
	public final void updateFishEye() {
		fishEyeLayout.removeView(fishEyeView);
		if (!fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
			initFishEye();
		} else {
			fishEyeLayout.addView(fishEyeView);
		}
		fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceId()
				, players[multiWinLayout.getSelectedId()].getChannelId());
	}

	/**
	 * Stops every window; used by onStop and before opening the password change page.
	 */
	public final void stopAllPlayers() {
		for (LivePreviewPresenter playerBase : players) {
			playerBase.stopPlay();
		}
	}

	/**
	 * Stops and saves recordings, releases every presenter, then shuts down timers, zeroes counts,
	 * clears the timer text for the selected window and drops queued tick messages. Any exception
	 * is printed and ends the rest of the loop.
	 */
	public final void releasePlayers() {
		try {
			for (int i = 0; i < players.length; i++) {
				LivePreviewPresenter player = players[i];
				if (player.isRecording(0)) {
					stopRecording(i);
				}
				player.release();
			}
			// Timers are handled after all presenters are released; indexes without a timer are
			// skipped.
			for (int i = 0; i < recordTimers.length; i++) {
				ScheduledExecutorService service = recordTimers[i];
				if (service != null) {
					service.shutdown();
					recordSeconds[i] = 0;
					if (i == multiWinLayout.getSelectedId()) {
						((TextView) findViewById(R.id.txt_timer)).setText("");
						((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
					}
					timerHandler.removeMessages(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates white-light controls now, then after 200 ms assigns each window its stream type and
	 * sets the HD icon for the selected one.
	 */
	public final void updateStreamButton(final LivePreviewPresenter[] players) {
        if (multiWinLayout.isMaximized()) {
			if (PreferenceStore.getInstance(this).getInt("support_white_light" + this.players[multiWinLayout.getSelectedId()].getDeviceId() +
					this.players[multiWinLayout.getSelectedId()].getChannelId(), -1) == 1) {
				lightSwitch.setVisibility(View.VISIBLE);
			}else {
				lightSwitch.setVisibility(View.GONE);
				lightSwitch.setChecked(false);
				extendViewContent.setVisibility(View.GONE);
			}
        } else {
			lightSwitch.setVisibility(View.GONE);
			lightSwitch.setChecked(false);
			extendViewContent.setVisibility(View.GONE);
        }
		// The delayed runnable uses the array passed in, not whatever this.players holds 200 ms
		// later.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < players.length; ++i) {
					String devId = players[i].getDeviceId();
					DeviceInfo deviceInfo = DeviceManager.getInstance().getOrCreateDeviceInfo(devId);
					// 0 主码流, 1 辅码流
					int streamType = getStreamType(deviceInfo , players[i].getChannelId()) == 0 ? 0 : 1;
					players[i].setStreamType(streamType);
					if (i == multiWinLayout.getSelectedId()) {
						setHdIcon(streamType == 0);
					}
				}
            }
        }, 200);
    }

	// 返回0为主码流, 1为辅码流
	public final int getStreamType(DeviceInfo device, int channelId) {
		// Rules are checked in order and the first match wins: split mode, fish-eye preference for
		// the channel, device types 10, 9, 17 or 5, then a device not found by local search with a
		// valid id gives sub stream; otherwise auto_dl_stream_type (default 1) gives main when 1.
		// Example: device not found locally, valid id, type 7, gives 1.
		if (isMultiChannel) {
			return 0;
		}
        if (PreferenceStore.getInstance(getContext()).getBoolean("is_fish_sw_360" + device.devId + channelId, false) ||
				PreferenceStore.getInstance(getContext()).getBoolean("is_fish_sw_180" + device.devId + channelId, false)) {
			return 0;// 鱼眼默认主码流
		}
		SDBDeviceInfo d = DeviceManager.getInstance().selectDevice(device.devId);
		if (d != null) {
			if (d.st_7_nType == 10 || d.st_7_nType == 9 || d.st_7_nType == 17 || d.st_7_nType == 5) {
				return 0;
			}
		}
        if (FunSDK.DevIsSearched(device.devId, ByteConverter.objectToBytes(new SDK_CONFIG_NET_COMMON_V2())) != 1 && AppUtils.isValidKey(device.devId)) {
			return 1;
		}
        if (PreferenceStore.getInstance(this).getInt("auto_dl_stream_type", 1) == 1)
            return 0;
		return 1;
    }

	/**
	 * Lights exactly one window-count button for 1, 4, 9 or 16 and clears all four for any other
	 * value; the parameter is a window count.
	 */
	public void updateWinSelection(int channel) { //左上角切换窗口按钮点亮
		switch (channel) {
			case 1:
				findViewById(R.id.btnWndSelect1).setSelected(true);
				findViewById(R.id.btnWndSelect4).setSelected(false);
				findViewById(R.id.btnWndSelect9).setSelected(false);
				findViewById(R.id.btnWndSelect16).setSelected(false);
				break;
			case 4:
				findViewById(R.id.btnWndSelect1).setSelected(false);
				findViewById(R.id.btnWndSelect4).setSelected(true);
				findViewById(R.id.btnWndSelect9).setSelected(false);
				findViewById(R.id.btnWndSelect16).setSelected(false);
				break;
			case 9:
				findViewById(R.id.btnWndSelect1).setSelected(false);
				findViewById(R.id.btnWndSelect4).setSelected(false);
				findViewById(R.id.btnWndSelect9).setSelected(true);
				findViewById(R.id.btnWndSelect16).setSelected(false);
				break;
			case 16:
				findViewById(R.id.btnWndSelect1).setSelected(false);
				findViewById(R.id.btnWndSelect4).setSelected(false);
				findViewById(R.id.btnWndSelect9).setSelected(false);
				findViewById(R.id.btnWndSelect16).setSelected(true);
				break;
			default:
				findViewById(R.id.btnWndSelect1).setSelected(false);
				findViewById(R.id.btnWndSelect4).setSelected(false);
				findViewById(R.id.btnWndSelect9).setSelected(false);
				findViewById(R.id.btnWndSelect16).setSelected(false);
				break;
		}
	}

	/**
	 * Handles a window pick in the split layer: isSingle true opens one channel, false returns to
	 * the grid. Positions past the page or empty cells only move the current channel back to the
	 * first one.
	 */
	@Override
	public void onSplitWndSelect(boolean isSingle, int channelId) {
        if (splitConfig == null) {
            return;
        }
		// Already single: nothing is sent and the layer is told to treat the double click as back.
		if (currentWinType == 1 && isSingle == false) { // 当前已经是单通道
			splitLayout.setDoubleClickBack(true);
			return;
		}
		// Example with 4 windows and ids [0,1,2]: position 3 is an empty cell, so no command is
		// sent.
		if (channelId < 0 || (channelId < currentWinType && channelId > multiChannelIds.size() - 1)) {
			splitLayout.setDoubleClickBack(isSingle ? false : true);
			DeviceManager.getInstance().currentChannel = multiChannelIds.get(0);
		} else {
			// Positions beyond the page are reduced modulo the window type: 6 with 4 windows
			// becomes 2.
			if (channelId >= currentWinType) {
				while (channelId >= currentWinType) channelId -= currentWinType;
                if (channelId < multiChannelIds.size()) {
					DeviceManager.getInstance().currentChannel = multiChannelIds.get(channelId);
				}
			} else {
				DeviceManager.getInstance().currentChannel = multiChannelIds.get(channelId);
			}
			// Sent window count is 1 for a single channel and currentWinType for the grid;
			// currentWinType is set to multiWinCount when going single so the later grid restores
			// that count.
			int currentWndCount = 1; // 发送给设备的分割窗口数
			if (isSingle) { //双击单画面
				splitConfig.setSplitChannel(new int[]{multiChannelIds.get(channelId)});
				currentWinType = multiWinCount;
			} else {
				int[] split = new int[multiChannelIds.size()];
				for (int i = 0; i < multiChannelIds.size(); i++) {
					split[i] = multiChannelIds.get(i);
				}
				splitConfig.setSplitChannel(split);
				currentWndCount = currentWinType;
			}
			// Recording stops before the device changes the stream layout.
			if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
				stopRecording(multiWinLayout.getSelectedId());
			}
			splitConfig.setSplitWinType(currentWndCount);
			splitConfig.setChannelNumber(splitConfig.getSplitChannel().length);
            // ------发送切换分割显示---------------------------------------
			LoadingDialog.show(FunSDK.TS("Waiting2") );
			configSender.sendDevCmd(playInfos.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000
					, HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes());
		}
	}

	/**
	 * Always the first launch entry's device, which split commands also target.
	 */
	@Override
	public String getDevId() {
		return playInfos.get(0).getDevId();
	}

	/**
	 * Stops the window's timer first, then saves the file only when at least 4000 ms were recorded
	 * and discards it otherwise; icons and auto-hide are reset only for the selected window.
	 */
	public final void stopRecording(int i) {
		stopRecordTimerAt(i);
		boolean recordSuccess = players[i].getRecordDuration() < 4000 ? false : true;
		players[i].stopRecordWithSave(recordSuccess);
        if (recordSuccess) {
			Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.defaultVideoSavePath, Toast.LENGTH_SHORT).show();
		}
		if (i == multiWinLayout.getSelectedId()) {
			setImageButtonResource(R.id.btn_record, R.drawable.btn_record);
            setImageButtonResource(R.id.fl_record, R.drawable.btn_tool_record);
			controlPanels.getHelper().setAutoHide(true);
		}
	}

	/**
	 * Same as stopRecordTimerAt for the selected window.
	 */
	public final void stopRecordTimer() { // 停止录像计时器
		stopRecordTimerAt(multiWinLayout.getSelectedId());
	}

	private void stopRecordTimerAt(int i) {
		// The window can lie past the timer array after the players are rebuilt.
		if (i > recordTimers.length - 1) {
			return;
		}
		if (recordTimers[i] != null) {
			recordTimers[i].shutdown();
			recordTimers[i] = null;
			recordSeconds[i] = 0;
			((TextView) findViewById(R.id.txt_timer)).setText("");
			((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
			// Queued ticks are removed so a late message cannot write the old count back.
			timerHandler.removeMessages(i);
		}
	}

	/**
	 * Opening talk hides presets and PTZ; closing hides presets and talk and closes talk on the
	 * selected window, leaving the PTZ panel as it is.
	 */
	public final void setPanelVisible(boolean chat) { //语音对讲面板是否可见
        if (chat) {
            presetLayout.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.GONE);
            talkBackLayout.setVisibility(View.VISIBLE);
        } else {
            presetLayout.setVisibility(View.GONE);
            talkBackLayout.setVisibility(View.GONE);
            players[multiWinLayout.getSelectedId()].closeTalk();
        }
    }

	/**
	 * Returns the system ACCELEROMETER_ROTATION value (1 on, 0 off); a missing setting counts as
	 * 0.
	 */
	public final int readAutoRotate() {
		int autoRotate;
		try {
			autoRotate = Settings.System
					.getInt(getApplicationContext().getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION);

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			autoRotate = 0;
		}
		return autoRotate;
	}

	/**
	 * Any result, whatever code and message, resends the current split config.
	 */
	@Override
	public void onResult(int code, String msg) {
		sendSplitConfig();
	}

	/**
	 * Resends splitConfig with command 2142 to the first device when configSender still exists.
	 */
	@Override
	public void sendSplitConfig() {
        LoadingDialog.show(FunSDK.TS("Waiting2") );
		if (configSender != null) {
			configSender.sendDevCmd(playInfos.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000
					, HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes());
		}
	}

	/**
	 * Local-mode change to i windows per page. The selected presenter's list position must be read
	 * before releasePlayers, then the players are rebuilt around it and handed to the layout.
	 */
	public final void applyWinCountSingle(int i) {
		viewCount = i;
		int channelId = multiWinLayout.getSelectedId();
		// Scene mode holds the playInfos position set by createPlayer.
		int pos = players[channelId].getSceneMode();
		releasePlayers();
		rebuildPlayers(this.channelCount, pos);
		multiWinLayout.setViewCount(i);
		multiWinLayout.setWindows(players);
		multiWinLayout.setOnMultiWndListener(this);
		updateStreamButton(players);
		updateWinSelection(i);
	}

	/**
	 * Falls back to local mode: reloads the launch list, runs loadDevices without split setup, and
	 * rebuilds views and players from scratch through initDevices.
	 */
	@Override
	public void onPlayStart() {
		if (splitLayout != null) {
			splitLayout.setVisibility(View.GONE);
		}
		// The launch list is reread because loadDevices may have replaced playInfos with
		// per-channel entries.
		ArrayList<PlayInfo> PlayerList = getIntent().getBundleExtra("bundle").getParcelableArrayList("devIds");
		playInfos.clear();
		playInfos.addAll(PlayerList);
		// needAdvanced false always ends with isMultiChannel false and useSelectedChannels true.
		loadDevices(playInfos, false);
		releasePlayers();
		fishEyeLayout.removeView(fishEyeView);
		initDevices();
		updateStreamButton(players);
		isFirstLoad = false;
	}

	/**
	 * The device-split stream has started. Nothing to do here: the split layer follows the split
	 * config (onSplitSuccess, onSplitFailed).
	 */
	@Override
	public void onPlayStop() {
	}

	@Override
	public ImageConfig getCameraParam() {
		return imageConfig;
	}

	/**
	 * Turns sound on when off; turning it off also closes talk on the selected window.
	 */
	public final void toggleVoice() {
        if (!players[multiWinLayout.getSelectedId()].isAudioOn()) {
			setVoiceEnabled(true);
        } else {
			setVoiceEnabled(false);
			players[multiWinLayout.getSelectedId()].closeTalk();
        }
    }

	/**
	 * Stops recording on the selected window only, pauses channel 0 of every window and stops
	 * following the rotation setting.
	 */
	@Override
	public void onPause() {
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			stopRecording(multiWinLayout.getSelectedId());
		}
		for (LivePreviewPresenter playerBase : players) {
			playerBase.pauseChannel(0);
		}
		rotationObserver.unregister();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is the audio request. An empty result or a first result other than
		// PERMISSION_GRANTED counts as denied.
		if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && permissions.length > 0) {
			showPermissionDeniedDialog(FunSDK.TS("No_Permission_RECORD_AUDIO"));
		}
	}

	/**
	 * Sound on or off for the selected window, with both voice icons set to match.
	 */
	public final void setVoiceEnabled(boolean enable) {
        if (enable) {
			players[multiWinLayout.getSelectedId()].enableSound();
            setImageButtonResource(R.id.btn_voice, R.drawable.btn_voice_normal);
            setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_highlighted);
        } else {
			players[multiWinLayout.getSelectedId()].muteSound();
            setImageButtonResource(R.id.btn_voice, R.drawable.btn_tool_voice_normal);
            setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_normal);
        }
    }

	/**
	 * Allocates the window arrays for newChannels channels and fills them around the start
	 * position. The players array never exceeds viewCount; when start is beyond newChannels it
	 * falls back to initPlayers.
	 */
	public final void rebuildPlayers(int newChannels, int startChannelIndexForSurfaceView) {
		if (startChannelIndexForSurfaceView <= newChannels && newChannels <= viewCount) {
			players = new LivePreviewPresenter[newChannels];
			recordTimers = new ScheduledExecutorService[newChannels];
			recordSeconds = new int[newChannels];
		} else if (startChannelIndexForSurfaceView <= newChannels && newChannels > viewCount) {
			players = new LivePreviewPresenter[viewCount];
			recordTimers = new ScheduledExecutorService[newChannels];
			recordSeconds = new int[newChannels];
		} else {
			initPlayers(newChannels);
			return;
		}
		// Example viewCount 4, start 1: windows get entries 0 to 3. Example viewCount 4, 8
		// channels, start 6: windows 3, 2, 1, 0 get entries 6, 5, 4, 3, so the chosen channel
		// lands in the last window.
		if (startChannelIndexForSurfaceView < viewCount - 1) {
			for (int i = 0; i < players.length; ++i) {
				players[i] = createPlayer(playInfos.get(i).getDevId(),
						playInfos.get(i).getChannel(), i);
			}
		} else {
			// 从选中窗口往前倒序填充
			for (int i = viewCount - 1; i >= 0; --i) {
				players[i] = createPlayer(playInfos.get(startChannelIndexForSurfaceView).getDevId(),
						playInfos.get(startChannelIndexForSurfaceView).getChannel(), startChannelIndexForSurfaceView);
				startChannelIndexForSurfaceView -= 1;
			}
		}
	}

	/**
	 * Finds the video container, picks the first window count and wires all bottom, panel and
	 * control views; it must run before initMultiWinViews, which reads viewCount.
	 */
	public final void initLayout() {
		fishEyeLayout = (FrameLayout) findViewById(R.id.fl);
		// One selected channel (or one channel) gives a single window; any other count starts with
		// 4.
		if (useSelectedChannels) {
			viewCount = (selectedChannelIds.size() == 1 ? 1 : 4);
        } else {
            viewCount = (channelCount == 1 ? 1 : 4);
        }
        initBottomViews();
		initPanels();
		bindControlClicks();
	}

	@SuppressLint("NewApi")
	public final void initBottomViews() {
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
		LoadingDialog.bindViews(bottomLayout, this);
		BaseActivity.translateViews(bottomLayout);
		talkBackLayout = (RelativeLayout) bottomLayout.findViewById(R.id.talk_back_layout);
		talkBackBtn = (ImageView) bottomLayout.findViewById(R.id.talk_back_btn);
		talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
		// Talk is push-to-talk: the button's touch handler starts and stops talking.
		talkBackBtn.setOnTouchListener(talkTouchListener);
		streamBtn = (ImageView) bottomLayout.findViewById(R.id.stream);
		ptzLayout = (RelativeLayout) bottomLayout.findViewById(R.id.ptz_layout);
        LoadingDialog.attachTouch(ptzLayout, ptzPressListener);

		ptzButtonLayout=(ConstraintLayout) findViewById(R.id.layout_ptz_btn);
        ptzView=(PtzView) findViewById(R.id.ptz_view);
		ptzView.setOnPtzViewListener(this);
        LoadingDialog.attachTouch(ptzButtonLayout, ptzPressListener);

		// Each intercom choice routes to onViewClick, which sets isBroadcast and intercomChannel.
		intercomTypeLayout=(RelativeLayout) findViewById(R.id.rl_intercom_type);
		intercomTypeLayout.setOnClickListener(this);
        findViewById(R.id.tv_dev_intercom).setOnClickListener(this);
        findViewById(R.id.tv_ipc_intercom).setOnClickListener(this);
        findViewById(R.id.tv_broadcast).setOnClickListener(this);
        findViewById(R.id.tv_cancel_intercom).setOnClickListener(this);

		presetLayout = (NestedScrollView) findViewById(R.id.preset_layout);
		findViewById(R.id.preset_close).setOnClickListener(this);
		flipItem = (ListSelectItem) findViewById(R.id.lsi_flip);
		mirrorItem = (ListSelectItem) findViewById(R.id.lsi_mirror);
		flipItem.setOnClickListener(this);
		mirrorItem.setOnClickListener(this);

	}

	/**
	 * Builds ControlPanels after the content view exists and wires its buttons; the floating PTZ
	 * panel uses the same press listener as the bottom PTZ buttons.
	 */
	public final void initPanels() {
		controlPanels = new ControlPanels(this);
        LoadingDialog.attachTouch(controlPanels.ptzRl, ptzPressListener);
		// The center button is a drag handle, so it gets a touch listener instead of a click.
		controlPanels.centerButton.setOnTouchListener(panelDragListener);
        findViewById(R.id.full_wnd_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.fl_reversal).setOnClickListener(this);
        findViewById(R.id.fl_ptz).setOnClickListener(this);
        findViewById(R.id.fl_hd_sd).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);//返回按钮
	}

	/**
	 * Registers this activity as click handler for the remaining toolbar, window-count, PTZ,
	 * preset and tour views.
	 */
	public final void bindControlClicks() {
        findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.intercom).setOnClickListener(this);
		findViewById(R.id.fl_record).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);
		findViewById(R.id.fl_sound).setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.fl_capture).setOnClickListener(this);
		findViewById(R.id.btn_capture).setOnClickListener(this);
        findViewById(R.id.ptz_add_zoom).setOnClickListener(this);
		findViewById(R.id.ptz_addn_zoom).setOnClickListener(this);
		findViewById(R.id.ptz_add_focus).setOnClickListener(this);
		findViewById(R.id.ptz_addn_focus).setOnClickListener(this);
		findViewById(R.id.ptz_add_aperture).setOnClickListener(this);
		findViewById(R.id.ptz_addn_aperture).setOnClickListener(this);
		findViewById(R.id.btnWndSelect1).setOnClickListener(this);
		findViewById(R.id.btnWndSelect4).setOnClickListener(this);
		findViewById(R.id.btnWndSelect9).setOnClickListener(this);
		findViewById(R.id.btnWndSelect16).setOnClickListener(this);
		findViewById(R.id.ptz).setOnClickListener(this);
		findViewById(R.id.ptz_close).setOnClickListener(this);
		findViewById(R.id.preset).setOnClickListener(this);
		findViewById(R.id.playback).setOnClickListener(this);
		findViewById(R.id.tv_set_preset).setOnClickListener(this);
		findViewById(R.id.tv_set_tour).setOnClickListener(this);
		findViewById(R.id.tv_get_tour).setOnClickListener(this);
		findViewById(R.id.tv_stop_tour).setOnClickListener(this);
	}

	/**
	 * Press-and-hold PTZ: down starts moving, up stops, and a move outside the view stops. Returns
	 * false so the views still get their normal touch handling.
	 */
	public View.OnTouchListener ptzPressListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					sendPtzMove(v.getId(), false);
					break;
				}
				case MotionEvent.ACTION_MOVE:
					// 判断手指移到按钮之外了
					float x = event.getX();
					float y = event.getY();
					// Compares absolute offsets with the view size: with width 100, x = 130 counts
					// as outside and sends stop.
					if (Math.abs(x) > v.getWidth() || Math.abs(y) > v.getHeight()) {
						sendPtzMove(v.getId(), true);
					}
					break;
				case MotionEvent.ACTION_UP:
					sendPtzMove(v.getId(), true);
					break;
				default:
					break;
			}
			return false;
		}
	};

    /**
     * Drags the floating PTZ panel content with the finger and consumes every event.
     */
    public View.OnTouchListener panelDragListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					final int rawX = (int) event.getRawX();
					final int rawY = (int) event.getRawY();
					// Scrolling by previous minus current moves the content with the finger:
					// moving 20 px right gives scrollBy(-20, 0).
					controlPanels.ptzRl.scrollBy(MonitorActivity.this.lastTouchX - rawX, MonitorActivity.this.lastTouchY - rawY);
					MonitorActivity.this.lastTouchX = rawX;
					MonitorActivity.this.lastTouchY = rawY;
					break;
				}
				case MotionEvent.ACTION_DOWN:
					MonitorActivity.this.lastTouchX = (int) event.getRawX();
					MonitorActivity.this.lastTouchY = (int) event.getRawY();
					break;
                default:
                    break;
            }
            return true;
		}
	};

	/**
	 * Maps the pressed view to a PTZ code and sends start or stop on the selected window with the
	 * current channel.
	 */
	public final void sendPtzMove(final int id, final boolean stop) {
		int x;
		if (id == R.id.fl_up) {
			if (isPtzFlipped(devId)) {
				x = 1;
			} else {
				x = 0;
			}
		} else if (id == R.id.fl_down) {
			if (isPtzFlipped(devId)) {
				x = 0;
			} else {
				x = 1;
			}
		} else if (id == R.id.fl_left) {
			if (isPtzMirrored(devId)) {
				x = 3;
			} else {
				x = 2;
			}
		} else if (id == R.id.fl_right) {
			if (isPtzMirrored(devId)) {
				x = 2;
			} else {
				x = 3;
			}
		} else {
			// Zoom, focus and aperture buttons map to codes 8 to 13; any other id sends -1.
			switch (id) {
				case R.id.ptz_add_zoom:
					x = 9;
					break;
				case R.id.ptz_addn_zoom:
					x = 8;
					break;
				case R.id.ptz_add_focus:
					x = 10;
					break;
				case R.id.ptz_addn_focus:
					x = 11;
					break;
				case R.id.ptz_add_aperture:
					x = 12;
					break;
				case R.id.ptz_addn_aperture:
					x = 13;
					break;
				default:
					x = -1;
					break;
			}
		}
		// Direction codes 0 to 3 swap for flip or mirror exactly as in onDirectionChanged.
		players[multiWinLayout.getSelectedId()].controlPtz(x, stop, DeviceManager.getInstance().currentChannel);
	}

	/**
	 * Push-to-talk on the talk button. Without RECORD_AUDIO permission it only requests it on
	 * press; otherwise press starts talking and release or cancel stops it. Always returns false.
	 */
	public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// The request is made only on ACTION_DOWN so one press asks once.
				if (PermissionChecker.checkPermission(MonitorActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						requestPermission(FunSDK.TS("TR_No_Permission_RECORD_AUDIO"), "android.permission.RECORD_AUDIO");
					}
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					players[multiWinLayout.getSelectedId()].startTalk(isBroadcast, intercomChannel);
					players[multiWinLayout.getSelectedId()].muteSound();
                    talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_selected));
					isTalking = true;
					setVoiceEnabled(false);
					// 对讲期间锁定屏幕方向
                    if(!isFullScreen){
                        // Orientation is locked to the current mode while talking so a rotation
                        // cannot rebuild the layout mid-talk.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // Broadcast to channel -1 turns on sound for every window of the selected
                    // device and off for the others; a specific channel turns on only the selected
                    // window.
                    if (isBroadcast) {
						if(intercomChannel == -1){
							String deviceId = players[multiWinLayout.getSelectedId()].getDeviceId();
							for (int i = 0; i < players.length; i++) {
								if (players[i].getDeviceId().equals(deviceId)) {
									players[i].setSound(true);
								} else {
									players[i].setSound(false);
								}
							}
                        }
						else{
                            players[multiWinLayout.getSelectedId()].setSound(true);
						}
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Release restores sound, the idle icon and sensor rotation when auto-rotate
					// is on, and mutes every window after a broadcast.
					isTalking = false;
                    players[multiWinLayout.getSelectedId()].stopTalk();
                    setVoiceEnabled(true);
                    talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
					//自动旋转
					if (readAutoRotate()==1) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (isBroadcast) {
						for (int i = 0; i < players.length; i++) {
							players[i].setSound(false);
						}
					}
				}
			} catch (Exception e) {
				// Any failure clears isTalking so clicks are not blocked for the rest of the
				// session.
				e.printStackTrace();
				isTalking = false;
			}
			return false;
		}
	};

	/**
	 * Watches network changes only for config type 3; onDestroy unregisters under the same
	 * condition.
	 */
	public final void registerNetworkReceiver() {
		if (DeviceManager.getInstance().getConfigs().getType() == 3) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			DensityUtil.registerReceiver(MonitorActivity.this, networkReceiver, filter);
		}
	}

	/**
	 * Only CONNECTIVITY_ACTION is acted on; a null Wi-Fi info skips the event.
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				if (connectionInfo == null) {
					return;
				}
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				onNetworkChanged(networkInfo.getState(), networkInfo.getType(), connectionInfo.getSSID());
				networkChanged = true;
            }
        }
    };

    /**
     * Losing Wi-Fi in config type 3 shows a notice, opens the login page, unregisters the receiver
     * and closes this page; connecting over mobile data only shows a data-use notice.
     */
    public void onNetworkChanged(NetworkInfo.State state, int type, String ssid) {
		if (state == NetworkInfo.State.DISCONNECTED && DeviceManager.getInstance().getConfigs().getType() == 3 && type == ConnectivityManager.TYPE_WIFI) {
			Toast.makeText(this, FunSDK.TS( "Equipment_Break"), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginPageActivity.class);
			startActivity(intent);
			unregisterReceiver(networkReceiver);
			// Resetting the type to 0 also makes onDestroy skip its own unregister, so the
			// receiver is not unregistered twice.
			DeviceManager.getInstance().getConfigs().setType(0);
			finish();
		} else if (state == NetworkInfo.State.CONNECTED && type == ConnectivityManager.TYPE_MOBILE) {
			Toast.makeText(this, FunSDK.TS("Notice_Flow"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pages the local grid when the layout swipes past its edge: dx 0 loads the previous group, dx
	 * 1 the next. In split mode it moves the device split instead. Timers are not reallocated
	 * here, which stopRecordTimerAt allows for.
	 */
	public NewMultiWinLayout.OnLoadNextGroupListener loadNextGroupListener = new NewMultiWinLayout.OnLoadNextGroupListener() {
		@Override
        public void onLoadGroup(FishEyePlayerBase player, int dx, int width) {
			// The swiped presenter's scene mode is its position in playInfos.
			int startChannelIndexForSurfaceView = player.getSceneMode();
			if (dx == 0) {
				// Split mode steps the split from its first channel and returns without touching
				// local windows.
				if (MonitorActivity.this.isMultiChannel && MonitorActivity.this.splitConfig != null) { //多通道进入上一个通道
					MonitorActivity.this.switchSplitChannel(0, MonitorActivity.this.splitConfig.getSplitChannel()[0]);
					return;
				}
				if (startChannelIndexForSurfaceView <= 0) {
					return;
				}
				setWinCountFor(width);
				releasePlayers();
				// Page size is the smaller of channel count and width.
				int newChannels = channelCount > width ? width : channelCount;
				players = new LivePreviewPresenter[newChannels];
				// Example width 4, position 5: 6 > 4 so the page is positions 1 to 4; position 2
				// instead gives the first page 0 to 3.
				if (startChannelIndexForSurfaceView + 1 <= width) {
					for (int i = 0; i < newChannels; i++) {
						players[i] = createPlayer(playInfos.get(i).getDevId(), playInfos.get(i).getChannel(), i);
					}
				} else {
					for (int i = 0; i < newChannels; i++) {
						players[i] = createPlayer(playInfos.get(startChannelIndexForSurfaceView - newChannels + i).getDevId(),
								playInfos.get(startChannelIndexForSurfaceView - newChannels + i).getChannel(), startChannelIndexForSurfaceView - newChannels + i);
					}
				}
				multiWinLayout.setViewCount(viewCount);
				multiWinLayout.setWindows(players);
				updateStreamButton(players);
			} else if (dx == 1) {
				if (MonitorActivity.this.isMultiChannel && MonitorActivity.this.splitConfig != null) { //多通道进入下一个通道
					MonitorActivity.this.switchSplitChannel(1, MonitorActivity.this.splitConfig.getSplitChannel()[0]);
					return;
				}
				// Already at the last channel: nothing changes.
				if (startChannelIndexForSurfaceView >= channelCount - 1) {
					return;
				}
				setWinCountFor(width);
				releasePlayers();
				int newChannels = channelCount > width ? width : channelCount;
				players = new LivePreviewPresenter[newChannels];
				// Example 10 channels, width 4: position 5 leaves 4 channels so the page is 6 to
				// 9; position 7 leaves 2, fewer than 4, so the last page 6 to 9 is used.
				if (channelCount - (startChannelIndexForSurfaceView + 1) < width) { //剩余通道不足一页时取最后一页
					for (int i = 0; i < newChannels; i++) {
						players[i] = createPlayer(playInfos.get(channelCount - newChannels + i).getDevId(),
								playInfos.get(channelCount - newChannels + i).getChannel(), channelCount - newChannels + i);
					}
				} else {
					for (int i = 0; i < newChannels; i++) {
						players[i] = createPlayer(playInfos.get(startChannelIndexForSurfaceView + 1 + i).getDevId(),
								playInfos.get(startChannelIndexForSurfaceView + 1 + i).getChannel(), startChannelIndexForSurfaceView + 1 + i);
					}
				}
				multiWinLayout.setViewCount(viewCount);
				multiWinLayout.setWindows(players);
				updateStreamButton(players);
			}
			updateWinSelection(viewCount); //更新选择图标
			if (multiWinLayout.isMaximized()) {
				updateFishEye();
			} else {
				fishEyeLayout.removeView(fishEyeView);
			}
		}
	};

	/**
	 * Re-syncs the page on return: closes an open tour dialog, follows the rotation switch,
	 * rebinds the loading dialog, restores the current device and channel, refreshes stream icons
	 * and optionally maximizes brightness.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A tour dialog left open from before is reset and closed so it does not show stale data.
		if (tourController != null && tourController.isShowing()) {
			tourController.resetAndDismiss();
		}
		DeviceManager.getInstance().clearChannelNames();
		rotationObserver.register();
		//自动旋转
		if (readAutoRotate()==0) {
            // Auto-rotate off locks portrait; on lets the sensor decide.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		LoadingDialog.bindActivity(this);
		DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
		if (!isMultiChannel) {
			DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannelId();
		}
		updateStreamButton(players);
		// The fish-eye state is set only when a single window is shown.
		if (channelCount == 1 || (useSelectedChannels && selectedChannelIds.size() == 1)) {
			fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannelId());
		}

		// Brightness is raised while visible; onStop sets it back to the system default.
		if (PreferenceStore.getInstance(this).getBoolean("is_auto_brightest", false)) {
			windowParams.screenBrightness = 1.0f;
			getWindow().setAttributes(windowParams);
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
	}

	/**
	 * Switches to the landscape layout: hides chrome and the white-light panel, shows the floating
	 * controls, fills the screen and stops auto-hide.
	 */
	public final void enterFullScreen() {
		lightSwitch.setVisibility(View.GONE);
		lightSwitch.setChecked(false);
		extendViewContent.setVisibility(View.GONE);
		isFullScreen = true;
		controlPanels.titleBar.setVisibility(View.GONE);
		controlPanels.centerMenu.setVisibility(View.GONE);
		controlPanels.bottomRl.setVisibility(View.GONE);
		controlPanels.bottomView.setVisibility(View.GONE);
		controlPanels.topView.setVisibility(View.GONE);
		controlPanels.floatFocus.setVisibility(View.VISIBLE);
		controlPanels.streamMdType.setVisibility(View.VISIBLE);
		controlPanels.streamMdTypeRight.setVisibility(View.VISIBLE);
		containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Fish-eye devices do not get the flip/mirror button in full screen.
		if(DeviceManager.instance.isFishEyeDevice(this)){
			controlPanels.reversalButton.setVisibility(View.GONE);
		}
		controlPanels.getHelper().animationEnabled = isFullScreen;
		// The slide helper is told to show the floating views; the 10 is passed as given.
		controlPanels.getHelper().slideViews(false, 10);
		controlPanels.getHelper().setAutoHide(false);
    }

	/**
	 * Gives brightness back to the system and stops every window so streams do not run while the
	 * page is hidden.
	 */
	@Override
	public void onStop() {
		windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(windowParams);
		stopAllPlayers();
		super.onStop();
	}

	/**
	 * Rounds a count up to the nearest grid: 1 gives 1, 2 to 4 give 4, 5 to 9 give 9, more than 9
	 * give 16; 0 or less also gives 4.
	 */
	public final void setWinCountFor(int winCount) {
		if (winCount == 1) {
			viewCount = 1;
        } else if (winCount <= 4) {
			viewCount = 4;
		} else if (winCount <= 9) {
			viewCount = 9;
		} else if (winCount > 9) {
			viewCount = 16;
		}
	}

	@Override
	public LivePreviewPresenter[] getPresenters() {
		return players;
	}

	@Override
    public void onPermissionGranted(String permissionToRequest) {
    }

	@Override
	public void onPermissionDialogClosed(boolean isRequested, String permissionToRequest) {
	}

	@Override
	public void setMultiChannelEncode(AVEncMultiChannelEncode result){
		encodeConfig=result;
	}

	@Override
	public void setLocation(GeneralLocation gLocation) {
		mLocation = gLocation;
	}

	/**
	 * Moves the device split one step: num 0 backward, num 1 forward. A single-channel split moves
	 * one channel; a grid moves one page, clamped to the list ends. Then recording stops and the
	 * new split is sent.
	 */
	@Override
	public void switchSplitChannel(int num, int currentIndex) {
		int index = -1;
		if (num == 0) { // 向左切换通道(上一通道)
			// Example single split on entry 3: backward gives entry 2; at entry 0 (or a channel
			// not found) nothing is sent.
			if (splitConfig.getSplitChannel().length == 1) { // 当前单通道播放
				for (int i = 0; i < playInfos.size(); i++) {
					if (playInfos.get(i).getChannel() == splitConfig.getSplitChannel()[0]) {
						index = i;
						break;
					}
				}
				if (index <= 0) {// 到达了首通道
					return;
				}
				splitConfig.setSplitChannel(new int[]{playInfos.get(index - 1).getChannel()});
				DeviceManager.getInstance().currentChannel = splitConfig.getSplitChannel()[0];
			} else {
				if (splitConfig.getSplitChannel()[0] == playInfos.get(0).getChannel()) { // 到达了首通道
					return;
				}
				for (int i = 0; i < playInfos.size(); i++) {
					if (playInfos.get(i).getChannel() == splitConfig.getSplitChannel()[0]) {
						index = i;
						break;
					}
				}
				if (index <= 0) {// 到达了首通道
					return;
				}
				multiChannelIds.clear();
				// Example 4 windows, 10 entries, page starting at entry 6: previous page is 2 to
				// 5; a page starting at entry 2 goes back to the first page 0 to 3.
				if (index > multiWinCount - 1) {
					for (int i = 0; i < multiWinCount; i++) {
						multiChannelIds.add(playInfos.get(index - multiWinCount + i).getChannel());
					}
				} else {
					for (int i = 0; i < (playInfos.size() > multiWinCount ? multiWinCount : playInfos.size()); i++) {
						multiChannelIds.add(playInfos.get(i).getChannel());
					}
				}
				int[] split = new int[multiChannelIds.size()];
				for (int i = 0; i < split.length; i++) {
					split[i] = multiChannelIds.get(i);
				}
				splitConfig.setSplitChannel(split);
				splitConfig.setChannelNumber(split.length);
				DeviceManager.getInstance().currentChannel = multiChannelIds.get(0);
			}
        } else if (num == 1) { // 向右切换通道（下一通道）
			// Single split moves to the next entry and stops at the last one.
			if (splitConfig.getSplitChannel().length == 1) { // 当前单通道播放
				for (int i = 0; i < playInfos.size(); i++) {
					if (playInfos.get(i).getChannel() == splitConfig.getSplitChannel()[0]) {
						index = i;
						break;
					}
				}
				if (index >= playInfos.size() - 1) {// 到达了最大通道
					return;
				}
				splitConfig.setSplitChannel(new int[]{playInfos.get(index + 1).getChannel()});
				DeviceManager.getInstance().currentChannel = splitConfig.getSplitChannel()[0];
			} else {
				// The last split channel is compared with the last entry; equal means already at
				// the end.
				if (splitConfig.getSplitChannel()[splitConfig.getSplitChannel().length - 1] == playInfos
						.get(playInfos.size() - 1).getChannel()) { // 到达了最大通道
					return;
				}
				for (int i = 0; i < playInfos.size(); i++) { // 查找当前最后一个通道
					if (playInfos.get(i).getChannel() == splitConfig.getSplitChannel()[splitConfig
							.getChannelNumber() - 1]) {
						index = i;
						break;
					}
				}
				if (index >= playInfos.size() - 1) {// 到达了最大通道
					return;
				}
				multiChannelIds.clear();
				// Example 4 windows, 10 entries, page 0 to 3: 6 remain so the next page is 4 to 7;
				// from 4 to 7 only 2 remain, so the last full page 6 to 9 is used.
				if ((playInfos.size() - index - 1) >= multiWinCount) { // 剩余通道数不小于窗口容量
					for (int i = 0; i < multiWinCount; i++) {
						multiChannelIds.add(playInfos.get(index + 1 + i).getChannel());
					}
				} else {
					int count = playInfos.size() > multiWinCount ? multiWinCount : playInfos.size();
					for (int i = 0; i < count; i++) {
						multiChannelIds.add(playInfos.get(playInfos.size() - count + i).getChannel());
					}
				}
				int[] split = new int[multiChannelIds.size()];
				for (int i = 0; i < split.length; i++) {
					split[i] = multiChannelIds.get(i);
				}
				splitConfig.setSplitChannel(split);
				splitConfig.setChannelNumber(split.length);
				DeviceManager.getInstance().currentChannel = multiChannelIds.get(0);
			}
		}
		LoadingDialog.show(FunSDK.TS("Waiting2"));
		// Recording stops before the device changes the stream layout.
		if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
			stopRecording(multiWinLayout.getSelectedId());
		}
		configSender.sendDevCmd(playInfos.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000,
				HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes());
	}

    /**
     * Unregisters receivers, releases players, clears every queued handler message and releases
     * the config model; the nulls let later checks such as sendSplitConfig see that the model is
     * gone.
     */
    @Override
    public void onDestroy() {
		if (DeviceManager.getInstance().getConfigs().getType() == 3) {
			unregisterReceiver(networkReceiver);
		}
		rotationObserver.unregister();
        releasePlayers();
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}
        if (configSender != null) {
            configSender.release();
			configSender = null;
        }
        super.onDestroy();
    }

    /**
     * Main-thread handler created at construction; each message comes from a record timer, and any
     * message refreshes the timer text for the selected window only, not for the window in
     * msg.what.
     */
    @SuppressLint("HandlerLeak")
	public Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the selected window is not recording the texts are blanked.
			if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
				((TextView) findViewById(R.id.txt_timer)).setText(recordSeconds[multiWinLayout.getSelectedId()] + "'");
				((TextView) findViewById(R.id.txt_timer_fullscreen)).setText(recordSeconds[multiWinLayout.getSelectedId()] + "'");
			} else {
				((TextView) findViewById(R.id.txt_timer)).setText("");
				((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
			}
		}
	};

	/**
	 * Back key handling: leave full screen and landscape first; otherwise close the topmost open
	 * panel; only when none is open does the page close. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听返回
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFullScreen) {
                    exitFullScreen();
                }
				// In landscape the back key only turns to portrait and, with auto-rotate on, gives
				// orientation back to the user after 3000 ms; the key is consumed.
				if (AppUtils.isLandscape(this)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (readAutoRotate()==1) {
						//自动旋转
						new Handler().postDelayed(new Runnable() {
							public void run() {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
						}, 3000);
					}
                    return true;
                }
                // Panels close in this order: talk, PTZ, white-light extension, presets.
                if (talkBackLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisible(false);
                } else if (ptzLayout.getVisibility() == View.VISIBLE) {
                    ptzLayout.setVisibility(View.GONE);
                } else if (extendViewContent.getVisibility() == View.VISIBLE) {
					lightSwitch.setChecked(false);
					extendViewContent.setVisibility(View.GONE);
                } else if (presetLayout.getVisibility() == View.VISIBLE) {
                    presetLayout.setVisibility(View.GONE);
				}else {
					// Same exit rule as the back button: config type 3 returns to the main page.
					if (DeviceManager.getInstance().getConfigs().getType() == 3) {
						finish();
						Intent intent = new Intent(this, MainPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						finish();
					}
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Forwards the picked time to the selected window's light settings view and closes the picker.
	 */
	@Override
	public void onTimeSelected(int hour, int min, boolean on) {
		players[multiWinLayout.getSelectedId()].getPtzView().applyOption(hour, min, on);
		numberPickDialog.dismiss();
	}

	@Override
    public void setPtzControlCmd(UartPTZControlCmd cmdResult) {
    }

	@Override
	public void onWndMaximize(int ch, boolean isMaximized) {
	}

	@Override
	public void setWhiteLightVisible(boolean visible) {
		if (visible) {
			lightSwitch.setVisibility(View.VISIBLE);
		} else {
			lightSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the portrait and full-screen stream icons together.
	 */
	@Override
	public void setHdIcon(boolean hd) {
		if (hd) {
			streamBtn.setImageResource(R.drawable.btn_hd);
			setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
		} else {
			streamBtn.setImageResource(R.drawable.btn_sd);
			setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
		}
	}

	/**
	 * Only the first window of that device gets general video mode; later windows of the same
	 * device are left as they are.
	 */
	@Override
	public void onDontDewarp(String deviceId) {
		for (int i = 0; i < players.length; i++) {
			if (deviceId.equals(players[i].getDeviceId())) {
				FishEyeParams params = new FishEyeParams(VideoMode.GENERAL_VIDEO);
				players[i].applyFishEye(params);
				return;
			}
		}
	}

	/**
	 * Reacts only to user presses on the light switch, so the programmatic setChecked(false) calls
	 * elsewhere do not open or close the panel.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Checking shows the extension panel and fills it with the selected window's light
		// settings view, if one is attached.
		if (button.isPressed() && button.getId() == R.id.light_switch) {
			if (isChecked) {
				extendViewContent.setVisibility(View.VISIBLE);
				// Old children are removed so only the current window's settings are shown.
				if (extendViewContent.getChildCount() > 0) {
					extendViewContent.removeAllViews();
				}
				if (players[multiWinLayout.getSelectedId()].getPtzView() != null) {
					players[multiWinLayout.getSelectedId()].getPtzView().setHost(this);
					players[multiWinLayout.getSelectedId()].getPtzView().setCallback(this);
					players[multiWinLayout.getSelectedId()].getPtzView().addToContainer(extendViewContent, null, players[multiWinLayout.getSelectedId()].getChannelId());
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
					extendViewContent.setAnimation(animation);
				}
			} else {
				extendViewContent.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
				extendViewContent.setAnimation(animation);
			}
		}
	}

	@Override
	public void closePage() {
		finish();
	}

	/**
	 * Only success is reported; failures are silent here.
	 */
	@Override
	public void onPtzCommandResult(boolean success) {
		if (success) {
			Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Creates a presenter for one device channel with this activity as its listeners, issues the
     * per-device config queries and records the playInfos position as scene mode. Every rebuild
     * repeats these queries.
     */
    public final LivePreviewPresenter createPlayer(String devId, int ch, int position) {
        final LivePreviewPresenter player = new LivePreviewPresenter(this, 1, devId, ch);
        player.setViewListener(this);
        player.setWindowView(this);
        player.setPathCallback(this);
        player.setOnViewGestureListener(multiWinLayout);
        // When main stream is not supported the stream icon falls back to SD, and the presenter's
        // channel mode is changed only if it is still the selected window.
        player.setCompleteListener(new FishEyePlayerBase.CompleteListener() {
            @Override
            public void onComplete() {
                Toast.makeText(MonitorActivity.this, FunSDK.TS("EE_TPS_NOT_SUP_MAIN"), Toast.LENGTH_SHORT).show();
                streamBtn.setImageResource(R.drawable.btn_sd);
                // Compared by identity because players may have been rebuilt since this presenter
                // was created.
                if (players[multiWinLayout.getSelectedId()] == player) {
                    setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    player.setChannelMode(0, 1);
                }
            }
        });
        // Keeps both voice icons in step with the presenter's audio state; audio is never skipped.
        player.setPlayerCallback(new PlayerController.PlayerCallback() {
            @Override
            public void onAudioStateChanged() {
                if (player.isAudioOn()) {
                    setImageButtonResource(R.id.btn_voice, R.drawable.btn_voice_normal);
                    setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_highlighted);
                } else {
                    setImageButtonResource(R.id.btn_voice, R.drawable.btn_tool_voice_normal);
                    setImageButtonResource(R.id.fl_sound, R.drawable.btn_tool_voice_fs_normal);
                }
            }

            @Override
            public boolean shouldSkipAudio() {
                return false;
            }
        });
        // SystemInfo is requested unless the per-device "is_no_correct" preference is non-zero.
        if (PreferenceStore.getInstance(this).getInt(devId + "is_no_correct", 0) == 0) {
            configSender.getDevConfig(devId, "SystemInfo", 1024, -1, 5000, 0);
        }
        // The lights this channel has; the reply finds the player by its channel in seq.
        configSender.getDevConfig(devId, "NetUse.DigitalLightAbility", 1024, -1, 5000, ch);
        // The position read back by applyWinCountSingle and loadNextGroupListener to rebuild
        // around this window.
        player.setSceneMode(position);
        return player;
    }

	/**
	 * Builds the page from the device analysis in a fixed order: layout before players, players
	 * before the window layout, window layout before fish-eye, bottom views before PTZ setup.
	 */
	public final void initDevices() {
		// In split mode channelCount stays at 1 from loadDevices.
		if (!isMultiChannel) {
			channelCount = playInfos.size();
		}
		if (channelCount > 1) {
			DeviceManager.getInstance().visible = false;
		} else {
			DeviceManager.getInstance().visible = true;
		}
		isNvrOrDvr = PreferenceStore.getInstance(this).getBoolean("is_nvr_or_dvr" + devId, false);
		registerNetworkReceiver();
		// initLayout sets viewCount and fishEyeLayout, which every later step reads.
		initLayout();
		updateWinSelection(viewCount);
		initPlayers(channelCount);
		initMultiWinViews();
		initFishEye();
		initPtzAndSettings();
	}

    /**
     * Shows the password dialog for the first launch device, passing whether loadDevices found a
     * single device.
     */
    @Override
    public void showLoginDialog(int callbackId, int focusType) {
        MessageDialogs.showLoginPasswordDialog(LoadingDialog.getActivity(), DeviceManager.getInstance().selectDevice(getDevId()), callbackId, this, DeviceManager.getInstance().loaded, focusType);
    }

	@Override
	public void showLoading() {
		LoadingDialog.getInstance(this).show();
	}

	/**
	 * Dismiss failures, such as a dialog already detached, are printed and ignored.
	 */
	@Override
	public void dismissLoading() {
		try{
            LoadingDialog.getInstance(this).dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Restarts every window of the device that just got a password, then clears cached channel
     * names; a null id is ignored.
     */
    @Override
    public void onPasswordEntered(String deviceId) {
		if (deviceId == null)
			return;
		for (LivePreviewPresenter player : players) {
            if (deviceId.equals(player.getDeviceId())) {
				player.stopPlay();
				player.startPlay();
            }
        }
		DeviceManager.getInstance().clearChannelNames();
	}

    /**
     * On buffer end, first checks whether to prompt for a device password change, then attaches
     * white-light settings to the window that sent the message.
     */
    @Override
    public void onVideoBufferEnd(MsgContent msgContent) {
		int count = 0;
		LivePreviewPresenter[] livePreviews;
        while (true) {
            // The array is reread each pass, so a rebuild during the loop is seen by the next
            // pass.
            livePreviews = players;
            if (count >= livePreviews.length) {
                break;
            }
            // Prompts only for the sending window when the local password is empty, the id fails
            // isValidKey or sessionType is 5 or 2, exactly one device was launched and
            // needsPwdChange agrees.
            LivePreviewPresenter livePreviewPresenter = livePreviews[count];
            // 设备未设置密码时提示修改密码
            if (msgContent.sender == livePreviewPresenter.getDeviceHandle() && (FunSDK.DevGetLocalPwd(devId) == null || FunSDK.DevGetLocalPwd(devId).isEmpty()) &&
                (!AppUtils.isValidKey(devId) || sessionType == 5 || sessionType == 2) && (devIdList.size() == 1 && needsPwdChange())) {
                final MessageDialog dialog = MessageDialog.getInstance(this);
                dialog.setPrimaryText(FunSDK.TS("Cancel"));
                SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(devId);
                if (deviceInfo != null) {
                    dialog.setTitle(FunSDK.TS(ByteConverter.bytesToString(deviceInfo.st_1_Devname) + '\n' + FunSDK.TS("TR_Pls_Change_Dev_Pwd")));
                } else {
                    dialog.setTitle(FunSDK.TS("TR_Pls_Change_Dev_Pwd"));
                }
                dialog.setMessage(FunSDK.TS("TR_Rules_Of_Dev_Pwd"));
                dialog.setSecondaryText(FunSDK.TS("OK"));
                // Cancel stores the app version so the prompt stays off until the version changes,
                // and removes the device from devIdList so it does not repeat on this page.
                dialog.setPrimaryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(true);
                        devIdList.remove(devId);
                        PreferenceStore.getInstance(MonitorActivity.this).putString("need_hint_modify_dev_pwd_version" + devId, DensityUtil.getAppVersionName(getContext()));
                    }
                });
                // OK opens the password page, stops all windows and also removes the device from
                // devIdList.
                dialog.setSecondaryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(true);
                        startActivity(new Intent(MonitorActivity.this, DevModifyPwdActivity.class));
						stopAllPlayers();
						devIdList.remove(devId);
                    }
                });
                dialog.show();
            }
            ++count;
        }
        // For the sending window with white-light support: shows the switch when maximized and
        // attaches a settings view once.
        for (LivePreviewPresenter livePreviewPresenter : livePreviews) {
            if (msgContent.sender == livePreviewPresenter.getDeviceHandle() && PreferenceStore.getInstance(this).getInt("support_white_light" + livePreviewPresenter.getDeviceId() +
					livePreviewPresenter.getChannelId(), -1) == 1) {
				if (multiWinLayout.isMaximized()) {
					lightSwitch.setVisibility(View.VISIBLE);
				}
                // Double-light devices get the variant view; music-light devices get no view;
                // others get the plain white-light view.
                if (livePreviewPresenter.getPtzView() == null) {
                    if (PreferenceStore.getInstance(this).getInt("support_double_light" +  livePreviewPresenter.getDeviceId() +
							livePreviewPresenter.getChannelId(), -1) == 1) {
                        livePreviewPresenter.setPtzView(new WhiteLightSettingsVariant(this,livePreviewPresenter.getDeviceId()));
					} else if (PreferenceStore.getInstance(this).getInt("support_music_light" +  livePreviewPresenter.getDeviceId() +
							livePreviewPresenter.getChannelId(), -1) != 1) {
						livePreviewPresenter.setPtzView(new WhiteLightSettings(this,livePreviewPresenter.getDeviceId()));
					}
                }
            }
        }
    }
    

	/**
	 * Wires the white-light switch, time picker, split layer and window layout; players must
	 * already exist because they are handed to the layout here.
	 */
	public final void initMultiWinViews() {
		extendViewContent = (LinearLayout)findViewById(R.id.extend_view_content);
		lightSwitch = (CheckBox)findViewById(R.id.light_switch);
		lightSwitch.setOnCheckedChangeListener(this);
		numberPickDialog = new NumberPickDialog();
		numberPickDialog.setListener(this);
		splitLayout = (SplitRelativeLayout) findViewById(R.id.relative_split);
		splitLayout.setSimpleGestureLs(this);
		multiWinLayout = (NewMultiWinLayout) findViewById(R.id.mywndviews);
		multiWinLayout.setViewCount(viewCount);
		multiWinLayout.setWindows(players);
		multiWinLayout.setMultiWinClickListener(this);
		multiWinLayout.setOnMultiWndListener(this);
		multiWinLayout.setOnLoadNextGroupListener(loadNextGroupListener);
		multiWinLayout.setOnPageChangeListener(this);
	}

	/**
	 * Starts the page with the list packed under "devIds" in a "bundle" extra, the keys initData
	 * and onPlayStart read.
	 */
	public static void launch(Context context, List<PlayInfo> playInfos) {
		Intent intent = new Intent(context, MonitorActivity.class);
        Bundle bundle = new Bundle();
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException.
		bundle.putParcelableArrayList("devIds", (ArrayList) playInfos);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
	}

	/**
	 * Creates a new overlay bound to the selected presenter at the bottom start corner; callers
	 * remove any previous overlay first.
	 */
	public final void initFishEye() {
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		fishEyeView = new SwitchFishEyeView(this, players[multiWinLayout.getSelectedId()]);
		fishEyeView.setLayoutParams(layoutparams);
		fishEyeLayout.addView(fishEyeView);
	}

	/**
	 * Prepares PTZ support: takes the shared command manager, primes the system info for the
	 * current channel, sets direction styles and installs the result listener used by flips and
	 * queries.
	 */
	public final void initPtzAndSettings() {
		if (ptzController == null) {
			ptzController = PtzCommandManager.getInstance();
		}
		// Requested with an empty callback only when nothing is cached yet.
		if (SystemInfoManager.getInstance().getSystemInfo(devId, DeviceManager.getInstance().currentChannel, null) == null) {
			SystemInfoManager.getInstance().getSystemInfo(devId, DeviceManager.getInstance().currentChannel, (requestId, systemInfo) -> { });
		}
		initPtzDirections();
		// The listener is replaced on each call, so only the latest page instance receives
		// results.
		ptzController.setListener(new PtzCommandManager.PtzListener() {
			@Override
			public void onFlipResult(boolean success) {
				LoadingDialog.dismiss();
				if (success) {
					Toast.makeText(MonitorActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
					//缓存
					if (ptzController != null) {
						ptzController.cacheCmd(devId, DeviceManager.getInstance().currentChannel, ptzCmd);
					}
				}
			}

			// Results are keyed as device id, underscore, channel; results for other channels are
			// ignored, for example device X channel 2 needs "X_2".
			@Override
			public void onCmdResult(String devId1, UartPTZControlCmd cmd, int errorCode) {

				// 只处理当前设备通道的结果
				if (StringUtils2.isEqual(devId1, devId + "_" + DeviceManager.getInstance().currentChannel)) {
					if (getContext() != null) {
						LoadingDialog.getInstance(MonitorActivity.this).dismiss();
					}
					// Negative codes end here except -11406 and -400009, which continue like
					// success.
					if (errorCode < 0 && errorCode != -11406 && errorCode != -400009) {
						return;
					}
					if (cmd != null) {
						ptzCmd = cmd;
						// A command that was never modified starts with flip off and the cached
						// mirror, and is cached before the switches are set.
						if (!ptzCmd.isModifyCfg()) {
							ptzCmd.setFlipOperation(false);
							boolean mirror = ptzController.isMirrored(devId, DeviceManager.getInstance().currentChannel, isNvrOrDvr);
							ptzCmd.setMirrorOperation(mirror);
							ptzController.cacheCmd(devId, DeviceManager.getInstance().currentChannel, ptzCmd);
						}
						flipItem.setRightImage(cmd.isFlipOperation() ? 1 : 0);
						mirrorItem.setRightImage(cmd.isMirrorOperation() ? 1 : 0);
					} else {
						// No command: a fresh one with the cached mirror is cached, flip shown
						// off.
						ptzCmd = new UartPTZControlCmd();
						boolean mirror = ptzController.isMirrored(devId, DeviceManager.getInstance().currentChannel, isNvrOrDvr);
						ptzCmd.setMirrorOperation(mirror);
						ptzController.cacheCmd(devId, DeviceManager.getInstance().currentChannel, ptzCmd);
						flipItem.setRightImage(0);
						mirrorItem.setRightImage(mirror == true ? 1 : 0);
					}
				}
			}
		});
	}

	/**
	 * Horizontal-only ability wins over vertical-only; in horizontal mode the up/down images reuse
	 * the left/right ones and in vertical mode the left/right images reuse up/down. Neither
	 * ability keeps the default look.
	 */
	public final void initPtzDirections() {
		if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZDirectionHorizontalControl") == 1) {
			ptzView.setOnlySupportHorizontal(true);
			ptzView.setNormalBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_nor);
			ptzView.setSelectedLeftBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_left);
			ptzView.setSelectedRightBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_right);
			ptzView.setSelectedUpBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_left);
			ptzView.setSelectedDownBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_right);
			ptzView.setImageResource(R.drawable.ic_ptz_ctrl_horizontal_nor);
		} else if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZDirectionVerticalControl") == 1) {
			ptzView.setOnlySupportVertical(true);
			ptzView.setNormalBgSrcId(R.drawable.ic_ptz_ctrl_vertical_nor);
			ptzView.setSelectedLeftBgSrcId(R.drawable.ic_ptz_ctrl_vertical_up);
			ptzView.setSelectedRightBgSrcId(R.drawable.ic_ptz_ctrl_vertical_down);
			ptzView.setSelectedUpBgSrcId(R.drawable.ic_ptz_ctrl_vertical_up);
			ptzView.setSelectedDownBgSrcId(R.drawable.ic_ptz_ctrl_vertical_down);
			ptzView.setImageResource(R.drawable.ic_ptz_ctrl_vertical_nor);
		}
	}

	/**
	 * Landscape enters full screen and portrait leaves it, so every orientation request elsewhere
	 * ends up here.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		int orientation = paramConfiguration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
        super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * Creates at most four players: from selectedChannelIds in local mode with a selection,
	 * otherwise from the first entries of playInfos. Timer arrays get the same length.
	 */
	public final void initPlayers(int len) {
		if (useSelectedChannels && selectedChannelIds.size() > 0) {
			// Example 6 selected channels give 4 players for the first four.
			int maxSize = selectedChannelIds.size() > 4 ? 4 : selectedChannelIds.size();
			players = new LivePreviewPresenter[maxSize];
			recordTimers = new ScheduledExecutorService[maxSize];
			recordSeconds = new int[maxSize];
			for (int i = 0; i < maxSize; i++) {
				int pos = selectedChannelIds.get(i);
				players[i] = createPlayer(playInfos.get(pos).getDevId(), playInfos.get(pos).getChannel(), pos);
				players[i].setMount(isMultiChannel, mixedChannel);// 混合通道
			}
            } else {
			// Longer lists are cut to 4, so 10 channels give 4 players for entries 0 to 3.
			if (len > 4) {
				len = 4;
			}
			players = new LivePreviewPresenter[len];
			recordTimers = new ScheduledExecutorService[len];
			recordSeconds = new int[len];
			for (int i = 0; i < len; i++) {
				players[i] = createPlayer(playInfos.get(i).getDevId(), playInfos.get(i).getChannel(), i);
				players[i].setMount(isMultiChannel, mixedChannel);// 混合通道
			}
		}
	}

	public void setSplitWinType(int currentWinType) {
		this.currentWinType = currentWinType;
	}

	/**
	 * The device applied the split: its window type becomes multiWinCount and the split layer is
	 * shown with that count.
	 */
	@Override
    public void onSplitSuccess() {
		if (splitConfig != null) {
			multiWinCount = splitConfig.getSplitWinType();
        }
		if (splitLayout != null) {
            splitLayout.setVisibility(View.VISIBLE);
		}
		updateWinSelection(currentWinType);
		if (splitLayout != null) {
			// With a mixed channel the layer is updated 2000 ms later, together with closing the
			// loading dialog.
			if (mixedChannel >= 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						splitLayout.setWndCount(multiWinCount, mixedChannel >= 0);
					}
				}, 2000);
			} else {
				LoadingDialog.dismiss();
				splitLayout.setWndCount(multiWinCount, mixedChannel >= 0);
			}
		}
		// A single-channel split hides the layer; any other count shows it.
		if (multiWinCount == 1) { //单通道
			splitLayout.setVisibility(View.GONE);
        } else {
			splitLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setMultiChannel(MultiChannel multiChannel) {
		this.multiChannel = multiChannel;
	}

    /**
     * Captures stream 0 of the selected window into the image folder; the path is stored in
     * recordPath.
     */
    @SuppressLint("ClickableViewAccessibility")
	public final void capturePicture() {
        recordPath = players[multiWinLayout.getSelectedId()].captureImage(0, MyEyeApplication.defaultImgSavePath);
        if (recordPath != null) {
            Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.defaultImgSavePath, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isAdded prevents showing the same dialog fragment twice.
     */
    @Override
    public void showNumberPicker(int start, int end, boolean getSections) {
        if (!numberPickDialog.isAdded()) {
            numberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
			numberPickDialog.setSelection(start, end, getSections);
		}
	}

	/**
	 * Restores the last applied window count on the split config, and on currentWinType when a
	 * change was pending, then redraws the layer with it; on first load the layer is hidden.
	 */
	@Override
	public void onSplitFailed() {
		if (splitConfig != null) {
			splitConfig.setSplitWinType(multiWinCount);
		}
		if (splitChanged) {
			setSplitWinType(multiWinCount);
		}
		updateWinSelection(currentWinType);
		if (splitLayout != null) {
			splitLayout.setWndCount(multiWinCount, mixedChannel >= 0);
		}
		if (isFirstLoad && splitLayout != null) {
			splitLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends the first-load phase and the pending change after any split result.
	 */
	@Override
	public void onSplitFinished() {
		if (isFirstLoad)
			isFirstLoad = false;
		splitChanged = false;
	}

	/**
	 * Switches HD/SD. Split mode flips the shared encode resolution between D1 and 720P and sends
	 * it, or first fetches whichever of encode config or channel info is missing; local mode flips
	 * the selected window's stream type.
	 */
	@Override
	public void toggleStreamQuality() {
		if (isMultiChannel) {
			if (encodeConfig != null && multiChannel != null) {
				// D1 moves to 720P and anything else moves to D1, with the bit rate recomputed as
				// in onSetEncodeFailed.
				if ("D1".equals(encodeConfig.getVidoe().getResolution())) {
					int QualityDef = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
					int typeNa = DevSDK.GetDefaultBitRate(QualityDef, DevEncodeSettingActivity.getResolutionIndex("720P")
							, encodeConfig.getVidoe().getQuality(), encodeConfig.getVidoe().getGOP(), encodeConfig.getVidoe().getFPS(), mLocation == null || "PAL".equals(mLocation.getVideoFormat()) ? 0 : 1
							, DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId).st_7_nType);
					encodeConfig.getVidoe().setBitRate(typeNa);
					encodeConfig.getVidoe().setResolution("720P");
				} else {
					int QualityDef = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
					int typeNa = DevSDK.GetDefaultBitRate(QualityDef, DevEncodeSettingActivity.getResolutionIndex("D1")
							, encodeConfig.getVidoe().getQuality(), encodeConfig.getVidoe().getGOP(), encodeConfig.getVidoe().getFPS(), mLocation == null || "PAL".equals(mLocation.getVideoFormat()) ? 0 : 1
							, DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId).st_7_nType);
					encodeConfig.getVidoe().setBitRate(typeNa);
					encodeConfig.getVidoe().setResolution("D1");
				}
				configSender.setDevConfig(players[multiWinLayout.getSelectedId()].getDeviceId(), "AVEnc.MultiChannelEncode",
						HandleConfigData.getSendData("AVEnc.MultiChannelEncode", "0x00000002", encodeConfig)
						, -1, 5000, 0);
			} else if (encodeConfig == null) {
				// Without encode config only the request is sent; the switch needs another press
				// after it arrives.
				configSender.getDevConfig(playInfos.get(0).getDevId(), "AVEnc.MultiChannelEncode", 4096, -1, 5000, 100);
			} else if (multiChannel == null) {
				// With encode config but no channel info, command 1360 asks for "MultiChannel".
				configSender.sendDevCmd(playInfos.get(0).getDevId(), 1360, "MultiChannel"
						, 4096, 5000, null);
			}
		} else {
			// The stream is stopped before its type changes.
			if (players[multiWinLayout.getSelectedId()].getStreamType(0) == 1) {
				// 切换到主码流
				players[multiWinLayout.getSelectedId()].stopPlay();
				players[multiWinLayout.getSelectedId()].setStreamType(0);
				streamBtn.setImageResource(R.drawable.btn_hd);
				setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
			} else {
				// 切换到辅码流
				players[multiWinLayout.getSelectedId()].stopPlay();
				players[multiWinLayout.getSelectedId()].setStreamType(1);
				streamBtn.setImageResource(R.drawable.btn_sd);
				setImageViewResource(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
			}
		}
	}

	/**
	 * Split layer pick: state 13 restarts the first window; out-of-range positions select the
	 * first split channel; otherwise the channel at that position becomes current.
	 */
	@Override
	public void OnChannelSelected(int pos) {
		if (playState == 13) {
			players[0].startPlay();
		} else if (pos > multiChannelIds.size() - 1 || pos < 0) {
			DeviceManager.getInstance().currentChannel = multiChannelIds.get(0);
		} else {
			DeviceManager.getInstance().currentChannel = multiChannelIds.get(pos);
		}
	}

}
