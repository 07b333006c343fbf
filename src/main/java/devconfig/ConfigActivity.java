/*
 * Base screen that reads a list of device settings one at a time and writes a second list back the
 * same way. Subclasses register ConfigParam items with addConfig, addGetConfig or addSaveConfig,
 * then call requestConfigs. OnFunSDKResult handles each reply: it hands the raw text to
 * onConfigLoaded and sends the next request. The save button runs saveConfigs, which sends each
 * item's SendMsgProvider text in turn and closes the screen after the last write succeeds. Request
 * i of either list carries seq 100 + i, and each reply's seq is mapped back to a list index, so
 * the lists must not change while a chain is running.
 */
package devconfig;

import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

import app.base.PermissionActivity;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * 基础界面类
 * 封装获取配置和设备配置的方法
 */
public abstract class ConfigActivity extends PermissionActivity {
    /**
     * Items read from the device, in request order; position i answers to replies with seq 100 +
     * i.
     */
    public ArrayList<ConfigParam> getConfigs = new ArrayList<ConfigParam>();
    /**
     * Items written on save, in send order; an item added with addConfig sits in both lists.
     */
    public ArrayList<ConfigParam> setConfigs = new ArrayList<ConfigParam>();

    @Override
    public void onViewClick(int id) {
        // Only the back and save buttons are handled; other ids do nothing.
        switch (id) {
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
            case R.id.iv_dev_video_setting_save_btn:
                saveConfigs();
                break;
            default:
                break;
        }
    }

    /**
     * 增加一个配置项，包括获取和设置
     *
     * @param param 配置项
     */
    public void addConfig(ConfigParam param) {
        getConfigs.add(param);
        setConfigs.add(param);
    }

    /**
     * 增加一个只需获取的配置项
     */
    public void addGetConfig(ConfigParam param) {
        getConfigs.add(param);
    }

    /**
     * 增加一个只需设置的配置项
     *
     * @param param 配置项
     */
    public void addSaveConfig(ConfigParam param) {
        setConfigs.add(param);
    }

    /**
     * 获取配置
     */
    public void requestConfigs() {
        requestConfigsWithLoading(true);
    }

    /**
     * Sends only the first read; OnFunSDKResult requests the rest as each reply arrives. With an
     * empty list nothing is sent and no dialog is shown, and bLoading false runs the chain without
     * a dialog.
     */
    public void requestConfigsWithLoading(boolean bLoading) {
        LoadingDialog.attach(this);
        if (!getConfigs.isEmpty()) {
            if (bLoading) {
                LoadingDialog.setCancelable(false);
                LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
            }
            // 暂时默认 从第1个开始获取
            ConfigParam param = getConfigs.get(0);
            // 这两项配置按通道-1请求
            if ("Status.NatInfo".equals(param.configName) || param.configName.equals("Consumer.ConsSensorAlarm")) {
                // The item's own channel field is overwritten, so later reads and writes of this
                // item also use -1.
                param.channel = -1;
            }
            System.out.println("GetConfig--->" + param.configName + "-" + param.channel);
            // Seq 100 marks index 0; the reply handler subtracts 100 to find the item.
            FunSDK.DevGetConfigByJson(allocHandle(), param.devId, param.configName, 4096,
                    param.channel, param.timeout, 100);
        }
    }

    /**
     * Advances whichever chain a reply belongs to and always returns 0. A 5128 message is handled
     * as a read reply and a 5129 message as a write reply. Each locates its item from
     * msgContent.seq and drops replies whose seq falls outside the list or whose config name
     * differs from the item's, without advancing the chain.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        ConfigParam param;
        int index;
        switch (msg.what) {
            case 5128:
                if (msgContent.pData != null) {
                    System.out.println("ex.str,msg.what-->" + msgContent.str + "GetConfig--->" + ByteConverter.toRawString(msgContent.pData)
                            + "msg.arg1-->" + msg.arg1 + "," + msg.arg2);
                }
                // With three items only seq 100, 101 and 102 are accepted.
                if ((msgContent.seq < 100) || (msgContent.seq >= 100 + getConfigs.size())) {
                    break;
                }
                index = msgContent.seq - 100;
                param = getConfigs.get(index);
                System.out.println(" booleanget" + (param.configName.equals(msgContent.str)));
                if (param.configName.equals(msgContent.str)) {
                    // A failed read still moves on to the next item. The dialog is closed at once,
                    // but the error is shown only when this is the sole item, so with several
                    // items no error appears.
                    if (msg.arg1 >= 0) {
                        param.initSuccess = true;
                    } else {
                        LoadingDialog.dismiss();
                        if (getConfigs.size() == 1) {
                            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                        }
                    }
                    // Data is passed on even after a failed read, so initSuccess is the only way a
                    // subclass can tell the two cases apart.
                    if (msgContent.pData != null) {
                        onConfigLoaded(ByteConverter.toRawString(msgContent.pData), msgContent.str);
                    }

                    // 下一个
                    index++;
                    // Example: with three items the reply for seq 102 gives index 3, which ends
                    // the chain and closes the dialog.
                    if (index == getConfigs.size()) {
                        LoadingDialog.dismiss();
                        break;
                    }
                    param = getConfigs.get(index);
                    // Same channel rule as in requestConfigsWithLoading, applied before each later
                    // read.
                    if ("Status.NatInfo".equals(param.configName) || param.configName.equals("Consumer.ConsSensorAlarm")) {
                        param.channel = -1;
                    }
                    // The next seq is the reply's seq plus one, keeping seq and index in step.
                    FunSDK.DevGetConfigByJson(allocHandle(), param.devId, param.configName,
                            4096, param.channel, param.timeout, msgContent.seq + 1);
                }
                break;
            case 5129:
                index = msgContent.seq - 100;
                // Seq 100 + i maps to setConfigs[i]; anything outside the list is ignored.
                if ((index < 0) || (index >= setConfigs.size())) {
                    break;
                }
                param = setConfigs.get(index);
                if (msgContent.pData != null) {
                    System.out.println(" booleanset" + (param.configName.equals(msgContent.str)) + "json--->" + ByteConverter.toJsonString(msgContent.pData));
                }
                if ((param.configName.equals(msgContent.str))) {
                    // -11401 is tested before the general negative case so it is not reported as
                    // an error.
                    if (msg.arg1 == -11401) {
                        Toast.makeText(this,
                                FunSDK.TS("Configure_success_reboot"),
                                Toast.LENGTH_SHORT).show();
                        // Then this goes on as on success: the next item is sent, or the screen
                        // closes after the last one.
                    } else if (msg.arg1 < 0) {
                        // For ModifyPassword, -11301 gets its own toast instead of the generic
                        // error; either way the chain stops and the screen stays open.
                        if (msg.arg1 == -11301) {
                            if (param.configName.equals("ModifyPassword")) {
                                Toast.makeText(this,
                                        FunSDK.TS("Pwd_or_UserName_error"),
                                        Toast.LENGTH_SHORT).show();
                                LoadingDialog.dismiss();
                                return 0;
                            }

                        }
                        LoadingDialog.dismiss();
                        ErrorReporter.getInstance().showError(msg.what, msg.arg1,
                                msgContent.str, false);
                        return 0;
                    }
                } else {
                    break;
                }
                // 下一个
                index++;
                // Any failure returns before this point, so the screen closes only when every
                // reply in the chain reached here.
                if (index == setConfigs.size()) {
                    LoadingDialog.dismiss();
                    finish();
                    break;
                }
                param = setConfigs.get(index);
                // Each body is built by the item's SendMsgProvider at send time, so it reflects
                // the screen's values at that moment; every item in setConfigs needs a non-null
                // provider.
                FunSDK.DevSetConfigByJson(allocHandle(), param.devId, param.configName, param.sendMsgProvider.getSendMsg(),
                        param.channel, param.timeout, msgContent.seq + 1);
                break;
        }
        return 0;
    }

    /**
     * 配置加载完成回调
     *
     * @param jsonFromDevice 设备返回的配置数据
     * @param name           配置项名称
     */
    public abstract void onConfigLoaded(String jsonFromDevice, String name);


    /**
     * 保存配置
     */
    public void saveConfigs() {
        // Nothing is sent when the save list is empty or when validateInput returns non-zero.
        if (!setConfigs.isEmpty()) {
            if (validateInput() == 0) {
                LoadingDialog.show(FunSDK.TS("Saving2"));
                // 暂时默认 从第1个开始保存
                ConfigParam param = setConfigs.get(0);
                // Seq 100 + 0 addresses setConfigs[0]; the reply handler sends the rest.
                FunSDK.DevSetConfigByJson(allocHandle(), param.devId, param.configName, param.sendMsgProvider.getSendMsg(),
                        param.channel, param.timeout, 100
                                + 0);
            }
        }
    }

    /**
     * 校验输入
     *
     * @return 0合法
     */
    public abstract int validateInput();


    /**
     * 设置标题
     */
    public void setConfigTitle(String name) {
        // Layouts without a title view are skipped.
        TextView txtTitle = (TextView) this
                .findViewById(R.id.tv_config_title);
        if (txtTitle != null) {
            txtTitle.setText(name);
        }
    }

    public void removeGetConfig(ConfigParam configParam) {
        getConfigs.remove(configParam);
    }

    /**
     * ArrayList.remove drops only the first match, and ConfigParam keeps Object equality, so
     * removal is by identity.
     */
    public void removeConfig(ConfigParam configParam) {
        removeGetConfig(configParam);
        removeSaveConfig(configParam);
    }

    public void removeSaveConfig(ConfigParam configParam) {
        setConfigs.remove(configParam);
    }

    /**
     * Permission results are ignored by this screen.
     */
    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionDialogClosed(boolean isPermissionSetPageShown, String permission) {

    }
}
