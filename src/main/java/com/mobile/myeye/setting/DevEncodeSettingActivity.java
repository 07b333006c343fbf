/*
 * Lets the user edit the video encoding of the current device channel: resolution, frame rate and
 * quality of the main and sub stream, sub-stream video and audio switches, main audio, and smart
 * H264. initData asks FunSDK for General.Location (only if no video format is cached) and
 * SystemInfo. OnFunSDKResult uses SystemInfo to queue either the local config set or the
 * NetUse.Digital* set and starts loading. onConfigLoaded fills the capability fields and the
 * widgets. The touch and selection handlers then narrow the spinner choices to a power budget:
 * maxEncodePowerPerChannel minus pixel count times frame rate of each stream. validateInput copies
 * the widgets back into whichever config object digitalMode selects.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.DigitalEncodeConfig;
import com.mobile.myeye.entity.DigitalEncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigSimplify;
import com.mobile.myeye.entity.H264Config;
import com.mobile.myeye.entity.SystemFunctionAbility;
import com.taba.cctvpro.R;

import config.ByteConverter;
import app.device2.DeviceManager;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.PreferenceStore;

import org.json.JSONArray;

public class DevEncodeSettingActivity extends ConfigActivity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Captured from DeviceManager when the activity object is built, and passed as the channel
	 * argument to onParse for the local configs.
	 */
	public int channelCount = DeviceManager.getInstance().currentChannel;
	/**
	 * Fallback sub-stream mask used by getExResolutionMask when the per-resolution entry is absent
	 * or parses to zero.
	 */
	public long combResolutionMask;
	/**
	 * Used by getCombinedMask only when imageSizePerChannel is zero; bit i enables resolution
	 * index i.
	 */
	public long resolutionMask;
	/**
	 * Main-stream resolution mask (bit i is index i of RESOLUTION_PIXEL_COUNTS) that
	 * getCombinedMask prefers. It stays zero until a capability config is parsed.
	 */
	public long imageSizePerChannel;
	/**
	 * Total pixels per second the channel may encode; calcRemainingPower subtracts each stream's
	 * pixel count times frame rate from it.
	 */
	public long maxEncodePowerPerChannel;
	/**
	 * Indexed by main resolution index; each entry is a hex string with a two-character prefix,
	 * parsed in getExResolutionMask into the sub resolutions allowed with that main resolution.
	 */
	public JSONArray exImageSizePerChannelEx;
	public static String SIMPLIFY_ENCODE_KEY="Simplify.Encode";
	public static String ENCODE_CAPABILITY_KEY="EncodeCapability";
	public static String SMART_H264_KEY="AVEnc.SmartH264";
	public ConfigParam simplifyTask;
	public EncodeConfigSimplify simplifyConfig;
	public EncodeConfigAbility encodeAbility;
	public ConfigParam encodeAbilityTask;
	public static String SYSTEM_FUNCTION_KEY="SystemFunction";
	public SystemFunctionAbility systemFunctionAbility;
	public ConfigParam systemFunctionTask;
	/**
	 * Set from SystemFunction; it also decides whether the not-supported text appears when the
	 * digital ability check fails.
	 */
	public boolean smartH264Enabled;
	public H264Config h264Config;
	public ConfigParam h264Task;
	public LinearLayout mainLayout;
	public LinearLayout subLayout;
	public RelativeLayout h264Layout;
	public DigitalEncodeConfigAbility digitalAbility;
	/**
	 * Becomes true only when NetUse.DigitalAbility parses and reports encoding enabled;
	 * onViewClick and validateInput then write to digitalConfig instead of simplifyConfig.
	 */
	public boolean digitalMode;
	public ConfigParam digitalAbilityTask;
	public DigitalEncodeConfig digitalConfig;
	public ConfigParam digitalEncodeTask;
	/**
	 * Frame rate ceiling: 25 by default and 30 once the video format is NTSC. It caps loaded rates
	 * and starts every downward frame search.
	 */
	public int maxFrameRate = 25;
	/**
	 * Upper bound of the index loops in initMaxResolutionIndex and onItemSelected, so those loops
	 * visit indexes 0 to 30.
	 */
	public int resolutionCount = 31;
	/**
	 * -1 means not yet computed; validateInput and onConfigLoaded compute it lazily, and onTouch
	 * uses it as the reference resolution at 1 fps.
	 */
	public int maxResolutionIndex = -1;
	/**
	 * Last main resolution and frame rate seen; onItemSelected compares them with the spinners to
	 * skip selection events that change neither.
	 */
	public int mainResolutionIndex = 0;
	public int mainFrameRate = 0;
	/**
	 * Pixel count per resolution index, 32 entries for indexes 0 to 31, matching the bit positions
	 * of every mask here. For example, index 14 is 2073600.
	 */
	public static final int[] RESOLUTION_PIXEL_COUNTS={405504,202752,202752,101376,25344,307200,76800,230400,20480,46080,534528,921600,1228800,
		1920000,2073600,2304000,2635776,3145728,4915200,1019520,3686400,6291456,7990272,12000000,8294400,460800,589824,230400,1572864,1843200,2457600,4147200};
	/**
	 * Labels for the resolution spinners, read through getResolutionName. The strings written back
	 * to the device come from getResolutionNameByIndex instead.
	 */
	public static final String RESOLUTION_NAMES[]={"D1","HD1","BCIF","CIF","QCIF","VGA","QVGA","SVCD","QQVGA","ND1","960H"
		,"720P","960","UXGA ","1080P","WUXGA","2_5M","3M","5M","1080N","4M","6M","8M","12M","4K","720N","WSVGA","NHD","3M_N","4M_N"
		,"5M_N","4K_N"};
	
	/**
	 * Maps a resolution string reported by the device to its bit index with exact, case-sensitive
	 * matches. An unknown string gives -1, which getResolutionName turns into an empty label. str
	 * must not be null.
	 */
	public static final int getResolutionIndex(String str) {
		if (str.equals("D1")) return 0;
		if (str.equals("HD1")) return 1;
		if (str.equals("BCIF")) return 2;
		if (str.equals("CIF")) return 3;
		if (str.equals("QCIF")) return 4;
		if (str.equals("VGA")) return 5;
		if (str.equals("QVGA")) return 6;
		if (str.equals("SVCD")) return 7;
		if (str.equals("QQVGA")) return 8;
		if (str.equals("ND1")) return 9;
		if (str.equals("650TVL")) return 10;
		if (str.equals("720P")) return 11;
		if (str.equals("1_3M")) return 12;
		if (str.equals("UXGA")) return 13;
		if (str.equals("1080P")) return 14;
		if (str.equals("WUXGA")) return 15;
		if (str.equals("2_5M")) return 16;
		if (str.equals("3M")) return 17;
		if (str.equals("5M")) return 18;
		if (str.equals("1080N")) return 19;
		if (str.equals("4M")) return 20;
		if (str.equals("6M")) return 21;
		if (str.equals("8M")) return 22;
		if (str.equals("12M")) return 23;
		if (str.equals("4K")) return 24;
		if (str.equals("720N")) return 25;
		if (str.equals("WSVGA")) return 26;
		if (str.equals("NHD")) return 27;
		if (str.equals("3M_N")) return 28;
		if (str.equals("4M_N")) return 29;	
		if (str.equals("5M_N")) return 30;	
		if (str.equals("4K_N")) return 31;
		return -1;
	}
	
	@Override
	public void onViewClick(int id) {
		switch (id) {
		// Flips the sub-stream video switch on the config chosen by digitalMode. Turning it on
		// ticks the checkbox, and turning it off clears the sub voice checkbox.
		case R.id.ck_sub_video:
			if(digitalMode){
				if (!digitalConfig.isEX_VideoEnable()) {
					digitalConfig.setEX_VideoEnable(true);
					setIntValue(R.id.ck_sub_video, 1);
				} else {
					digitalConfig.setEX_VideoEnable(false);
					setIntValue(R.id.ck_sub_voice, 0);
				}
			}else{
				if (!simplifyConfig.isEX_VideoEnable()) {
					simplifyConfig.setEX_VideoEnable(true);
					setIntValue(R.id.ck_sub_video, 1);
				} else {
					simplifyConfig.setEX_VideoEnable(false);
					setIntValue(R.id.ck_sub_voice, 0);
				}
			}
			break;
		// The sub voice box is forced back to 0 while sub video is off. With sub video on, the
		// click is left to the checkbox binding, and validateInput reads the value later.
		case R.id.ck_sub_voice:
			if(digitalMode){
				//voice will be off if video is off
				if (!digitalConfig.isEX_VideoEnable()) {
					digitalConfig.setEX_AudioEnable(false);
					setIntValue(R.id.ck_sub_voice, 0);	
				}
			}else{
				//voice will be off if video is off
				if (!simplifyConfig.isEX_VideoEnable()) {
					simplifyConfig.setEX_AudioEnable(false);
					setIntValue(R.id.ck_sub_voice, 0);	
				}
			}
			break;
		default:
			super.onViewClick(id);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(final Message msg,final MsgContent msgContent) {
		// Failures of the two requests this activity sends itself are reported and end handling
		// here. Other failures continue to the base class.
		if(msg.arg1<0&&((msgContent.str.equals("SystemInfo")||msgContent.str.equals("General.Location")))){
			ErrorReporter.getInstance().reportError(msg.what,msg.arg1,msgContent.str,true);
			return 0;
		}
		// Only responses with a non-empty payload are parsed; everything still reaches super at
		// the end.
		if(msgContent.pData!=null&&msgContent.pData.length>0){
			if(msgContent.str.equals("SystemInfo")){
				HandleConfigData<DEV_SystemInfo_JSON> obj=new HandleConfigData<>();
				// On a successful parse the system info is stored for the current device id,
				// together with msg.arg2, before the channel test reads it back.
				if(obj.getDataObj(ByteConverter.bytesToString(msgContent.pData), DEV_SystemInfo_JSON.class)){
					DeviceManager.getInstance().setSystemInfo(DeviceManager.getInstance().currentDevId, obj.getObj(), msg.arg2);
					// Which config set is requested depends on this test. When the device reports
					// no video input count, or more video inputs than the selected channel number,
					// the channel is a local one and gets the Simplify.Encode, EncodeCapability,
					// SystemFunction and SmartH264 configs. Otherwise it goes through
					// NetUse.Digital* at an offset index.
					if(DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel==null||DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel>DeviceManager.getInstance().currentChannel){
							// Both local sets are queued before requestConfigsWithLoading starts
							// loading, so the SystemFunction result can remove the SmartH264 entry
							// later.
							initSystemConfigs();
							initSimplifyConfigs();
						requestConfigsWithLoading(false);
					}else{//for digital dev
						digitalAbility=new DigitalEncodeConfigAbility("NetUse.DigitalAbility");
						digitalAbilityTask=new ConfigParam<DigitalEncodeConfigAbility>("NetUse.DigitalAbility", digitalAbility);
						// Digital channels are numbered after the local inputs. For example, with
						// 4 video inputs and current channel 4, the request uses channel 0.
						digitalAbilityTask.channel=DeviceManager.getInstance().currentChannel-DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel;
						// The ability entry goes through addGetConfig and the encode entry through
						// addConfig, the same split as the local capability and editable entries.
						addGetConfig(digitalAbilityTask);
						digitalConfig=new DigitalEncodeConfig("NetUse.DigitalEncode");
						digitalEncodeTask=new ConfigParam<DigitalEncodeConfig>("NetUse.DigitalEncode", digitalConfig);
						digitalEncodeTask.channel=DeviceManager.getInstance().currentChannel-DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel;
						addConfig(digitalEncodeTask);
						requestConfigsWithLoading(false);
					}
				}
			}else if(msgContent.str.equals("General.Location")){
				HandleConfigData<GeneralLocation> obj=new HandleConfigData<>();
				if(obj.getDataObj(ByteConverter.bytesToString(msgContent.pData), GeneralLocation.class)){
					GeneralLocation general=obj.getObj();
					// Without a video format, maxFrameRate stays at 25, nothing is cached, and
					// super is not called.
					if(general.getVideoFormat()==null){
						return 0;
					}
					// NTSC raises the frame ceiling to 30. The format is cached per device id, so
					// the next initData skips this request.
					if("NTSC".equals(general.getVideoFormat())){
						maxFrameRate = 30;
					}
					PreferenceStore.getInstance(this).putString(DeviceManager.getInstance().currentDevId+"VideoFormat",general.getVideoFormat());
				}
			}

		}
		return super.OnFunSDKResult(msg,msgContent);
	}
	
	@Override
	public int validateInput() {
		// Computed lazily because the capability masks are only known after loading.
		if(maxResolutionIndex==-1){
			initMaxResolutionIndex();
		}
		if(digitalMode){
			// Resolution spinners hold bit indexes, which are turned back into device strings; an
			// index outside 0 to 31 becomes "D1".
			digitalConfig.setResolution(getResolutionNameByIndex(
					(getIntValue(R.id.sp_main_resolution))));
			digitalConfig.setFPS(getIntValue(R.id.sp_main_frame));
			digitalConfig.setAudioEnable(getIntValue(R.id.ck_main_voice) == 1 ? true
					: false);
			// Quality spinner values are 1 to 6, as set in initData.
			digitalConfig.setQuality(getIntValue(R.id.sp_main_definition));
			digitalConfig.setEX_Resolution(getResolutionNameByIndex(
					(getIntValue(R.id.sp_sub_resolution))));
			digitalConfig.setEX_FPS(getIntValue(R.id.sp_sub_frame));

			digitalConfig.setEX_Quality(getIntValue(R.id.sp_sub_definition));
			digitalConfig.setEX_VideoEnable(getIntValue(R.id.ck_sub_video) == 1 ? true
					: false);
			// Sub audio is forced off with sub video off, and the checkbox is cleared to match.
			if(!digitalConfig.isEX_VideoEnable()){
				//voice will be off if video is off
				digitalConfig.setEX_AudioEnable(false);
				setIntValue(R.id.ck_sub_voice, 0);

			}else{
				digitalConfig.setEX_AudioEnable(getIntValue(R.id.ck_sub_voice) == 1 ? true
						: false);
			}
		}else{
		simplifyConfig.setResolution(getResolutionNameByIndex(
				(getIntValue(R.id.sp_main_resolution))));
		simplifyConfig.setFPS(getIntValue(R.id.sp_main_frame));
		simplifyConfig.setAudioEnable(getIntValue(R.id.ck_main_voice) == 1 ? true
				: false);
		simplifyConfig.setQuality(getIntValue(R.id.sp_main_definition));
			simplifyConfig.setEX_Resolution(getResolutionNameByIndex(
					(getIntValue(R.id.sp_sub_resolution))));
			simplifyConfig.setEX_FPS(getIntValue(R.id.sp_sub_frame));

			simplifyConfig.setEX_Quality(getIntValue(R.id.sp_sub_definition));
			simplifyConfig.setEX_VideoEnable(getIntValue(R.id.ck_sub_video) == 1 ? true
					: false);
			if(!simplifyConfig.isEX_VideoEnable()){
				//voice will be off if video is off
				simplifyConfig.setEX_AudioEnable(false);
				setIntValue(R.id.ck_sub_voice, 0);

			}else{
				simplifyConfig.setEX_AudioEnable(getIntValue(R.id.ck_sub_voice) == 1 ? true
						: false);
			}
	}
		// h264Config exists only on the local path, because initSystemConfigs runs only there.
		if(h264Config!=null){
			h264Config.setSmartH264(getIntValue(R.id.ck_h264) == 1 ? true
				: false);
		}
		return 0;
	}

	@Override
	public void onConfigLoaded(String json, String name) {
		if(maxResolutionIndex==-1){
			initMaxResolutionIndex();
		}
		if(name.equals(SIMPLIFY_ENCODE_KEY)){
			if(simplifyConfig.onParse(json,channelCount)==100){
				mainLayout.setVisibility(View.VISIBLE);
				subLayout.setVisibility(View.VISIBLE);
				mainResolutionIndex = getResolutionIndex(simplifyConfig.getResolution());
				mainFrameRate = simplifyConfig.getFPS() > maxFrameRate ? maxFrameRate
						: simplifyConfig.getFPS();
				// Each resolution and frame spinner first gets a single item, the current value.
				// onTouch rebuilds the full allowed lists when the user opens a spinner.
				setSpinnerItems(R.id.sp_main_resolution,
						new String[] { getResolutionName(getResolutionIndex(simplifyConfig.getResolution())) },
						new int[] { getResolutionIndex(simplifyConfig.getResolution()) });
				setSpinnerItems(R.id.sp_sub_resolution,
						new String[] { getResolutionName(getResolutionIndex(simplifyConfig.getEX_Resolution())) },
						new int[] { getResolutionIndex(simplifyConfig.getEX_Resolution()) });
				// Loaded rates are capped at maxFrameRate: a device reporting 30 fps with a
				// ceiling of 25 shows 25.
				setSpinnerItems(R.id.sp_main_frame,
						new String[] { (simplifyConfig.getFPS() > maxFrameRate ? maxFrameRate
								: simplifyConfig.getFPS())
								+ "" },
						new int[] { simplifyConfig.getFPS() > maxFrameRate ? maxFrameRate
								: simplifyConfig.getFPS() });
				setSpinnerItems(R.id.sp_sub_frame,
						new String[] { (simplifyConfig.getEX_FPS() > maxFrameRate ? maxFrameRate
								: simplifyConfig.getEX_FPS())
								+ "" },
						new int[] { simplifyConfig.getEX_FPS() > maxFrameRate ? maxFrameRate
								: simplifyConfig.getEX_FPS() });
				
				setIntValue(R.id.sp_main_resolution, mainResolutionIndex);
				setIntValue(R.id.sp_main_frame, mainFrameRate);
				setIntValue(R.id.sp_main_definition, simplifyConfig.getQuality());
				setIntValue(R.id.ck_main_voice, simplifyConfig.isAudioEnable() ? 1
						: 0);
				setIntValue(R.id.sp_sub_resolution, getResolutionIndex(simplifyConfig.getEX_Resolution()));
				setIntValue(R.id.sp_sub_frame, simplifyConfig.getEX_FPS());
				setIntValue(R.id.sp_sub_definition, simplifyConfig.getEX_Quality());
				setIntValue(R.id.ck_sub_voice, simplifyConfig.isEX_AudioEnable() ? 1
						: 0);
				setIntValue(R.id.ck_sub_video, simplifyConfig.isEX_VideoEnable() ? 1
						: 0);
			}
		}else if(name.equals(ENCODE_CAPABILITY_KEY)){
			// The capability fields feed getCombinedMask, getExResolutionMask and the power
			// budget.
			if(encodeAbility.onParse(json,channelCount)==100){
				 imageSizePerChannel=encodeAbility.getImageSizePerChannel();
				 resolutionMask=encodeAbility.getResolutionMask();
				 exImageSizePerChannelEx=encodeAbility.getExImageSizePerChannelEx();
				 combResolutionMask=encodeAbility.getComb_ResolutionMask();
				 maxEncodePowerPerChannel=encodeAbility.getMaxEncodePowerPerChannel();
			}
		}else if(name.equals(SYSTEM_FUNCTION_KEY)){
			if(systemFunctionAbility.onParse(json)==100){
				smartH264Enabled=systemFunctionAbility.getSmartH264();
				// Without smart H264 the SmartH264 entry is removed from the config list, and its
				// row stays hidden.
				if(smartH264Enabled){
					h264Layout.setVisibility(View.VISIBLE);
				}else{
					removeConfig(h264Task);
				}
			}
		}else if(name.equals(SMART_H264_KEY)){
			if(h264Config.onParse(json,channelCount)==100){
				setBoolValue(R.id.ck_h264, h264Config.getSmartH264());
			}
		}else if(name.equals("NetUse.DigitalAbility")){
			// Digital encoding needs both a successful parse and isEncodeEnable; the capability
			// fields are then taken from the digital ability instead.
			if(digitalAbility.onParse(json,digitalAbilityTask.channel)==100&&digitalAbility.isEncodeEnable()){
					digitalMode=true;
					 imageSizePerChannel=digitalAbility.getImageSizePerChannel();
					 resolutionMask=digitalAbility.getResolutionMask();
					 exImageSizePerChannelEx=digitalAbility.getExImageSizePerChannelEx();
					 combResolutionMask=digitalAbility.getComb_ResolutionMask();
					 maxEncodePowerPerChannel=digitalAbility.getMaxEncodePowerPerChannel();

			}else{
					// Otherwise the encode entry is dropped and the loading dialog closed. The
					// not-supported text shows unless smartH264Enabled has been set.
					removeConfig(digitalEncodeTask);
					LoadingDialog.dismiss();
					if(!smartH264Enabled){
						findViewById(R.id.TxtNotSupport).setVisibility(View.VISIBLE);

					}
			}
		}else if(name.equals("NetUse.DigitalEncode")){
			// Same widget filling as the Simplify.Encode branch, reading from digitalConfig.
			if(digitalConfig.onParse(json,digitalEncodeTask.channel)==100){
				mainLayout.setVisibility(View.VISIBLE);
				subLayout.setVisibility(View.VISIBLE);
				mainResolutionIndex = getResolutionIndex(digitalConfig.getResolution());
				mainFrameRate = digitalConfig.getFPS() > maxFrameRate ? maxFrameRate
						: digitalConfig.getFPS();
				setSpinnerItems(R.id.sp_main_resolution,
						new String[] { getResolutionName(getResolutionIndex(digitalConfig.getResolution())) },
						new int[] { getResolutionIndex(digitalConfig.getResolution()) });
				setSpinnerItems(R.id.sp_sub_resolution,
						new String[] { getResolutionName(getResolutionIndex(digitalConfig.getEX_Resolution())) },
						new int[] { getResolutionIndex(digitalConfig.getEX_Resolution()) });
				setSpinnerItems(R.id.sp_main_frame,
						new String[] { (digitalConfig.getFPS() > maxFrameRate ? maxFrameRate
								: digitalConfig.getFPS())
								+ "" },
						new int[] { digitalConfig.getFPS() > maxFrameRate ? maxFrameRate
								: digitalConfig.getFPS() });
				setSpinnerItems(R.id.sp_sub_frame,
						new String[] { (digitalConfig.getEX_FPS() > maxFrameRate ? maxFrameRate
								: digitalConfig.getEX_FPS())
								+ "" },
						new int[] { digitalConfig.getEX_FPS() > maxFrameRate ? maxFrameRate
								: digitalConfig.getEX_FPS() });
				
				setIntValue(R.id.sp_main_resolution, mainResolutionIndex);
				setIntValue(R.id.sp_main_frame, mainFrameRate);
				setIntValue(R.id.sp_main_definition, digitalConfig.getQuality());
				setIntValue(R.id.ck_main_voice, digitalConfig.isAudioEnable() ? 1
						: 0);
				setIntValue(R.id.sp_sub_resolution, getResolutionIndex(digitalConfig.getEX_Resolution()));
				setIntValue(R.id.sp_sub_frame, digitalConfig.getEX_FPS());
				setIntValue(R.id.sp_sub_definition, digitalConfig.getEX_Quality());
				setIntValue(R.id.ck_sub_voice, digitalConfig.isEX_AudioEnable() ? 1
						: 0);
				setIntValue(R.id.ck_sub_video, digitalConfig.isEX_VideoEnable() ? 1
						: 0);
			}
		}
	}

	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.activity_dev_encode_setting);
		setConfigTitle("Configure_Encoding");
		// The cached video format is read first; only when it is empty is General.Location
		// requested, with a 20000 ms timeout.
		String value = PreferenceStore.getInstance(this).getString(DeviceManager.getInstance().currentDevId+"VideoFormat","");
		if(TextUtils.isEmpty(value)){
			FunSDK.DevGetConfigByJson(allocHandle(), DeviceManager.getInstance().currentDevId, "General.Location", 4096, -1, 20000, 0);
		}else{
			if("NTSC".equals(value)){
				maxFrameRate = 30;
			}
		}

		// The SystemInfo response drives every later step; the loading dialog cannot be cancelled
		// meanwhile.
		FunSDK.DevGetConfigByJson(allocHandle(), DeviceManager.getInstance().currentDevId, "SystemInfo", 4096, -1, 5000, 100);
		LoadingDialog.show(this);
		LoadingDialog.setCancelable(false);
		LoadingDialog.setMessage(FunSDK.TS("Loading_Cfg2"));
		// Quality spinners map the six labels to values 1 to 6.
		setSpinnerItems(
				R.id.sp_main_definition,
				new String[] { FunSDK.TS("Bad"), FunSDK.TS("Poor"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"),
						FunSDK.TS("Best") }, new int[] { 1, 2, 3, 4, 5, 6 });
		setSpinnerItems(
				R.id.sp_sub_definition,
				new String[] { FunSDK.TS("Bad"), FunSDK.TS("Poor"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"),
						FunSDK.TS("Best") }, new int[] { 1, 2, 3, 4, 5, 6 });
		// All four spinners get the touch listener, but only the first three get the selection
		// listener; sub frame changes are not handled in onItemSelected.
		int[] spinners = new int[] { R.id.sp_main_resolution, R.id.sp_main_frame,
				R.id.sp_sub_resolution, R.id.sp_sub_frame };
		for (int i = 0; i < 4; i++) {
			Spinner spinner = (Spinner) findViewById(spinners[i]);
			spinner.setOnTouchListener(this);
			if (i < 3) {
				spinner.setOnItemSelectedListener(this);
			}
		}
		// Stream layouts and the H264 row stay hidden until a config or SystemFunction result
		// shows them.
		h264Layout = (RelativeLayout) findViewById(R.id.h264);
		h264Layout.setVisibility(View.GONE);
		mainLayout=(LinearLayout) findViewById(R.id.ll_dev_encode_main);
		mainLayout.setVisibility(View.GONE);
		subLayout=(LinearLayout) findViewById(R.id.ll_dev_encode_sub);
		subLayout.setVisibility(View.GONE);
		bindCheckBox(R.id.ck_h264);
		bindCheckBox(R.id.ck_main_voice);
		bindCheckBox(R.id.ck_sub_video);
		bindCheckBox(R.id.ck_sub_voice);
		MyEyeApplication.getInstance().registerActivity(this);
	}

	// Encoding power left after the given resolution is encoded at the given frame rate
	public long calcRemainingPower(long uiCombResolutionMask,
			int selectedResIndex, int selectedFrame) {
		// Example: a budget of 62208000 minus index 14 (2073600) at 25 fps leaves 10368000. A
		// negative result means the choice exceeds the budget.
		return uiCombResolutionMask
				- getPixelCount(selectedResIndex)
				* selectedFrame;
	}

	public long getCombinedMask() {
		// When imageSizePerChannel is zero, resolutionMask is used, cut to its low 32 bits by the
		// int cast.
		long mask = imageSizePerChannel == 0 ? (int) resolutionMask
				: imageSizePerChannel;
		return mask;
	}

	/**
	 * Counts down from maxFrameRate to the first rate whose pixel load fits in remain. Example:
	 * remain 10368000 at index 14 gives 5. It returns 0 when remain is non-negative but below one
	 * frame, and -1 when remain is negative.
	 */
	public int findMaxFrameFitting(long remain, int resolutionIndex) {
		int frame = maxFrameRate;
		int pixelCount = getPixelCount(resolutionIndex);
		while (frame > -1) {
			if (pixelCount * frame <= remain) {
				break;
			}
			frame--;
		}
		return frame;
	}

	public String getResolutionName(int index) {
		// Out-of-range indexes, including the -1 from getResolutionIndex, give an empty label.
		if (index < 0 || index > 31) {
			return "";
		}
		return RESOLUTION_NAMES[index];
	}

	// Keeps the resolutions of the mask that still fit into the remaining power at the given frame rate
	public long filterResolutionMask(long remain, int frame, long mask) {
		// Example: mask with bits 3 and 14, frame 5, remain 10368000. 101376*5 and 2073600*5 both
		// fit, so both bits stay. At frame 6 only bit 3 remains.
		long out = 0;
		for (int i = 0; i <= 31; i++) {
			long imageSizeMask = 0x1l << i;
			if (0 != (mask & imageSizeMask)) {
				if (getPixelCount(i) * frame <= remain) {
					out |= imageSizeMask;
				}
			}
		}
		return out;
	}

	public int getPixelCount(int index) {
		// Out-of-range indexes are priced as index 0, so an unknown resolution still costs 405504
		// pixels.
		if (index < 0||index>31) {
			return RESOLUTION_PIXEL_COUNTS[0];
		}
		return RESOLUTION_PIXEL_COUNTS[index];
	}

	public int getExResolutionMask(int resolutionIndex) {
		int exMask = 0;
		String exImageSizeMaskStr;
		// Entries of two characters or fewer, and missing entries, leave the mask at 0. A value
		// above 7FFFFFFF hex makes Integer.parseInt throw NumberFormatException.
		if (exImageSizePerChannelEx != null
				&& (exImageSizeMaskStr = exImageSizePerChannelEx
						.optString(resolutionIndex)) != null
				&& exImageSizeMaskStr.length() > 2) {
			// The first two characters are dropped and the rest is read as hex, so an entry such
			// as "0x1A" becomes 26, enabling bits 1, 3 and 4.
			exMask = Integer.parseInt(
					exImageSizeMaskStr.substring(2, exImageSizeMaskStr.length()),
					16);
		}
		// A zero mask, whether parsed or defaulted, falls back to combResolutionMask cut to int.
		if (exMask == 0) {
			exMask = (int) combResolutionMask;
		}
		return exMask;
	}

	/**
	 * Over every main resolution in the combined mask, scans the sub resolutions allowed with it
	 * and keeps the index with the smallest pixel count (the first one on ties). Despite its name,
	 * maxPixelCount holds that minimum. If nothing matches, maxResolutionIndex stays -1 and is
	 * recomputed on the next call. Always returns 0.
	 */
	public int initMaxResolutionIndex(){
		long uiCombMask = getCombinedMask();
		int maxPixelCount=0;
		for (int mainResolutionIndex = 0; mainResolutionIndex < resolutionCount; mainResolutionIndex++) {
			if (0 == (uiCombMask & (0x1l << mainResolutionIndex))) {
				continue;
			}
			int exResolutionMask = getExResolutionMask(mainResolutionIndex);
			for (int i = 0; i < resolutionCount; i++) {
				if (0 != (exResolutionMask & (0x1l << i))
						&& (maxPixelCount==0||maxPixelCount>getPixelCount(i))) {
					maxPixelCount=getPixelCount(i);
					maxResolutionIndex=i;
				}
			}
		}
		return 0;
	}

	/**
	 * Builds items 1 to frame. The selection is read before and restored after, because
	 * setSpinnerItems replaces the list. frame 0 gives an empty spinner, and a negative frame
	 * would fail on array creation, which callers guard against.
	 */
	public void setFrameSpinner(int id, int frame) {
		String[] frameStrs = new String[frame];
		int[] frameArray = new int[frame];
		for (int i = 0; i < frame; i++) {
			frameStrs[i] = (i + 1) + "";
			frameArray[i] = i + 1;
		}
		int selectedItem = getIntValue(id);
		setSpinnerItems(id, frameStrs, frameArray);
		setIntValue(id, selectedItem);
	}

	public void setResolutionSpinner(int id, long mask) {
		// The first pass counts the set bits to size the arrays; the second fills them in
		// ascending index order.
		int count = 0;
		for (int i = 0; i <= 31; i++) {
			long imageSizeMask = 0x1l << i;
			if (0 != (imageSizeMask & mask)) {
				count++;
			}
		}
		int index = 0;
		String[] arrayString = new String[count];
		int[] arrayInt = new int[count];
		for (int i = 0; i <= 31; i++) {
			long imageSizeMask = 0x1l << i;
			if (0 != (imageSizeMask & mask)) {
				arrayString[index] = getResolutionName(i);
				arrayInt[index] = i;
				index++;
			}
		}
		int selectedItem = getIntValue(id);
		setSpinnerItems(id, arrayString, arrayInt);
		setIntValue(id, selectedItem);
	}

	/**
	 * Queues the editable Simplify.Encode entry and the EncodeCapability entry, both with channel
	 * -1.
	 */
	public final void initSimplifyConfigs() {
		simplifyConfig=new EncodeConfigSimplify(SIMPLIFY_ENCODE_KEY);
		simplifyTask=new ConfigParam<EncodeConfigSimplify>(SIMPLIFY_ENCODE_KEY,simplifyConfig);
		simplifyTask.channel=-1;
		addConfig(simplifyTask);
		encodeAbility=new EncodeConfigAbility(ENCODE_CAPABILITY_KEY);
		encodeAbilityTask=new ConfigParam<EncodeConfigAbility>(ENCODE_CAPABILITY_KEY,encodeAbility);
		encodeAbilityTask.channel=-1;
		addGetConfig(encodeAbilityTask);
	}
	/**
	 * Queues SystemFunction and SmartH264 with channel -1; SmartH264 may later be removed in
	 * onConfigLoaded.
	 */
	public final void initSystemConfigs(){
		systemFunctionAbility=new SystemFunctionAbility(SYSTEM_FUNCTION_KEY);
		systemFunctionTask=new ConfigParam<SystemFunctionAbility>(SYSTEM_FUNCTION_KEY,systemFunctionAbility);
		systemFunctionTask.channel=-1;
		addGetConfig(systemFunctionTask);
		h264Config=new H264Config(SMART_H264_KEY);
		h264Task=new ConfigParam<H264Config>(SMART_H264_KEY, h264Config);
		h264Task.channel=-1;
		addConfig(h264Task);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// A main change recomputes what is left for the sub stream and, if needed, moves the sub
		// resolution and rate into the budget.
		case R.id.sp_main_resolution:
		case R.id.sp_main_frame:
			int mainRi = getIntValue(R.id.sp_main_resolution);
			int mainFrame = getIntValue(R.id.sp_main_frame);
			boolean flag = false;
			if (mainResolutionIndex != mainRi) {
				flag = true;
			}
			if (mainFrame != mainFrameRate) {
				flag = true;
			}
			if (!flag) {
				break;
			}
			mainResolutionIndex = mainRi;
			mainFrameRate = mainFrame;
			long uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
					mainResolutionIndex, mainFrameRate);
			int subMask = getExResolutionMask(mainRi);
			int subRi = getIntValue(R.id.sp_sub_resolution);
			int subframe = getIntValue(R.id.sp_sub_frame);

			long filterResolutionMask = filterResolutionMask(
					uiCombResolutionMask, subframe, subMask);
			// The sub settings are kept when the current sub resolution still fits at the current
			// sub rate and the main stream's pixel rate is below the sub stream's.
			if (0 != (filterResolutionMask & (0x1l << subRi))
					&& uiCombResolutionMask > calcRemainingPower(
							maxEncodePowerPerChannel, subRi, subframe)) {
				return;
			}
			// The sub list is rebuilt from everything that fits at 1 fps, and the lowest index
			// that fits at the current sub rate is selected.
			setResolutionSpinner(R.id.sp_sub_resolution, filterResolutionMask(
					uiCombResolutionMask, 1, subMask));
			for (int i = 0; i < resolutionCount; i++) {
				if (0 != (filterResolutionMask(uiCombResolutionMask, subframe,
						subMask) & (0x1l << i))) {
					setIntValue(R.id.sp_sub_resolution, i);
					return;
				}
			}
			// If no resolution fits at the current sub rate, the search lowers the rate from the
			// ceiling. It picks the lowest index at the highest rate where any resolution fits.
			for (int frameIndex = maxFrameRate; frameIndex > 0; frameIndex--) {
				long m = filterResolutionMask(uiCombResolutionMask, frameIndex,
						subMask);
				for (int i = 0; i < resolutionCount; i++) {
					long currentCount = 0x1l << i;
					if (0 != (m & currentCount)) {
						setIntValue(R.id.sp_sub_resolution, i);
						setFrameSpinner(R.id.sp_sub_frame, frameIndex);
						setIntValue(R.id.sp_sub_frame, frameIndex);
						return;
					}
				}
			}
			break;
		case R.id.sp_sub_resolution:
			 // Reads the main settings from the spinners rather than from the cached fields, so
			 // this branch does not update mainResolutionIndex or mainFrameRate.
			 mainRi = getIntValue(R.id.sp_main_resolution);
			 mainFrame = getIntValue(R.id.sp_main_frame);
			 uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
					mainRi, mainFrame);
			 subMask = getExResolutionMask(mainRi);
			 subRi = getIntValue(R.id.sp_sub_resolution);
			 subframe = getIntValue(R.id.sp_sub_frame);
				// A sub resolution that does not fit at the current sub rate lowers the sub rate,
				// counting down from the frame rate ceiling, to the first rate where it fits.
				if ((filterResolutionMask(uiCombResolutionMask, subframe, subMask) & (0x1l << subRi)) == 0) {
					for (int frameIndex = maxFrameRate; frameIndex > 0; frameIndex--) {
						long m = filterResolutionMask(uiCombResolutionMask, frameIndex,
								subMask);
						if (0 != (m & (0x1l << subRi))) {
							setFrameSpinner(R.id.sp_sub_frame, frameIndex);
							setIntValue(R.id.sp_sub_frame, frameIndex);
							break;
						}
				}
				}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_DOWN the touched spinner's list is rebuilt to the current budget before it
		// opens. Returning false leaves the touch to the spinner itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.sp_main_frame: {
				// The main stream is priced against the budget left after the maxResolutionIndex
				// resolution at 1 fps; the selected main resolution then sets the highest rate
				// offered.
				long uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
						maxResolutionIndex, 1);
					int maxFrame = findMaxFrameFitting(uiCombResolutionMask,
							getIntValue(R.id.sp_main_resolution));
					if (maxFrame < 0) {
						Toast.makeText(this,
								FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
					} else {
						setFrameSpinner(R.id.sp_main_frame, maxFrame);
					}
				break;
			}
			case R.id.sp_main_resolution: {
				long uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
						maxResolutionIndex, 1);
				// Offers the combined-mask resolutions that fit in that budget at the current main
				// frame rate.
				long combMask = getCombinedMask();
				long filterMask = filterResolutionMask(uiCombResolutionMask,
						getIntValue(R.id.sp_main_frame), combMask);
				if (filterMask < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
				} else {
					setResolutionSpinner(R.id.sp_main_resolution, filterMask);
				}
				break;
			}
			case R.id.sp_sub_frame: {
				int mainRi = getIntValue(R.id.sp_main_resolution);
				int mainFrame = getIntValue(R.id.sp_main_frame);
				// The sub stream gets what the current main settings leave; a negative remainder
				// only shows the toast.
				long uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
						mainRi, mainFrame);
				if (uiCombResolutionMask < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
					break;
				}
				int maxFrame = findMaxFrameFitting(uiCombResolutionMask,
						getIntValue(R.id.sp_sub_resolution));
				if (maxFrame < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
				} else {
					setFrameSpinner(R.id.sp_sub_frame, maxFrame);
				}
				break;
			}
			case R.id.sp_sub_resolution: {
				int mainRi = getIntValue(R.id.sp_main_resolution);
				int mainFrame = getIntValue(R.id.sp_main_frame);
				long uiCombResolutionMask = calcRemainingPower(maxEncodePowerPerChannel,
						mainRi, mainFrame);
				if (uiCombResolutionMask < 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
					break;
				}
				int subMask = getExResolutionMask(mainRi);
				// The list uses 1 fps, so it offers every resolution that fits at some rate;
				// onItemSelected then lowers the sub rate if needed.
				long filterMask = filterResolutionMask(uiCombResolutionMask, 1,
						subMask);
				if (filterMask <= 0) {
					Toast.makeText(this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
				} else {
					setResolutionSpinner(R.id.sp_sub_resolution, filterMask);
				}
			}
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Inverse of getResolutionIndex for indexes 0 to 31; any other index, including -1, maps to
	 * "D1".
	 */
	public String getResolutionNameByIndex(int index) {
		switch (index) {
		case 0:
			return "D1";
		case 1:
			return "HD1";
		case 2:
			return "BCIF";
		case 3:
			return "CIF";
		case 4:
			return "QCIF";
		case 5:
			return "VGA";
		case 6:
			return "QVGA";
		case 7:
			return "SVCD";
		case 8:
			return "QQVGA";
		case 9:
			return "ND1";
		case 10:
			return "650TVL";
		case 11:
			return "720P";
		case 12:
			return "1_3M";
		case 13:
			return "UXGA";
		case 14:
			return "1080P";
		case 15:
			return "WUXGA";
		case 16:
			return "2_5M";
		case 17:
			return "3M";
		case 18:
			return "5M";
		case 19:
			return "1080N";
		case 20:
			return "4M";
		case 21:
			return "6M";
		case 22:
			return "8M";
		case 23:
			return "12M";
		case 24:
			return "4K";
		case 25:
			return "720N";
		case 26:
			return "WSVGA";
		case 27:
			return "NHD";
		case 28:
			return "3M_N";
		case 29:
			return "4M_N";
		case 30:
			return "5M_N";
		case 31:
			return "4K_N";
		default:
			return "D1";
		}
	}
}
