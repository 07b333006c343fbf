/*
 * Turns FunSDK replies for one camera view into view updates, and sends the device config reads,
 * config writes and commands through FunSDK. OnFunSDKResult branches first on the message type and
 * then on the config or command name in msgContent.str. Parsed objects go to the view, some values
 * stay on the model, and support flags are written to PreferenceStore under keys built from
 * device, channel or serial number. Reads chain: a successful split reads AVEnc.MultiChannelEncode
 * while none is held, and that result sends MultiChannel and reads General.Location when the view
 * has no MultiChannel. release can null the view before replies arrive, so most branches check it
 * first.
 */
package camerasettings;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AVEncMultiChannelEncode;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.lib.bean.MultiChannel;
import com.lib.bean.SystemInfoBean;
import com.lib.bean.UartPTZControlCmd;
import com.mobile.myeye.data.fisheye.SpecialFunction;
import com.mobile.myeye.entity.DigitalLightAbility;
import com.taba.cctvpro.R;

import app.device2.DeviceManager;
import app.preview.live.LivePreviewPresenter;
import app.util.PreferenceStore;
import app.whitelight.WhiteLightSettings;
import app.whitelight.WhiteLightSettingsVariant;

import config.ByteConverter;

import cameraparam.CameraParamModelApi;
import cameraparam.CameraParamView;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机基本参数管理
 *
 */
public class CameraParamModel implements CameraParamModelApi {

    /**
     * Set by the constructor and nulled by release; replies that arrive after that skip every view
     * update.
     */
    public CameraParamView view;
    /**
     * Config name compared with msgContent.str in both the read and the write results to pick the
     * camera-parameter branches.
     */
    public static String cameraParamKey = "Camera.Param";
    /**
     * Last parsed encode config, null until the first successful read; while it is null, each
     * successful split asks for it again. The write-result branch reads its resolution.
     */
    public AVEncMultiChannelEncode multiChannelEncode;
    /**
     * Allows a single resend of MultiChannel after a failure; set when the resend goes out and
     * cleared just before each fresh MultiChannel send that follows an encode config.
     */
    private boolean multiChannelRetried;
    /**
     * Passed to FunSDK.GetId and replaced by what it returns; every FunSDK call below uses the
     * refreshed value.
     */
    public int loginId = 16711935;
    // 硬件版本
    public String hardware;
    /**
     * buildTime, serialNo and systemInfo are filled from a successful SystemInfo read; serialNo
     * also prefixes the dewarp preference key.
     */
    public String buildTime;
    public String serialNo;
    public SystemInfoBean systemInfo;
    /**
     * One parser kept for all SystemInfo replies, unlike the other branches, which create a new
     * one for each reply.
     */
    public HandleConfigData<SystemInfoBean> configData = new HandleConfigData<SystemInfoBean>();

    /**
     * Registers with the SDK through obtainId, so an id exists before the first request is sent.
     */
    public CameraParamModel(CameraParamView view) {
        this.view = view;
        obtainId();
    }

    /**
     * Only drops the view; the SDK id is kept, and later replies still reach OnFunSDKResult.
     */
    @Override
    public void release() {
        if (view != null) {
            view = null;
        }
    }

    /**
     * Synchronized so that concurrent senders do not interleave the read and write of loginId;
     * each call hands the current id back to GetId with this model as receiver.
     */
    public synchronized int obtainId() {
        loginId = FunSDK.GetId(loginId, this);
        return loginId;
    }

    /**
     * Always returns 0. Throughout, a negative msg.arg1 marks a failed request.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // result of a general device command
            case 5131:
                if (msgContent.str.equals("OPMultiChannelSplit")) {
                    // The loading dialog is dismissed before the null-view check, so it closes
                    // even after release.
                    if (msg.arg1 < 0) {
                        LoadingDialog.dismiss();
                        if (view == null) {
                            break;
                        }
                        // For the first two codes, the device's channel name is recorded and a
                        // login dialog of type 2 is shown; for the third code, type 3 is shown.
                        // Each returns at once, so onSplitFinished is skipped. Any other code
                        // reports the failure and then reaches onSplitFinished.
                        switch (msg.arg1) {
                            case -11301:
                            case -11318:
                                DeviceManager.getInstance().addChannelName(view.getDevId());
                                view.showLoginDialog(msg.what, 2);
                                return 0;
                            case -11302:
                                DeviceManager.getInstance().addChannelName(view.getDevId());
                                view.showLoginDialog(msg.what, 3);
                                return 0;
                            default:
                                view.onSplitFailed();
                                break;
                        }
                    } else {
                        if (view == null) {
                            break;
                        }
                        view.onSplitSuccess();
                        // The encode config is requested once per model here, while nothing has
                        // been parsed yet.
                        if (multiChannelEncode == null) {
                            getDevConfig(view.getDevId(), "AVEnc.MultiChannelEncode", 4096, -1, 5000, 100);
                        }
                    }
                    // Reached after a default failure and after a success, but not after the
                    // login-dialog returns.
                    view.onSplitFinished();
                } else if (msgContent.str.equals("MultiChannel")) {
                    LoadingDialog.dismiss();
                    if (view == null) {
                        break;
                    }
                    if (msg.arg1 < 0) {
                        // A failure sends the same command once more while the view holds no
                        // MultiChannel; a further failure of that resend is not retried.
                        if (view.getMultiChannel() == null && !multiChannelRetried) {
                            multiChannelRetried = true;
                            sendDevCmd(view.getDevId(), 1360, "MultiChannel", 4096, 5000, null);
                        }
                    } else {
                        // A failed parse leaves the view's MultiChannel unchanged.
                        HandleConfigData cfg = new HandleConfigData();
                        if (cfg.getDataObj(ByteConverter.bytesToString(msgContent.pData), MultiChannel.class)) {
                            MultiChannel multiChannel = (MultiChannel) cfg.getObj();
                            view.setMultiChannel(multiChannel);
                        }
                    }
                } else if (msgContent.str.equals("Uart.PTZControlCmd")
                        || msgContent.str.equals(HandleConfigData.getFullName("Uart.PTZControlCmd", DeviceManager.getInstance().currentChannel))) {
                    // Matches either the plain name or the full name for DeviceManager's current
                    // channel.
                    LoadingDialog.dismiss();
                    // On failure, arg3 1040 reports false to the view and shows the error. For
                    // arg3 1042, the error is shown unless the code is -11406 or -400009, which
                    // stay silent. Any other arg3 shows nothing.
                    if (msg.arg1 < 0) {
                        if (msgContent.arg3 == 1040) {
                            if (view != null) {
                                view.onPtzCommandResult(false);
                            }
                            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                        } else if (msgContent.arg3 == 1042 && msg.arg1 != -11406 && msg.arg1 != -400009) {
                            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                        }
                    } else {
                        if (msgContent.arg3 == 1040) {
                            if (view != null) {
                                view.onPtzCommandResult(true);
                            }
                        } else if (msgContent.arg3 == 1042) {
                            // A parse error or a failed cast is caught and printed, so the view
                            // keeps whatever command it had before.
                            try {
                                HandleConfigData cfg = new HandleConfigData();
                                if (cfg.getDataObj(ByteConverter.bytesToString(msgContent.pData), UartPTZControlCmd.class)) {
                                    UartPTZControlCmd ptzControlCmd = null;
                                    // the config may come back as a list; only the first entry is used
                                    if (cfg.getObj() instanceof ArrayList) {
                                        List list = (List) cfg.getObj();
                                        if (list != null && list.size() > 0) {
                                            ptzControlCmd = (UartPTZControlCmd) list.get(0);
                                        }
                                    } else {
                                        ptzControlCmd = (UartPTZControlCmd) cfg.getObj();
                                    }
                                    if (ptzControlCmd != null) {
                                        if (view != null) {
                                            view.setPtzControlCmd(ptzControlCmd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // result of a JSON config read
            case 5128:
                // After release, read results are dropped whole, and the loading dialog is left to
                // other paths.
                if (view == null) {
                    break;
                }
                if (msg.arg1 < 0) {
                    if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        LoadingDialog.dismiss();
                    } else if (msgContent.str.equals("NetUse.DigitalLightAbility")) {
                        // The reply's seq carries the channel id, and the first presenter whose
                        // channel matches is taken.
                        LivePreviewPresenter presenter = null;
                        for (LivePreviewPresenter presenter1 : view.getPresenters()) {
                            if (presenter1.getChannelId() == msgContent.seq) {
                                presenter = presenter1;
                                break;
                            }
                        }
                        if (presenter == null) {
                            break;
                        }
                        // A failed ability read stores 0 under "support_white_light" followed by
                        // the current device id and the channel id, for example device id d1 and
                        // channel 2 give support_white_lightd12.
                        PreferenceStore.getInstance(view.getContext()).putInt("support_white_light" + DeviceManager.getInstance().currentDevId + presenter.getChannelId(), 0);
                    }
                    break;
                }
                // The result goes to the view only when the view's camera param parses it to 100
                // and the device is not a fisheye. Either way, the break keeps the later branches
                // from running. With no data, control falls through to the next check, which also
                // needs data, so nothing happens.
                if (cameraParamKey.equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        String jsonStr = ByteConverter.bytesToString(msgContent.pData);
                        if (view.getCameraParam().onParse(jsonStr) == 100
                                && !DeviceManager.getInstance().isFishEyeDevice(view.getContext())) {
                            /******************** proc 根据消息类型处理参数 ***********************/
                            view.onCameraParamLoaded();
                            // 翻转设置
                            view.getCameraParam().getPictureFlip();
                            view.setToolIcon(R.id.fl_reversal, R.drawable.btn_tool_reversal);
                        }
                        break;
                    }
                }
                if (msgContent.pData != null) {
                    if (msgContent.str.equals("SystemInfo")) {
                        // checkDontDewarpDevice runs with all three values before the two queries
                        // below.
                        if (configData.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                            systemInfo = configData.getObj();
                            if (systemInfo != null) {
                                hardware = systemInfo.getHardWare();
                                buildTime = systemInfo.getBuildTime();
                                serialNo = systemInfo.getSerialNo();
                                SpecialFunction.getInstance().checkDontDewarpDevice(hardware, buildTime, serialNo);
                                // The flag is stored as 1 or 2 under the serial number followed by
                                // is_no_correct, for example serial S1 gives S1is_no_correct.
                                if (SpecialFunction.getInstance().isDontDewarpDevice(hardware, buildTime)) {
                                    PreferenceStore.getInstance(view.getContext()).putInt(serialNo + "is_no_correct", 1);
                                } else {
                                    PreferenceStore.getInstance(view.getContext()).putInt(serialNo + "is_no_correct", 2);
                                }
                                if (SpecialFunction.getInstance().isDontDewarp(serialNo)) {
                                    view.onDontDewarp(serialNo);
                                }
                            }
                        }
                    } else if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        HandleConfigData<AVEncMultiChannelEncode> cfg = new HandleConfigData<AVEncMultiChannelEncode>();
                        if (cfg.getDataObj(ByteConverter.bytesToString(msgContent.pData), AVEncMultiChannelEncode.class)) {
                            multiChannelEncode = cfg.getObj();
                            view.setMultiChannelEncode(multiChannelEncode);
                            // The HD icon is on only for the exact string 720P. Calling equals on
                            // the literal also turns it off when the resolution is null.
                            if ("720P".equals(multiChannelEncode.getVidoe().getResolution())) {
                                view.setHdIcon(true);
                            } else {
                                view.setHdIcon(false);
                            }
                            // 再动态获取码流信息
                            if (view.getMultiChannel() == null) {
                                multiChannelRetried = false;
                                sendDevCmd(view.getDevId(), 1360, "MultiChannel", 4096, 5000, null);
                                getDevConfig(view.getDevId(), "General.Location", 4096, -1, 20000, 0);
                            }
                            // A pending HD toggle waits until the encode config has arrived; it is
                            // applied once and then cleared.
                            if (view.isHdPending()) {
                                view.toggleStreamQuality();
                                view.setHdPending(false);
                            }
                        }

                    } else if (msgContent.str.equals("General.Location")) {
                        HandleConfigData<GeneralLocation> cfg = new HandleConfigData<GeneralLocation>();
                        if (cfg.getDataObj(ByteConverter.bytesToString(msgContent.pData), GeneralLocation.class)) {
                            view.setLocation(cfg.getObj());
                        }
                    } else if (msgContent.str.equals("NetUse.DigitalLightAbility")) {
                        DigitalLightAbility digitalLightAbility = new DigitalLightAbility("NetUse.DigitalLightAbility");
                        //拿id
                        LivePreviewPresenter presenter = null;
                        for (LivePreviewPresenter presenter1 : view.getPresenters()) {
                            if (presenter1.getChannelId() == msgContent.seq) {
                                presenter = presenter1;
                                break;
                            }
                        }
                        // When no presenter matches seq, the break leaves the switch and nothing
                        // is stored.
                        if (presenter == null) break;
                        if (digitalLightAbility.onParse(ByteConverter.bytesToString(msgContent.pData), presenter.getChannelId()) == 100) {
                            // The flags are written only inside these checks, so the value stored
                            // is always 1; unsupported features store nothing here.
                            if (digitalLightAbility.isSupportCameraWhiteLight()) {
                                PreferenceStore.getInstance(view.getContext()).putInt("support_white_light" + DeviceManager.getInstance().currentDevId + presenter.getChannelId(), digitalLightAbility.isSupportCameraWhiteLight() ? 1 : 0);
                                //支持显示白光灯，开启开关
                                if (view.isMaximized()) {
                                    view.setWhiteLightVisible(true);
                                }
                                // Double-light support wins over music-light support. The plain
                                // white-light panel is used only when neither is supported. A
                                // panel replaces the presenter's PTZ view only when its video mode
                                // is not 0.
                                if (digitalLightAbility.isSupportDoubleLightBulb()) {
                                    PreferenceStore.getInstance(view.getContext()).putInt("support_double_light" + DeviceManager.getInstance().currentDevId + presenter.getChannelId(), digitalLightAbility.isSupportDoubleLightBulb() ? 1 : 0);
                                    if (presenter.getVideoMode() != 0) {
                                        presenter.setPtzView(new WhiteLightSettingsVariant(view.getContext(), presenter.getDeviceId()));
                                    }
                                } else if (digitalLightAbility.isSupportMusicLightBulb()) {
                                    PreferenceStore.getInstance(view.getContext()).putInt("support_music_light" + DeviceManager.getInstance().currentDevId + presenter.getChannelId(), digitalLightAbility.isSupportMusicLightBulb() ? 1 : 0);
                                } else {
                                    if (presenter.getVideoMode() != 0) {
                                        presenter.setPtzView(new WhiteLightSettings(view.getContext(), presenter.getDeviceId()));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // result of a JSON config write
            case 5129:
                // Every write result closes the loading dialog, even after release.
                LoadingDialog.dismiss();
                if (view == null) {
                    break;
                }
                if (msg.arg1 < 0) {
                    if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        view.onSetEncodeFailed();//显示设置失败
                    }
                    break;
                }
                if (cameraParamKey.equals(msgContent.str)) {
                    // 翻转设置
                    view.getCameraParam().getPictureFlip();
                    view.setToolIcon(R.id.fl_reversal, R.drawable.btn_tool_reversal);
                } else if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                    // Takes the resolution from the held multiChannelEncode, not from the write
                    // reply.
                    if ("720P".equals(multiChannelEncode.getVidoe().getResolution())) {
                        view.setHdIcon(true);
                    } else {
                        view.setHdIcon(false);
                    }
                }
                break;
            default:
                break;
        }

        return 0;
    }

    @Override
    public void setDevConfig(String username, String cmd, String config, int s, int channel, int timeOut) {
        // Each call refreshes the SDK id first through obtainId, as do the two methods below.
        FunSDK.DevSetConfigByJson(obtainId(), username, cmd, config, s, channel, timeOut);
    }

    @Override
    public void getDevConfig(String username, String cmd, int msg, int channel, int timeOut, int param) {
        // The calls above pass -1 as channel; param goes to the SDK unchanged.
        FunSDK.DevGetConfigByJson(obtainId(), username, cmd, msg, channel, timeOut, param);
    }

    @Override
    public void sendDevCmd(String username, int dWChannel, String deviceCmd, int cmd, int seq, byte[] sdata) {
        // The last two SDK arguments are always 0.
        FunSDK.DevCmdGeneral(obtainId(), username, dWChannel, deviceCmd, cmd, seq, sdata, 0, 0);
    }

}
