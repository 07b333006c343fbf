/*
 * Shows and edits a device's "Detect.Analyze" config. On start the activity registers with FunSDK,
 * binds its views and asks for the config as JSON. The reply (5128) is parsed on a worker thread
 * and handed back through resultHandler, which stores detectAnalyzes and refreshes the checkboxes.
 * Clicks change fields on element 0 of that list, and sendConfig writes it back with a seq that
 * the write reply (5129) uses to choose a tip. Alert rules are edited in AlertSetActivity, and the
 * list it returns replaces the local one.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DetectAnalyze;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.dialog.CustomDialogTip;
import com.mobile.myeye.view.atv.view.AlertSetActivity;
import com.taba.cctvpro.R;
import com.ui.controls.XTitleBar;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmartAnalyzeActivity extends BaseActivity implements XTitleBar.OnLeftClickListener{

	public CheckBox alertLineCheckBox, alertAreaCheckBox, articleRetentionCheckBox, stolenGoodsCheckBox, alarmCheckBox, showTraceCheckBox;
	public CheckBox sharpnessCheckBox, sceneChangeCheckBox,signalLossCheckBox;
	public CheckBox boundaryCheckBox,goodsTendCheckBox,videoJudgeCheckBox;
	/**
	 * Index in this list equals moduletype: initViews16 adds boundary (0), goods tend (1) and
	 * video judge (2) in that order. updateCheckStates indexes it by moduletype, so a value
	 * outside 0..2 throws.
	 */
	public List<CheckBox> moduleCheckBoxes = new ArrayList<>(3);
	public LinearLayout alertTypeChildren,alertBoundaryChildren, goodsTendChildren,videoJudgeChildren;
	public CustomDialogTip  tipDialog;
	/**
	 * Holds the tip dialog through a WeakReference and dismisses it on message 1, which showTip
	 * posts with a 3000 ms delay.
	 */
	public static class TipHandler extends Handler{
		public WeakReference<CustomDialogTip> tipRef;

		public TipHandler(CustomDialogTip tip) {
			this.tipRef = new WeakReference<>(tip);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					CustomDialogTip dialogTip = tipRef.get();
					if(dialogTip != null){
						dialogTip.dismiss();
					}
					break;
			}
		}
	}
	public TipHandler dialogHandler;
	public int sdkHandle;
	/**
	 * Parses the reply JSON into a DetectAnalyze list (getDataObj, then getObj) and builds the
	 * outgoing JSON (getSendData). It is used from the parsing thread and from the main thread.
	 */
	public HandleConfigData configData = new HandleConfigData<>();
	/**
	 * Stays null until the first reply parses successfully. The click handlers that check for null
	 * ignore input until then.
	 */
	public ArrayList<DetectAnalyze> detectAnalyzes;
	public Drawable arrowDown;
	public Drawable arrowUp;
	/**
	 * Created in requestConfig with no Looper argument, so it runs on the thread that called
	 * requestConfig. what 0 means the parse succeeded and what 1 means it failed.
	 */
	public Handler resultHandler;
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// -11401 (EE_DVR_OPT_REBOOT) is not treated as a failure
		if (msg.arg1 < 0 && msg.arg1 != -11401) {
			// 操作失败
			LoadingDialog.dismiss();
			// Any other negative result stops here, so detectAnalyzes is left as it was.
			ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
			return 0;
		}
		switch (msg.what) {
			case 5128: // config read result
				byte[] pData = msgContent.pData;
				if (pData != null && pData.length > 0) {
					// Parsing runs off the UI thread. Only the message is posted back, and the UI
					// thread then reads the parsed list from configData.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(configData.getDataObj(ByteConverter.bytesToString(msgContent.pData),DetectAnalyze.class)){
								resultHandler.sendEmptyMessage(0);
							}else{
								resultHandler.sendEmptyMessage(1);
							}
						}
					}).start();
				}
				break;
			case 5129: // config write result
				LoadingDialog.dismiss();
				// A tip is shown only in video judge mode (moduletype 2). seq 1 to 3 matches the
				// index given to sendConfig by the scene change, signal loss and sharpness
				// toggles. Other toggles send seq 0 and get no tip. Example: unchecking signal
				// loss calls sendConfig(2), and the reply with seq 2 shows the signal loss tip.
				if(detectAnalyzes.get(0).getModuletype() == 2){
					switch (msgContent.seq){
						case 1:
							showTip(FunSDK.TS("scene_change_set_success"));
							break;
						case 2:
							showTip(FunSDK.TS("signal_loss_detection_set_success"));
							break;
						case 3:
							showTip(FunSDK.TS("sharpness_detection_set_success"));
							break;
					}
				}
            /*设备弹窗*/
				if (msg.arg1 == -11401) {
					// Reached only for -11401, because the filter at the top lets that code
					// through.
					LoadingDialog.showMessage(FunSDK.TS("EE_DVR_OPT_REBOOT"));
				}
				break;

		}
		return 0;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onViewClick(int resId) {
		switch (resId){
			case R.id.stolen_goods:
				updateCheckStates();
				Intent intent=new Intent(this,AlertSetActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("DetectAnalyze",detectAnalyzes);
				bundle.putInt("type",2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
				break;
			case R.id.goods_article_retention:
				updateCheckStates();
				Intent intent3 = new Intent(this,AlertSetActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putSerializable("DetectAnalyze",detectAnalyzes);
				bundle3.putInt("type",3);
				intent3.putExtras(bundle3);
				startActivityForResult(intent3, 3);
				break;
			case R.id.alert_area:
				updateCheckStates();
				Intent intent1 = new Intent(this,AlertSetActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("DetectAnalyze",detectAnalyzes);
				bundle1.putInt("type",1);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 1);
				break;
			case R.id.alert_line:
				updateCheckStates();
				Intent intent2 = new Intent(this,AlertSetActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("DetectAnalyze",detectAnalyzes);
				bundle2.putInt("type",0);
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, 0);
				break;
			// The arrow is chosen from the visibility before the toggle: a visible section gets
			// the down arrow and is hidden.
			case R.id.smart_analyze_alert_boundary:
				((TextView)findViewById(R.id.smart_analyze_alert_boundary)).setCompoundDrawables(null, null,
						alertBoundaryChildren.getVisibility() == View.VISIBLE ? arrowDown : arrowUp, null);
				alertBoundaryChildren.setVisibility(alertBoundaryChildren.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				break;
			case R.id.smart_analyze_goods_tend:
				((TextView)findViewById(R.id.smart_analyze_goods_tend)).setCompoundDrawables(null, null,
						goodsTendChildren.getVisibility() == View.VISIBLE ? arrowDown : arrowUp, null);
				goodsTendChildren.setVisibility(goodsTendChildren.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				break;
			case R.id.smart_analyze_video_judge:
				((TextView)findViewById(R.id.smart_analyze_video_judge)).setCompoundDrawables(null, null,
						videoJudgeChildren.getVisibility() == View.VISIBLE ? arrowDown : arrowUp, null);
				videoJudgeChildren.setVisibility(videoJudgeChildren.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				break;
			case R.id.smart_analyze_alarm:
				if (detectAnalyzes == null) break;
				// The alarm box sets enable and sets showtrack on both the pea and osc rules,
				// whatever the module. The config is sent with seq 0, so no tip follows.
				detectAnalyzes.get(0).setEnable(alarmCheckBox.isChecked());
				detectAnalyzes.get(0).getRuleconfig().getPearule().setShowtrack(alarmCheckBox.isChecked() ? 1 : 0);
				detectAnalyzes.get(0).getRuleconfig().getOscrule().setShowtrack(alarmCheckBox.isChecked() ? 1 : 0);
				sendConfig(0);
				break;
			case R.id.smart_analyze_show_trace:
				if (detectAnalyzes == null) break;
				// Writes showtrace and showrule to the rule of the current module. For moduletype
				// 2 nothing changes, but the config is still sent.
				switch (detectAnalyzes.get(0).getModuletype()){
					case 0:
						detectAnalyzes.get(0).getRuleconfig().getPearule().setShowtrace(showTraceCheckBox.isChecked() ? 1 : 0);
						detectAnalyzes.get(0).getRuleconfig().getPearule().setShowrule(showTraceCheckBox.isChecked() ? 1 : 0);
						break;
					case 1:
						detectAnalyzes.get(0).getRuleconfig().getOscrule().setShowtrace(showTraceCheckBox.isChecked() ? 1: 0);
						detectAnalyzes.get(0).getRuleconfig().getOscrule().setShowrule(showTraceCheckBox.isChecked() ? 1: 0);
						break;
				}
				sendConfig(0);
				break;
			case R.id.smart_analyze_sharpness_detection:
				if (detectAnalyzes == null) break;
				// After the flag is written, updateCheckStates redraws the box. If moduletype is
				// not 2, the box shows unchecked even though the flag is 1.
				if(sharpnessCheckBox.isChecked()){
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setClarityenable(1);//启用清晰度检测
				}else{
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setClarityenable(0);//不启用清晰度检测
				}
				updateCheckStates();
				sendConfig(3);
				break;
			case R.id.smart_analyze_signal_loss_detection:
				if (detectAnalyzes == null) break;
				if(signalLossCheckBox.isChecked()){
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setNosignalenable(1);//启用无信号
				}else{
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setNosignalenable(0);//不启用无信号
				}
				updateCheckStates();
				sendConfig(2);
				break;
			case R.id.smart_analyze_scene_change:
				if (detectAnalyzes == null) break;
				if(sceneChangeCheckBox.isChecked()){
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setChangeenable(1);//启用场景变化
				}else{
					detectAnalyzes.get(0).getRuleconfig().getAvdrule().setChangeenable(0);//不启用场景变化
				}
				updateCheckStates();
				sendConfig(1);
				break;
			case R.id.user_smart_back:
				finish();
		}
	}

	@Override
	public void initViews() {
		// Only the back button is wired here; the other views are wired in initViews16.
		findViewById(R.id.user_smart_back).setOnClickListener(this);
	}

	@Override
	public void initData(Bundle bundle) {
		// Order matters. The layout must be set before initViews16 looks up views. sdkHandle must
		// exist before requestConfig uses it. initViews16 creates the tipDialog that requestConfig
		// wraps in dialogHandler.
		setContentView(R.layout.activity_smart_analyze);
		sdkHandle = FunSDK.RegUser(this);
		initViews16();
		requestConfig();
	}
	public final void requestConfig(){
		// Built here from the tipDialog created by initViews16, so showTip must not run before
		// this.
		dialogHandler = new TipHandler(tipDialog);
		resultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				LoadingDialog.dismiss();
				switch (msg.what){
					case 0:
						detectAnalyzes = (ArrayList<DetectAnalyze>) configData.getObj();
						updateCheckStates();
						break;
					case 1:
						showTip("数据解析出错啦！！！");
						break;
				}
			}
		};
		// The non-cancelable loading dialog is closed by resultHandler, or by the error branch of
		// OnFunSDKResult.
		LoadingDialog.show(FunSDK.TS("Waiting2"));
		LoadingDialog.setCancelable(false);
		// The reply comes back to OnFunSDKResult as message 5128.
		FunSDK.DevGetConfigByJson(sdkHandle, DeviceManager.getInstance().currentDevId, "Detect.Analyze", 1024, -1, 5000, 0);
	}
	public final void initViews16() {
		alarmCheckBox = (CheckBox) findViewById(R.id.smart_analyze_alarm);
		showTraceCheckBox = (CheckBox) findViewById(R.id.smart_analyze_show_trace);
		// The activity receives each of these clicks through onClick.
		showTraceCheckBox.setOnClickListener(this);
		alarmCheckBox.setOnClickListener(this);
		alertTypeChildren = (LinearLayout) findViewById(R.id.smart_analyze_alert_type_children);
		findViewById(R.id.smart_analyze_alert_boundary).setOnClickListener(this);
		findViewById(R.id.smart_analyze_video_judge).setOnClickListener(this);
		findViewById(R.id.smart_analyze_goods_tend).setOnClickListener(this);
		alertBoundaryChildren = (LinearLayout) findViewById(R.id.smart_analyze_alert_boundary_children);
		goodsTendChildren = (LinearLayout) findViewById(R.id.smart_analyze_goods_tend_children);
		videoJudgeChildren = (LinearLayout) findViewById(R.id.smart_analyze_video_judge_children);
		sharpnessCheckBox = (CheckBox) findViewById(R.id.smart_analyze_sharpness_detection);
		sharpnessCheckBox.setOnClickListener(this);
		sceneChangeCheckBox = (CheckBox) findViewById(R.id.smart_analyze_scene_change);
		sceneChangeCheckBox.setOnClickListener(this);
		signalLossCheckBox = (CheckBox) findViewById(R.id.smart_analyze_signal_loss_detection);
		signalLossCheckBox.setOnClickListener(this);
		findViewById(R.id.smart_analyze_alert_type).setOnClickListener(this);
		boundaryCheckBox = (CheckBox) findViewById(R.id.checkbox_alert_boundary);
		boundaryCheckBox.setOnClickListener(this);
		// The order of these adds sets each module's index, which must match moduletype.
		moduleCheckBoxes.add(boundaryCheckBox);
		goodsTendCheckBox = (CheckBox) findViewById(R.id.checkbox_goods_tend);
		goodsTendCheckBox.setOnClickListener(this);
		moduleCheckBoxes.add(goodsTendCheckBox);
		videoJudgeCheckBox = (CheckBox) findViewById(R.id.checkbox_video_judge);
		videoJudgeCheckBox.setOnClickListener(this);
		moduleCheckBoxes.add(videoJudgeCheckBox);
		alertLineCheckBox = (CheckBox) findViewById(R.id.alert_line);
		alertLineCheckBox.setOnClickListener(this);
		alertAreaCheckBox = (CheckBox) findViewById(R.id.alert_area);
		alertAreaCheckBox.setOnClickListener(this);
		articleRetentionCheckBox = (CheckBox) findViewById(R.id.goods_article_retention);
		articleRetentionCheckBox.setOnClickListener(this);
		stolenGoodsCheckBox = (CheckBox) findViewById(R.id.stolen_goods);
		stolenGoodsCheckBox.setOnClickListener(this);
		tipDialog = new CustomDialogTip();
		arrowDown = getResources().getDrawable(R.drawable.down_arrow);
		// setCompoundDrawables draws with the bounds already set on the drawable, so each arrow is
		// sized to its minimum size here.
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		arrowUp = getResources().getDrawable(R.drawable.up_arrow);
		arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
	}
	public final void updateCheckStates(){
		if(detectAnalyzes != null){
			int moduletype =  detectAnalyzes.get(0).getModuletype();
			// Checks the box for the current module but does not uncheck the others; selectModule
			// handles that.
			moduleCheckBoxes.get(moduletype).setChecked(true);
			// Uses non-short-circuit & and |, so every getter runs. The box is checked when enable
			// is true and either showtrack equals 1.
			alarmCheckBox.setChecked(detectAnalyzes.get(0).getEnable()  & (detectAnalyzes.get(0).getRuleconfig().getPearule().getShowtrack()==1 |  detectAnalyzes.get(0).getRuleconfig().getOscrule().getShowtrack()==1));
			// Each rule box is checked only when the module matches and its flag is 1. Example:
			// with moduletype 1 and tripwireenable 1, the alert line box stays unchecked.
			alertLineCheckBox.setChecked(moduletype==0 & detectAnalyzes.get(0).getRuleconfig().getPearule().getTripwireenable()==1);
			alertAreaCheckBox.setChecked(moduletype == 0 & detectAnalyzes.get(0).getRuleconfig().getPearule().getPerimeterenable()==1);
			stolenGoodsCheckBox.setChecked(moduletype==1 & detectAnalyzes.get(0).getRuleconfig().getOscrule().getStolenenable()==1);
			articleRetentionCheckBox.setChecked(moduletype == 1 & detectAnalyzes.get(0).getRuleconfig().getOscrule().getAbandumenable()==1);
			sharpnessCheckBox.setChecked(moduletype == 2 & detectAnalyzes.get(0).getRuleconfig().getAvdrule().getClarityenable()==1);
			signalLossCheckBox.setChecked(moduletype == 2 & detectAnalyzes.get(0).getRuleconfig().getAvdrule().getNosignalenable()==1);
			sceneChangeCheckBox.setChecked(moduletype == 2 & detectAnalyzes.get(0).getRuleconfig().getAvdrule().getChangeenable()==1);
			// For moduletype 2 neither case matches, so the show trace box keeps its current
			// state.
			switch (moduletype){
				case 0:
					showTraceCheckBox.setChecked(detectAnalyzes.get(0).getRuleconfig().getPearule().getShowtrace() == 1);
					break;
				case 1:
					showTraceCheckBox.setChecked(detectAnalyzes.get(0).getRuleconfig().getOscrule().getShowtrace() == 1);
					break;
			}
		}
	}
	public final void sendConfig(int index){// index comes back as msgContent.seq in OnFunSDKResult
		LoadingDialog.show(FunSDK.TS("Waiting2"));
		LoadingDialog.setCancelable(false);
		// Serializes only element 0, so detectAnalyzes must be non-null and non-empty. Each caller
		// here checks for null first.
		String cmd = configData.getSendData(BaseActivity.withIndexSuffix("Detect.Analyze"),detectAnalyzes.get(0));
		// index goes back as msgContent.seq, which is what the 5129 branch switches on.
		FunSDK.DevSetConfigByJson(sdkHandle, DeviceManager.getInstance().currentDevId, "Detect.Analyze", cmd, -1, 5000, index);
	}
	public final void showTip(String content){
		// A tip that arrives while another is showing is dropped, not queued.
		if(!tipDialog.isAdded()){
			tipDialog.show(getSupportFragmentManager(), "mDialogFragment");
			tipDialog.setTitle(content);
			Message message = Message.obtain();
			message.what = 1;
			// message.what 1 is the only case TipHandler handles, so this message dismisses the
			// dialog 3000 ms after it opened.
			dialogHandler.sendMessageDelayed(message, 3000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edited list arrives inside the "bundle" extra and replaces the local one.
		if(resultCode==RESULT_OK){
			// The result must carry a "bundle" extra holding a "DetectAnalyze" list. A non-OK
			// result leaves the local list unchanged.
			detectAnalyzes=(ArrayList<DetectAnalyze>) data.getBundleExtra("bundle").getSerializable("DetectAnalyze");
			updateCheckStates();
		}
	}

	/**
	 * The module checkboxes act as a radio group. The clicked one becomes moduletype by its index
	 * in moduleCheckBoxes, and the rest are unchecked. A click on the box that is already selected
	 * still sends the config. Does nothing until the config has loaded.
	 */
	public final void selectModule(View v){
		if (detectAnalyzes == null) return;
		// Walks every module box, so the clicked one is set as moduletype and all others are
		// cleared in a single pass.
		for(View check : moduleCheckBoxes){
			if(check.getId() == v.getId()){
				((CheckBox)v).setChecked(true);
				detectAnalyzes.get(0).setModuletype(moduleCheckBoxes.indexOf(check));
				updateCheckStates();
				sendConfig(0);
			}else{
				((CheckBox)check).setChecked(false);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.smart_analyze_alert_type:
				((TextView)findViewById(R.id.smart_analyze_alert_type)).setCompoundDrawables(null, null,
						alertTypeChildren.getVisibility() == View.VISIBLE ? arrowDown : arrowUp, null);
				alertTypeChildren.setVisibility(alertTypeChildren.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.checkbox_alert_boundary:
				selectModule(v);
				break;
			case R.id.checkbox_goods_tend:
				selectModule(v);
				break;
			case R.id.checkbox_video_judge:
				selectModule(v);
				break;
		}
		super.onClick(v);
	}
}
