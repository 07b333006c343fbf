/*
 * Drives an encode settings screen for the device's current channel, using the capability values
 * the device reports to keep both streams within the channel's encode power. requestSystemInfo
 * asks for SystemInfo, and OnFunSDKResult then registers one of two config sets with the view: the
 * local set (SystemFunction, AVEnc.SmartH264, Simplify.Encode, EncodeCapability) or the digital
 * set (NetUse.DigitalAbility, NetUse.DigitalEncode). The view loads them and hands each reply to
 * onConfigLoaded. Capability replies fill shared fields that remainingPower, maskFittingPower,
 * getChannelMask and findMinPowerIndex read. onTouch and onItemSelected use those fields to narrow
 * the main and sub resolution and frame spinners, and copyInputsToConfig writes the widgets into
 * whichever config digitalMode selects.
 */
package encode.preview;

import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.entity.DigitalEncodeConfig;
import com.mobile.myeye.entity.DigitalEncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigAbility;
import com.mobile.myeye.entity.EncodeConfigSimplify;
import com.mobile.myeye.entity.H264Config;
import com.mobile.myeye.entity.SystemFunctionAbility;

import com.taba.cctvpro.R;

import app.util.PreferenceStore;

import app.device2.DeviceManager;

import app.playback.ui.PlaybackView;
import app.playback.ui.PlaybackViewListener;

import config.ByteConverter;

import devconfig.ConfigParam;

import resolution.ResolutionTable;

import ui.ErrorReporter;

import org.json.JSONArray;

/**
 * Acts as the view's listener. Power is counted as a resolution's cost from
 * ResolutionTable.powerCosts multiplied by its frame rate, and the main and sub streams of one
 * channel share maxEncodePowerPerChannel.
 */
public class EncodePresenter implements PlaybackViewListener{
    /**
     * These names serve both as ConfigParam keys and as the Funname values that onConfigLoaded
     * branches on, so a renamed key must match the device's config name.
     */
    public static String SIMPLIFY_KEY ="Simplify.Encode";
    public static String CAPABILITY_KEY = "EncodeCapability";
    public static String SMART_H264_KEY = "AVEnc.SmartH264";
    public static String SYSTEM_FUNCTION_KEY = "SystemFunction";

    /**
     * The constructor passes this starting value to FunSDK.GetId and replaces it with the result.
     * That result is then the first argument of every DevGetConfigByJson call made here.
     */
    public int funSdkId = 16711935;
    public PlaybackView view;
    public ConfigParam h264Holder;
    public ConfigParam encodeAbilityHolder;
    public ConfigParam systemFunctionHolder;
    public ConfigParam simplifyHolder;
    public H264Config h264Config;
    public EncodeConfigAbility encodeAbility;
    public SystemFunctionAbility systemFunctionAbility;
    public EncodeConfigSimplify simplifyConfig;
    public boolean smartH264Enabled;

    /**
     * Caps frame rate lists and parsed FPS values. It starts at 25 and becomes 30 once the device
     * video format is "NTSC", either from the cached preference in loadVideoFormat or from the
     * General.Location reply.
     */
    public int maxFrameRate = 25;
    /**
     * -1 means not computed yet. findMinPowerIndex sets it only when some capability bit is found,
     * so onConfigLoaded and copyInputsToConfig retry until capabilities arrive.
     */
    public int selectedIndex = -1;
    public int mainFrameRate = 0;
    /**
     * Read once when the presenter is built, and passed as the channel to the local configs'
     * onParse. A later change to DeviceManager's currentChannel does not reach it.
     */
    public int maxChannel = DeviceManager.getInstance().currentChannel;
    /**
     * The budget that remainingPower draws from. A negative remainder means the main stream alone
     * already exceeds it, and onTouch then shows EE_DVR_NOPOWER.
     */
    public long maxEncodePowerPerChannel;
    /**
     * Bitmask of the main resolutions the device offers. When it is zero, getImageSize falls back
     * to resolutionMask.
     */
    public long imageSizePerChannel;
    public long resolutionMask;
    /**
     * Indexed by main resolution index. Each entry is the sub-stream mask allowed with that main
     * resolution, parsed by getChannelMask.
     */
    public JSONArray exImageSizeArray;
    /**
     * The sub-stream mask used whenever getChannelMask finds no usable per-resolution entry.
     */
    public long combResolutionMask;

    /**
     * The loops in findMinPowerIndex and onItemSelected scan bits 0 to 30 with this count, while
     * maskFittingPower and fillResolutionSpinner scan bits 0 to 31.
     */
    public int bitCount = 31;
    /**
     * Together with mainFrameRate, this holds the last main values seen, so onItemSelected can
     * tell a real change from a repeated selection.
     */
    public int mainResolutionIndex = 0;

    public EncodePresenter(PlaybackView view) {
        // Registering here comes before any request, because the id returned is the one the
        // requests below carry.
        funSdkId = FunSDK.GetId(funSdkId, this);
        this.view = view;
    }

    @Override
    public void requestSystemInfo() {
        // The reply comes back through OnFunSDKResult under the name "SystemInfo", and that reply
        // decides between the local and digital config sets. The loading indicator is made
        // non-cancelable while the choice is pending.
        FunSDK.DevGetConfigByJson(funSdkId, DeviceManager.getInstance().currentDevId, "SystemInfo", 4 * 1024, -1, 5000, 100);
        view.showLoading();
        view.setLoadingCancelable(false);
        view.setLoadingVisible(true);
    }

    @Override
    public void onSubAudioClick() {
        // Sub audio may stay on only while sub video is on. With sub video off, both the config
        // flag and the checkbox are cleared. With sub video on, nothing changes here, and
        // copyInputsToConfig reads the checkbox later.
        if (digitalMode) {
            if (!digitalEncodeConfig.isEX_VideoEnable()) {
                digitalEncodeConfig.setEX_AudioEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            }
        } else {
            if (!simplifyConfig.isEX_VideoEnable()) {
                simplifyConfig.setEX_AudioEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            }
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Only failures for SystemInfo and General.Location are reported here. A failed reply
        // under any other name falls through to the payload check below.
        if (msg.arg1 < 0 && (ex.str.equals("SystemInfo") ||
                ex.str.equals("General.Location"))) {
            ErrorReporter.getInstance().reportError(msg.what, msg.arg1, ex.str, true);
            return 0;
        }
        // A reply with a null or empty payload is ignored, and the method returns 0 with no state
        // changed.
        if (ex.pData != null && ex.pData.length > 0) {
            if (ex.str.equals("SystemInfo")) {
                HandleConfigData<DEV_SystemInfo_JSON> data = new HandleConfigData<>();
                if (data.getDataObj(ByteConverter.bytesToString(ex.pData), DEV_SystemInfo_JSON.class)) {
                    // The parsed system info is stored before it is read back through
                    // getCurrentDeviceInfo in the check below, so the check sees this reply.
                    DeviceManager.getInstance().setSystemInfo(DeviceManager.getInstance().currentDevId, data.getObj(), msg.arg2);
                    // A device that reports no videoInChannel, or one above the selected channel,
                    // uses the local configs. Otherwise the digital configs are used, with the
                    // channel offset by videoInChannel; for example, channel 5 with videoInChannel
                    // 4 gives digital channel 1.
                    if (DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel == null || (DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel > DeviceManager.getInstance().currentChannel)) {
                        // Local path. The four configs are registered before loadConfigs runs, and
                        // their replies then reach onConfigLoaded under the keys declared at the
                        // top.
                        initSystemConfigs();
                        initSimplifyConfigs();
                        view.loadConfigs(false);

                    } else {
                        // Digital path. The ability is added with onAddGetConfig and the encode
                        // config with onAddConfig, the same split the local path uses between
                        // capability and editable config. Both holders carry the same offset
                        // channel.
                        digitalEncodeAbility = new DigitalEncodeConfigAbility("NetUse.DigitalAbility");
                        digitalAbilityHolder = new ConfigParam("NetUse.DigitalAbility", digitalEncodeAbility);
                        digitalAbilityHolder.channel = DeviceManager.getInstance().currentChannel - DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel;
                        view.onAddGetConfig(digitalAbilityHolder);
                        digitalEncodeConfig = new DigitalEncodeConfig("NetUse.DigitalEncode");
                        digitalEncodeHolder = new ConfigParam<DigitalEncodeConfig>("NetUse.DigitalEncode", digitalEncodeConfig);
                        digitalEncodeHolder.channel = DeviceManager.getInstance().currentChannel - DeviceManager.getInstance().getCurrentDeviceInfo().systemInfo.videoInChannel;
                        view.onAddConfig(digitalEncodeHolder);
                        view.loadConfigs(false);
                    }
                }
            } else if (ex.str.equals("General.Location")) {
                HandleConfigData<GeneralLocation> data = new HandleConfigData<>();
                if (data.getDataObj(ByteConverter.bytesToString(ex.pData), GeneralLocation.class)) {
                    GeneralLocation loc = data.getObj();
                    // With no video format, nothing is cached and maxFrameRate keeps its value, so
                    // the next loadVideoFormat sends the request again.
                    if (loc.getVideoFormat() == null) {
                        return 0;
                    }
                    // Any format other than "NTSC" leaves maxFrameRate as it was, which is 25
                    // unless it was already raised.
                    if ("NTSC".equals(loc.getVideoFormat())) {
                        maxFrameRate = 30;
                    }
                    // Cached per device under "<devId>VideoFormat" so that loadVideoFormat can
                    // skip the General.Location request next time.
                    PreferenceStore.getInstance(view.getContext()).putString(DeviceManager.getInstance().currentDevId + "VideoFormat", loc.getVideoFormat());
                }
            }
        }
        return 0;
    }

    // Encode power left once the given resolution runs at the given frame rate
    public long remainingPower(long maxPower , int resIndex, int frameRate) {
        // For example, a maxPower of 1000, a cost of 20 and 25 fps leave 1000 - 20*25 = 500. An
        // out-of-range index such as an uncomputed selectedIndex of -1 is charged the cost of
        // index 0 through getPowerCost.
        return maxPower - getPowerCost(resIndex) * frameRate;
    }

    @Override
    public void onConfigLoaded(String json, String Funname) {
        // Runs before parsing, so the first results may leave selectedIndex at -1 until a capability
        // mask is stored.
        if (selectedIndex == -1) findMinPowerIndex();
        // In every branch, only a parse result of 100 changes state. Any other result leaves the
        // widgets and fields as they were.
        if (Funname.equals(SIMPLIFY_KEY)) {
            if (simplifyConfig.onParse(json, maxChannel) == 100) {
                view.setMainEncodeVisible(true);
                view.setSubEncodeVisible(true);

                // The frame rate is clamped to maxFrameRate. For example, a device FPS of 30 with
                // maxFrameRate 25 gives 25.
                mainResolutionIndex = ResolutionTable.toIndex(simplifyConfig.getResolution());
                mainFrameRate = simplifyConfig.getFPS() <= maxFrameRate ? simplifyConfig.getFPS() : maxFrameRate;

                // Each spinner first gets a single entry holding the current value. onTouch builds
                // the full lists that fit the power budget when the user opens a spinner.
                view.fillSpinner(R.id.sp_main_resolution, new String[]{resolutionName(ResolutionTable.toIndex(simplifyConfig.getResolution()))}, new int[]{ResolutionTable.toIndex(simplifyConfig.getResolution())});
                view.fillSpinner(R.id.sp_sub_resolution, new String[]{resolutionName(ResolutionTable.toIndex(simplifyConfig.getEX_Resolution()))}, new int[]{ResolutionTable.toIndex(simplifyConfig.getEX_Resolution())});
                view.fillSpinner(R.id.sp_main_frame, new String[]{"" + (simplifyConfig.getFPS() <= maxFrameRate ? simplifyConfig.getFPS() : maxFrameRate)}, new int[]{simplifyConfig.getFPS() <= maxFrameRate ? simplifyConfig.getFPS() : maxFrameRate});
                view.fillSpinner(R.id.sp_sub_frame, new String[]{"" + (simplifyConfig.getEX_FPS() <= maxFrameRate ? simplifyConfig.getEX_FPS() : maxFrameRate)}, new int[]{simplifyConfig.getEX_FPS() <= maxFrameRate ? simplifyConfig.getEX_FPS() : maxFrameRate});

                view.setViewValue(R.id.sp_main_resolution, mainResolutionIndex);
                view.setViewValue(R.id.sp_main_frame, mainFrameRate);
                view.setViewValue(R.id.sp_main_definition, simplifyConfig.getQuality());
                view.setViewValue(R.id.ck_main_voice, (simplifyConfig.isAudioEnable() ? 1 : 0));
                view.setViewValue(R.id.sp_sub_resolution, ResolutionTable.toIndex(simplifyConfig.getEX_Resolution()));
                view.setViewValue(R.id.sp_sub_frame, simplifyConfig.getEX_FPS());
                view.setViewValue(R.id.sp_sub_definition, simplifyConfig.getEX_Quality());
                view.setViewValue(R.id.ck_sub_voice, (simplifyConfig.isEX_AudioEnable() ? 1 : 0));
                view.setViewValue(R.id.ck_sub_video, (simplifyConfig.isEX_VideoEnable() ? 1 : 0));
            }
        } else if (Funname.equals(CAPABILITY_KEY)) {
            // Copies the capability values into the shared fields that the power math and
            // findMinPowerIndex read.
            if (encodeAbility.onParse(json, maxChannel) == 100) {
                imageSizePerChannel = encodeAbility.getImageSizePerChannel();
                resolutionMask = encodeAbility.getResolutionMask();
                exImageSizeArray = encodeAbility.getExImageSizePerChannelEx();
                combResolutionMask = encodeAbility.getComb_ResolutionMask();
                maxEncodePowerPerChannel = encodeAbility.getMaxEncodePowerPerChannel();
            }
        } else if (Funname.equals(SYSTEM_FUNCTION_KEY)) {
            if (systemFunctionAbility.onParse(json) == 100) {
                // This is an assignment, not a comparison. It stores the flag and branches on it,
                // and the stored flag later decides whether setNotSupportedVisible runs when digital encode is
                // unavailable.
                if (smartH264Enabled = systemFunctionAbility.getSmartH264()) {
                    view.setH264Visible(true);
                } else {
                    // Without smart H264 support, the H264 holder is removed from the view, and
                    // its checkbox value is then not sent with the configs.
                    view.onRemoveConfig(h264Holder);
                }
            }
        } else if (Funname.equals(SMART_H264_KEY)) {
            if (h264Config.onParse(json, maxChannel) == 100) {
                view.setViewValue(R.id.ck_h264, (h264Config.getSmartH264() ? 1 : 0));
            }
        } else if (Funname.equals("NetUse.DigitalAbility")) {
            // The digital ability is parsed for the offset channel held by digitalAbilityHolder,
            // not for maxChannel. It must both parse and report encoding enabled before
            // digitalMode is set.
            if (digitalEncodeAbility.onParse(json, digitalAbilityHolder.channel) == 100
                    && digitalEncodeAbility.isEncodeEnable()) {
                digitalMode = true;
                // Overwrites the same shared capability fields as the EncodeCapability branch, so
                // the spinner and power logic runs unchanged in digital mode.
                imageSizePerChannel = digitalEncodeAbility.getImageSizePerChannel();
                resolutionMask = digitalEncodeAbility.getResolutionMask();
                exImageSizeArray = digitalEncodeAbility.getExImageSizePerChannelEx();
                combResolutionMask = digitalEncodeAbility.getComb_ResolutionMask();
                maxEncodePowerPerChannel = digitalEncodeAbility.getMaxEncodePowerPerChannel();
            } else {
                // When digital encoding is unavailable, the encode config is removed and loading
                // ends. The not-supported notice appears unless smartH264Enabled is true, and it
                // stays false by default because the digital path does not register
                // SystemFunction.
                view.onRemoveConfig(digitalEncodeHolder);
                view.setLoadingVisible(false);
                if (!smartH264Enabled) {
                    view.setNotSupportedVisible(true);
                }
            }
        } else if (Funname.equals("NetUse.DigitalEncode")) {
            // Fills the same widgets as the Simplify.Encode branch, with the same clamping, from
            // the digital config parsed for the offset channel.
            if (digitalEncodeConfig.onParse(json, digitalEncodeHolder.channel) == 100) {
                view.setMainEncodeVisible(true);
                view.setSubEncodeVisible(true);

                mainResolutionIndex = ResolutionTable.toIndex(digitalEncodeConfig.getResolution());
                mainFrameRate = digitalEncodeConfig.getFPS() <= maxFrameRate ? digitalEncodeConfig.getFPS() : maxFrameRate;

                view.fillSpinner(R.id.sp_main_resolution, new String[]{resolutionName(ResolutionTable.toIndex(digitalEncodeConfig.getResolution()))}, new int[]{ResolutionTable.toIndex(digitalEncodeConfig.getResolution())});
                view.fillSpinner(R.id.sp_sub_resolution, new String[]{resolutionName(ResolutionTable.toIndex(digitalEncodeConfig.getEX_Resolution()))}, new int[]{ResolutionTable.toIndex(digitalEncodeConfig.getEX_Resolution())});
                view.fillSpinner(R.id.sp_main_frame, new String[]{"" + (digitalEncodeConfig.getFPS() <= maxFrameRate ? digitalEncodeConfig.getFPS() : maxFrameRate)}, new int[]{digitalEncodeConfig.getFPS() <= maxFrameRate ? digitalEncodeConfig.getFPS() : maxFrameRate});
                view.fillSpinner(R.id.sp_sub_frame, new String[]{"" + (digitalEncodeConfig.getEX_FPS() <= maxFrameRate ? digitalEncodeConfig.getEX_FPS() : maxFrameRate)}, new int[]{digitalEncodeConfig.getEX_FPS() <= maxFrameRate ? digitalEncodeConfig.getEX_FPS() : maxFrameRate});

                view.setViewValue(R.id.sp_main_resolution, mainResolutionIndex);
                view.setViewValue(R.id.sp_main_frame, mainFrameRate);
                view.setViewValue(R.id.sp_main_definition, digitalEncodeConfig.getQuality());
                view.setViewValue(R.id.ck_main_voice, (digitalEncodeConfig.isAudioEnable() ? 1 : 0));
                view.setViewValue(R.id.sp_sub_resolution, ResolutionTable.toIndex(digitalEncodeConfig.getEX_Resolution()));
                view.setViewValue(R.id.sp_sub_frame, digitalEncodeConfig.getEX_FPS());
                view.setViewValue(R.id.sp_sub_definition, digitalEncodeConfig.getEX_Quality());
                view.setViewValue(R.id.ck_sub_voice, (digitalEncodeConfig.isEX_AudioEnable() ? 1 : 0));
                view.setViewValue(R.id.ck_sub_video, (digitalEncodeConfig.isEX_VideoEnable() ? 1 : 0));
            }
        }
    }

    public long getImageSize() {
        // For example, an imageSizePerChannel of 0 with a resolutionMask of 0x1F gives 0x1F. The
        // int cast keeps only the low 32 bits of resolutionMask.
        return (imageSizePerChannel == 0 ? (int)resolutionMask : imageSizePerChannel);
    }
    @Override
    public void copyInputsToConfig() {
        // Resolution spinners hold ResolutionTable indices, which toResolution converts back.
        // Frame spinners hold frame counts, which are copied directly.
        if (selectedIndex == -1) findMinPowerIndex();
        if (digitalMode) {
            digitalEncodeConfig.setResolution(ResolutionTable.toResolution(view.getViewValue(R.id.sp_main_resolution)));
            digitalEncodeConfig.setFPS(view.getViewValue(R.id.sp_main_frame));
            digitalEncodeConfig.setAudioEnable(view.getViewValue(R.id.ck_main_voice) == 1 ? true : false);
            digitalEncodeConfig.setQuality(view.getViewValue(R.id.sp_main_definition));
            digitalEncodeConfig.setEX_Resolution(ResolutionTable.toResolution(view.getViewValue(R.id.sp_sub_resolution)));
            digitalEncodeConfig.setEX_FPS(view.getViewValue(R.id.sp_sub_frame));
            digitalEncodeConfig.setEX_Quality(view.getViewValue(R.id.sp_sub_definition));
            digitalEncodeConfig.setEX_VideoEnable(view.getViewValue(R.id.ck_sub_video) == 1 ? true : false);
            // Sub audio is forced off whenever sub video is off, the same rule onSubAudioClick
            // applies. The checkbox is cleared to match.
            if (!digitalEncodeConfig.isEX_VideoEnable()) {
                digitalEncodeConfig.setEX_AudioEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            } else {
                digitalEncodeConfig.setEX_AudioEnable(view.getViewValue(R.id.ck_sub_voice) == 1 ? true : false);
            }
        } else {
            simplifyConfig.setResolution(ResolutionTable.toResolution(view.getViewValue(R.id.sp_main_resolution)));
            simplifyConfig.setFPS(view.getViewValue(R.id.sp_main_frame));
            simplifyConfig.setAudioEnable(view.getViewValue(R.id.ck_main_voice) == 1 ? true : false);
            simplifyConfig.setQuality(view.getViewValue(R.id.sp_main_definition));
            simplifyConfig.setEX_Resolution(ResolutionTable.toResolution(view.getViewValue(R.id.sp_sub_resolution)));
            simplifyConfig.setEX_FPS(view.getViewValue(R.id.sp_sub_frame));
            simplifyConfig.setEX_Quality(view.getViewValue(R.id.sp_sub_definition));
            simplifyConfig.setEX_VideoEnable(view.getViewValue(R.id.ck_sub_video) == 1 ? true : false);
            if (!simplifyConfig.isEX_VideoEnable()) {
                simplifyConfig.setEX_AudioEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            } else {
                simplifyConfig.setEX_AudioEnable(view.getViewValue(R.id.ck_sub_voice) == 1 ? true : false);
            }
        }
        // h264Config is created only by initSystemConfigs, so it stays null, and the checkbox is
        // skipped, unless the local path has run.
        if (h264Config != null) {
            h264Config.setSmartH264(view.getViewValue(R.id.ck_h264) == 1 ? true : false);
        }
    }

    // Highest frame rate whose cost at this resolution fits into power, -1 if none
    public int findMaxFrameRate(long power, int resIndex) {
        // Counts down from maxFrameRate. With a power of 450 and a cost of 20, 25*20 = 500 does
        // not fit and 22*20 = 440 does, so the result is 22. Any non-negative power is met by at
        // least 0 fps, so only a negative power returns -1.
        int frameRate = maxFrameRate;
        int cost = getPowerCost(resIndex);
        for (; frameRate > -1; frameRate--)
            if (cost * frameRate <= power) break;

        return frameRate;
    }

    public String resolutionName(int resIndex) {
        // An out-of-range index gives an empty name rather than an array index error.
        return resIndex >= 0 && resIndex <= 31 ? ResolutionTable.names[resIndex] : "";
    }

    // Keeps the resolution bits of mask whose cost at frameRate fits into power
    public long maskFittingPower(long power, int frameRate, long mask) {
        // For example, a mask of 0b101 with costs of 10 for bit 0 and 40 for bit 2, at 10 fps and
        // a power of 200, keeps bit 0 (100) and drops bit 2 (400), giving 0b001. Called with
        // frameRate 1, it keeps every resolution that can run at one frame or more.
        long ret = 0;
        for (int i = 0; i <= 31; i++)
            if (0 != (mask & (1L << i)))
                if (getPowerCost(i) * frameRate <= power) ret |= (1L << i);

        return ret;
    }

    public int getPowerCost(int resIndex) {
        // Indices outside 0 to 31, including -1 from an uncomputed selectedIndex, are charged the
        // cost of index 0.
        return resIndex >= 0 && resIndex <= 31 ? ResolutionTable.powerCosts[resIndex] : ResolutionTable.powerCosts[0];
    }

    @Override
    public void loadVideoFormat() {
        // A cached value skips the General.Location request. A missing or empty value triggers the
        // request, and OnFunSDKResult sets maxFrameRate and the cache when the reply arrives.
        String videoFormat = PreferenceStore.getInstance(view.getContext()).getString(DeviceManager.getInstance().currentDevId + "VideoFormat", "");
        if (TextUtils.isEmpty(videoFormat)) {
            FunSDK.DevGetConfigByJson(funSdkId, DeviceManager.getInstance().currentDevId, "General.Location", 4 * 1024, -1, 20000, 0);
        } else if ("NTSC".equals(videoFormat)) {
            maxFrameRate = 30;
        }
    }

    // Sub stream resolutions allowed with the given main resolution; entries are hex strings with a two-character prefix
    public int getChannelMask(int resIndex) {
        // For example, the entry "0x1F0" becomes "1F0", which parses to 496. org.json's optString
        // gives "" for an index past the array's end, so such an index falls back to
        // combResolutionMask, as do entries of two characters or fewer and entries that parse to
        // zero. A hex value above 7FFFFFFF makes Integer.parseInt throw NumberFormatException.
        int channelMask = 0;
        String maskStr;
        if (exImageSizeArray!= null
                && (maskStr = exImageSizeArray.optString(resIndex)) !=null && maskStr.length() > 2) {
            channelMask = Integer.parseInt(maskStr.substring(2, maskStr.length()), 16);
        }
        return (channelMask == 0 ? (int)combResolutionMask : channelMask);
    }

    // Stores the cheapest usable resolution index in selectedIndex
    public int findMinPowerIndex() {
        // For each main resolution bit in the image size, it scans the sub mask allowed with that
        // bit and keeps the sub index with the lowest cost. Ties keep the first index found,
        // because the comparison is strict. If no bit is set, selectedIndex is left unchanged. The
        // return value is always 0.
        final long imageSize = getImageSize();
        int minSize = 0;
        for (int i = 0; i < bitCount; i++) {
            if (0 != ((1L << i) & imageSize)) {
                int channelMask = getChannelMask(i);

                for (int j = 0; j < bitCount; j++) {
                    if (0 != ((1L << j) & channelMask)) {
                        if (minSize == 0 || minSize > getPowerCost(j)) {
                            minSize = getPowerCost(j);
                            selectedIndex = j;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public void fillFrameSpinner(int spViewId, int assumeFrameRate) {
        // Entries run from 1 to assumeFrameRate, so 3 gives "1", "2" and "3". With 0 the spinner
        // gets empty lists. The value read before the refill is set again afterwards, so the
        // selection survives the rebuild whenever that value is still offered.
        String[] frames = new String[assumeFrameRate];
        int[] frameData = new int[assumeFrameRate];
        for (int i = 0; i < assumeFrameRate; i++) {
            frames[i] = "" + (i + 1);
            frameData[i] = i + 1;
        }
        int index = view.getViewValue(spViewId);
        view.fillSpinner(spViewId, frames, frameData);
        view.setViewValue(spViewId, index);
    }

    public void fillResolutionSpinner(int spViewId, long mask) {
        // The first pass counts the set bits to size the arrays, and the second fills them in
        // ascending index order. For example, a mask of 0b1010 gives the names of indices 1 and 3,
        // with data [1, 3].
        int count = 0;
        int i;
        for (i = 0; i <= 31; i++) {
            if (0 != (mask & (1L << i))) {
                count ++;
            }
        }
        String[] resName = new String[count];
        int[] resData = new int[count];
        int j=0;
        for (i = 0; i <= 31; i++) {
            if (0 != (mask & (1L << i))) {
                resName[j] = resolutionName(i);
                resData[j] = i;
                j++;
            }
        }
        // Reads the current value first and restores it after the refill, so rebuilding the list
        // does not move the user's selection.
        int index = view.getViewValue(spViewId);
        view.fillSpinner(spViewId, resName, resData);
        view.setViewValue(spViewId, index);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // A change of the main stream recomputes the power left for the sub stream and, where
        // needed, moves the sub resolution and frame rate to values that still fit. A change of
        // sub resolution only adjusts the sub frame rate.
        switch (adapterView.getId()) {
            case R.id.sp_main_resolution:
            case R.id.sp_main_frame:
                final int resIndex = this.view.getViewValue(R.id.sp_main_resolution);
                final int frameIndex = this.view.getViewValue(R.id.sp_main_frame);
                // Acts only when the main values differ from the stored ones, so a selection that
                // repeats the stored values does nothing.
                boolean hasChanged = mainResolutionIndex != resIndex | mainFrameRate != frameIndex;
                if (hasChanged) {
                    mainResolutionIndex = resIndex;
                    mainFrameRate = frameIndex;
                    long remainingPower = remainingPower(maxEncodePowerPerChannel, resIndex, frameIndex);

                    int channelMask = getChannelMask(resIndex);
                    int subResolutionIndex = this.view.getViewValue(R.id.sp_sub_resolution);
                    int subFrameIndex = this.view.getViewValue(R.id.sp_sub_frame);
                    long maskFittingPower = maskFittingPower(remainingPower, subFrameIndex, channelMask);
                    if (maskFittingPower > subResolutionIndex) {
                        // Tests whether the current sub resolution bit is still within the mask
                        // that fits at the current sub frame rate.
                        if (0 != (maskFittingPower & (1L << subResolutionIndex))) {
                            long remainingPower1 = remainingPower(maxEncodePowerPerChannel, subResolutionIndex, subFrameIndex);
                            if (remainingPower > remainingPower1) {
                                return;
                            }
                        }
                    }
                    // The sub list offers every allowed resolution that fits at one frame per
                    // second. The loop below then picks the lowest index that also fits at the
                    // current sub frame rate.
                    fillResolutionSpinner(R.id.sp_sub_resolution, maskFittingPower(remainingPower, 1, channelMask));
                    boolean incre = false;
                    for (int i = 0; i < bitCount; i++) {
                        if (0 != (maskFittingPower(remainingPower, subFrameIndex, channelMask) & (1L << i))) {
                            incre = true;
                            this.view.setViewValue(R.id.sp_sub_resolution, i);
                            break;
                        }
                    }
                    // If nothing fits at the current sub rate, it steps down from maxFrameRate and
                    // takes the first frame rate with a fitting resolution, choosing that rate's
                    // lowest index. It then rebuilds the frame list up to that rate.
                    if (!incre) {
                        for (int i = maxFrameRate; i > 0; i--) {
                            long maskRes = maskFittingPower(remainingPower, i, channelMask);
                            for (int j = 0; j < bitCount; j++) {
                                if (0 != (maskRes & (1L << j))) {
                                    this.view.setViewValue(R.id.sp_sub_resolution, j);
                                    fillFrameSpinner(R.id.sp_sub_frame, i);
                                    this.view.setViewValue(R.id.sp_sub_frame, i);
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            // Recomputes the power left after the main stream. The sub frame rate changes only
            // when the chosen sub resolution does not fit at it.
            case R.id.sp_sub_resolution:
                int resIndex1 = this.view.getViewValue(R.id.sp_main_resolution);
                int frameIndex1 = this.view.getViewValue(R.id.sp_main_frame);
                long remainingPower = remainingPower(maxEncodePowerPerChannel, resIndex1, frameIndex1);
                int channelMask = getChannelMask(resIndex1);
                int subResolutionIndex = this.view.getViewValue(R.id.sp_sub_resolution);
                int subFrameIndex = this.view.getViewValue(R.id.sp_sub_frame);
                long l1 = maskFittingPower(remainingPower, subFrameIndex, channelMask) & (1L << subResolutionIndex);
                if (0 == l1) {
                    int i;
                    // Searches from 25 fps downward for the highest rate at which the chosen sub
                    // resolution fits. If none fits, the frame spinner is left unchanged.
                    for (i = 25; i > 0; i--) {
                        if (0 != (maskFittingPower(remainingPower, i, channelMask) & (1L << subResolutionIndex))) {
                            fillFrameSpinner(R.id.sp_sub_frame, i);
                            this.view.setViewValue(R.id.sp_sub_frame, i);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch down, the touched spinner's list is rebuilt before it opens, so it offers only
        // values that fit the budget. Otherwise the EE_DVR_NOPOWER text from FunSDK.TS is shown.
        // The method returns false, so the touch still reaches the spinner and it opens as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.sp_main_resolution: {
                    // This reserves the cheapest sub stream found by findMinPowerIndex at one
                    // frame, then keeps the main resolutions from the image size that fit at the
                    // current main frame rate. For example, 1000 - 10*1 = 990 with a 25 fps main
                    // rate admits costs up to 39.
                    long remain_power = remainingPower(maxEncodePowerPerChannel, selectedIndex, 1);
                    long imageSize = getImageSize();
                    final int frameIndex = view.getViewValue(R.id.sp_main_frame);
                    long maskTable = maskFittingPower(remain_power, frameIndex, imageSize);
                    if (maskTable <= 0) {
                        Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                    } else {
                        fillResolutionSpinner(R.id.sp_main_resolution, maskTable);
                    }
                }
                break;

                case R.id.sp_main_frame: {
                    final int resIndex = view.getViewValue(R.id.sp_main_resolution);
                    // The same reservation as for the main resolution applies. The list then runs
                    // from 1 up to the highest main frame rate that fits the chosen main
                    // resolution, and a result of 0 leaves it empty.
                    long remain_power = remainingPower(maxEncodePowerPerChannel, selectedIndex, 1);
                    int frameRate = findMaxFrameRate(remain_power, resIndex);
                    if (frameRate < 0) {
                        Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                    } else {
                        fillFrameSpinner(R.id.sp_main_frame, frameRate);
                    }
                }
                break;

                case R.id.sp_sub_frame:
                    // The sub stream gets whatever power the main stream's resolution and frame
                    // rate leave, and a negative remainder means there is none.
                    long remain_power = remainingPower(maxEncodePowerPerChannel,
                            view.getViewValue(R.id.sp_main_resolution),
                            view.getViewValue(R.id.sp_main_frame));
                    if (remain_power < 0) {
                        Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                    } else {
                        int csIndex = view.getViewValue(R.id.sp_sub_resolution);
                        int frameRate = findMaxFrameRate(remain_power, csIndex);
                        if (frameRate < 0) {
                            Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                        } else {
                            fillFrameSpinner(R.id.sp_sub_frame, frameRate);
                        }
                    }
                    break;

                case R.id.sp_sub_resolution:
                    long remaining_power = remainingPower(maxEncodePowerPerChannel,
                            view.getViewValue(R.id.sp_main_resolution),
                            view.getViewValue(R.id.sp_main_frame));
                    if (remaining_power < 0) {
                        Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                    } else {
                        int channelMask = getChannelMask(view.getViewValue(R.id.sp_main_resolution));
                        // Offers the sub resolutions allowed with the current main resolution that
                        // fit at one frame.
                        long csk = maskFittingPower(remaining_power, 1, channelMask);
                        if (csk <= 0) {
                            Toast.makeText(view.getContext(), FunSDK.TS("EE_DVR_NOPOWER"), Toast.LENGTH_SHORT).show();
                        } else {
                            fillResolutionSpinner(R.id.sp_sub_resolution, csk);
                        }
                    }
                    break;
            }
        }
        return false;
    }
    /**
     * Both holders use channel -1, and the parse in onConfigLoaded passes maxChannel. The editable
     * encode config goes through onAddConfig and the capability through onAddGetConfig.
     */
    public void initSimplifyConfigs() {
        simplifyConfig = new EncodeConfigSimplify(SIMPLIFY_KEY);
        simplifyHolder = new ConfigParam(SIMPLIFY_KEY, simplifyConfig);
        simplifyHolder.channel = -1;
        view.onAddConfig(simplifyHolder);

        encodeAbility = new EncodeConfigAbility(CAPABILITY_KEY);
        encodeAbilityHolder  = new ConfigParam(CAPABILITY_KEY, encodeAbility);
        encodeAbilityHolder.channel = -1;
        view.onAddGetConfig(encodeAbilityHolder);
    }



    /**
     * Registers the function capability as get-only and the smart H264 config as editable, both
     * with channel -1. onConfigLoaded removes the H264 holder again if SystemFunction reports no
     * support.
     */
    public void initSystemConfigs() {
        systemFunctionAbility = new SystemFunctionAbility(SYSTEM_FUNCTION_KEY);
        systemFunctionHolder  = new ConfigParam(SYSTEM_FUNCTION_KEY, systemFunctionAbility);
        systemFunctionHolder.channel = -1;
        view.onAddGetConfig(systemFunctionHolder);

        h264Config = new H264Config(SMART_H264_KEY);
        h264Holder = new ConfigParam(SMART_H264_KEY, h264Config);
        h264Holder.channel = -1;
        view.onAddConfig(h264Holder);
    }

    /**
     * Set only after NetUse.DigitalAbility parses with encoding enabled. It selects which config
     * copyInputsToConfig, onSubAudioClick and onSubVideoClick touch.
     */
    public boolean digitalMode;
    /**
     * Both digital holders carry currentChannel minus videoInChannel, as set in OnFunSDKResult,
     * and that channel is passed to their onParse.
     */
    public ConfigParam digitalEncodeHolder;
    public ConfigParam digitalAbilityHolder;
    public DigitalEncodeConfigAbility digitalEncodeAbility;
    public DigitalEncodeConfig digitalEncodeConfig;

    @Override
    public void onSubVideoClick() {
        // Toggles sub video. Turning it off clears only the voice checkbox; the config's audio
        // flag is cleared by copyInputsToConfig or onSubAudioClick.
        if (digitalMode) {
            if (!digitalEncodeConfig.isEX_VideoEnable()) {
                // Turning sub video on sets only the video checkbox and leaves the voice checkbox
                // as it was.
                digitalEncodeConfig.setEX_VideoEnable(true);
                view.setViewValue(R.id.ck_sub_video, 1);
            } else {
                digitalEncodeConfig.setEX_VideoEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            }
        } else {
            if (!simplifyConfig.isEX_VideoEnable()) {
                simplifyConfig.setEX_VideoEnable(true);
                view.setViewValue(R.id.ck_sub_video, 1);
            } else {
                simplifyConfig.setEX_VideoEnable(false);
                view.setViewValue(R.id.ck_sub_voice, 0);
            }
        }
    }
}
