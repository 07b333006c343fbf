/*
 * Base screen that reads and writes device settings as JSON objects rather than raw text. Items in
 * getConfigs are fetched one after another. geParam cuts each reply down to its first nested
 * object or array, parseConfig parses that into the class of the item's value, and the result is
 * stored back in the item and passed to onConfigLoaded. saveConfigs serializes each item in
 * setConfigs in turn and closes the screen after the last reply. Request i carries seq 100 + i,
 * and the static configType links geParam to parseConfig, so those two must run in that order.
 */
package devconfig;

import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;

import app.base.PermissionActivity;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础界面类
 * 封装获取配置和设备配置的方法
 */
public abstract class JsonConfigActivity extends PermissionActivity {// 获取和设置配置的请求封装成对象，然后将每个封装成的对象放到list列表里面，处理请求和结果时候是通过list来进行的
    public ArrayList<ConfigParam> getConfigs = new ArrayList<ConfigParam>();
    public ArrayList<ConfigParam> setConfigs = new ArrayList<ConfigParam>();

    /**
     * Written by geParam and read by parseConfig; being static, it holds the kind of the last
     * reply parsed by any instance.
     */
    public static String configType = "Object";

    /**
     * Returns the text of the first top-level value that is a JSON object or array and sets
     * configType to match, visiting keys in the map's iteration order. For example,
     * {"Record":[{...}]} yields "[{...}]" with configType "Array". If no such value exists, the
     * input comes back unchanged and configType keeps its earlier value.
     */
    public static String geParam(String param) {
        JSONObject jsonParam = JSON.parseObject(param);
        for (String key : jsonParam.keySet()) {
            // 获取value值的类型
            String type = jsonParam.get(key).getClass().getName();
            if ("com.alibaba.fastjson.JSONObject".equals(type)) {
                JsonConfigActivity.configType = "Object";
                System.out.println(";string:" + JsonConfigActivity.configType + ";param.string:" + jsonParam.getString(key)); // 获取value
                param = jsonParam.getString(key);
                break;
            }
            if ("com.alibaba.fastjson.JSONArray".equals(type)) {
                JsonConfigActivity.configType = "Array";
                System.out.println(";string:" + JsonConfigActivity.configType + ";param.string:" + jsonParam.getString(key)); // 获取value
                param = jsonParam.getString(key);
                break;
            }
        }
        return param;
    }

    /**
     * Parses into a List of obj's class when configType is "Array", and otherwise into a single
     * object of that class. obj must be non-null because its runtime class is the target type.
     */
    public static Object parseConfig(String param, Object obj) {
        if (JsonConfigActivity.configType.equals("Array")) {
            return JSON.parseArray(param, obj.getClass());
        } else {
            return JSON.parseObject(param, obj.getClass());
        }

    }

    @Override
    public void onViewClick(int id) {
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
     * 获取配置
     */
    public void requestConfigs() {
        requestConfigsWithLoading(true);
    }

    /**
     * Starts the read chain with getConfigs[0] at seq 100; later items are requested from
     * OnFunSDKResult. An empty list sends nothing.
     */
    public void requestConfigsWithLoading(boolean bLoading) {
        LoadingDialog.attach(this);
        if (!getConfigs.isEmpty()) {
            if (bLoading) {
                if ((LoadingDialog.getActivity() == null)
                        || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.attach(this);
                }
                LoadingDialog.setCancelable(false);
                LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
            }
            // 暂时默认 从第1个开始获取
            ConfigParam param = getConfigs.get(0);
            System.out.println("get,string---> " + param.configName + " -obj:"
                    + param.value + "-devId:" + param.devId + "-chnnel:"
                    + param.channel);
            FunSDK.DevGetConfigByJson(allocHandle(), param.devId, param.configName, 4096,
                    param.channel, param.timeout, 100);
        }
    }

    /**
     * 保存配置
     */
    public void saveConfigs() {
        // Runs only with a non-empty save list and when validateInput returns 0.
        if (!setConfigs.isEmpty()) {
            if (validateInput() == 0) {
                if ((LoadingDialog.getActivity() == null)
                        || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.attach(this);
                }
                LoadingDialog.show(FunSDK.TS("Saving2"));
                /**保存配置信息时，两种情况
                 * 1.保存一个列表，每个元素对象对应一个通道等等
                 * 2.保存一个具体的对象
                 */
                ConfigParam param = setConfigs.get(0);
                // The body is param.items serialized to JSON when it is set, else param.value.
                FunSDK.DevSetConfigByJson(allocHandle(), param.devId, param.configName,
                        JSON.toJSONString(param.items != null ? param.items : param.value),
                        param.channel, param.timeout, 100);
            }
        }
    }

    /**
     * Handles read replies (5128) and write replies (5129). Each is located by seq minus 100 and
     * checked against the item's name; other messages and stray replies are ignored. Always
     * returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        int index;
        ConfigParam param;
        switch (msg.what) {
            case 5128: {
                if ((msgContent.seq < 100)
                        || (msgContent.seq >= 100
                        + getConfigs.size())) {
                    break;
                }
                index = msgContent.seq - 100;
                param = getConfigs.get(index);
                // The name matches by reference or by equals; a reply for another setting is
                // dropped without advancing the chain.
                if ((param.configName != msgContent.str)
                        && !msgContent.str.equals(param.configName)) {
                    break;
                }

                // Only a success code that comes with data is parsed. initSuccess is set, and the
                // parsed result replaces value or items in the item, so a later save sends it.
                if ((msg.arg1 >= 0) && (msgContent.pData != null)) {
                    String data = ByteConverter.toJsonString(msgContent.pData);
                    String type = geParam(data);
                    param.initSuccess = true;
                    /** 这里是判断返回的配置信息是一个对象还是数组*/
                    if (configType.equals("Object")) {
                        param.value = parseConfig(type, param.value);
                        onConfigLoaded(param.initSuccess, msgContent.str, param.value);
                    } else if (configType.equals("Array")) {
                        // For arrays, value is left as it was and only supplies the element class;
                        // items now holds the list, which saveConfigs prefers over value.
                        param.items = (List) parseConfig(type, param.value);
                        onConfigLoaded(param.initSuccess, msgContent.str, param.items);

                    }
                } else if ((msg.arg1 == -607) || (msg.arg1 == -10005)
                        || (msg.arg1 == -11300)) {
                    // Codes -607, -10005 and -11300 keep the dialog open and the chain going. Only
                    // -607 on a single-item list is reported at once, and a -10005 on the last
                    // item is reported when the chain ends.
                    if ((getConfigs.size() == 1) && (msg.arg1 != -10005)
                            && (msg.arg1 != -11300)) {
                        LoadingDialog.dismiss();
                        ErrorReporter.getInstance().showError(msg.what, msg.arg1,
                                msgContent.str, false);
                    }
                } else {
                    // Any other outcome, including a success code without data, closes the dialog
                    // and reports the code, yet the next item is still requested.
                    LoadingDialog.dismiss();
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1,
                            msgContent.str, false);
                }

                // 下一个
                index++;
                // Example: with two items the reply with seq 101 gives index 2, which ends the
                // chain; if that reply was -10005, its error is shown now.
                if (index == getConfigs.size()) {
                    LoadingDialog.dismiss();
                    if (msg.arg1 == -10005) {// 不支持的命令时显示
                        ErrorReporter.getInstance().showError(msg.what, msg.arg1,
                                msgContent.str, true);
                    }
                    break;
                }
                param = getConfigs.get(index);
                // Seq + 1 keeps the next reply mapped to index + 1.
                FunSDK.DevGetConfigByJson(allocHandle(), param.devId, param.configName,
                        4096, param.channel, param.timeout, msgContent.seq + 1);
            }
            break;
            case 5129: {
                index = msgContent.seq - 100;
                // An out-of-range seq is ignored, as in the read branch.
                if ((index < 0) || (index >= setConfigs.size())) {
                    break;
                }
                param = setConfigs.get(index);
                if ((param.configName != msgContent.str)
                        && !msgContent.str.equals(param.configName)) {
                    break;
                }
                if (msg.arg1 == -11401) {
                    Toast.makeText(this,
                            FunSDK.TS("Configure_success_reboot"),
                            Toast.LENGTH_SHORT).show();
                    // This code shows the reboot toast and then goes on as on success: the next
                    // item is sent, or the screen closes after the last one.
                } else if (msg.arg1 < 0) {
                    // Any other negative code stops the chain and leaves the screen open; items
                    // after this one are not sent.
                    LoadingDialog.dismiss();
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1,
                            msgContent.str, true);
                    return 0;
                }
                // 下一个
                index++;
                // The screen finishes only when the last item's reply gets here, which means no
                // earlier write failed.
                if (index == setConfigs.size()) {
                    LoadingDialog.dismiss();
                    finish();
                    break;
                }
                param = setConfigs.get(index);
                // Each body is serialized when the previous reply arrives, so edits made to the
                // item after saveConfigs started are included.
                FunSDK.DevSetConfigByJson(allocHandle(), param.devId,
                        param.configName,
                        JSON.toJSONString(param.items != null ? param.items : param.value),
                        param.channel, param.timeout, msgContent.seq + 1);
            }
            break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 配置加载完成回调
     *
     * @param bOk   配置是否成功
     * @param name  配置项名称
     * @param value 配置
     */
    public abstract void onConfigLoaded(boolean bOk, String name,
                                        Object value);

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
        // Layouts with no title view are skipped.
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
     * Removal is by identity, since ConfigParam does not override equals.
     */
    public void removeConfig(ConfigParam configParam) {
        removeGetConfig(configParam);
        removeSaveConfig(configParam);
    }

    public void removeSaveConfig(ConfigParam configParam) {
        setConfigs.remove(configParam);
    }

    /**
     * Permission results are ignored here.
     */
    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionDialogClosed(boolean isPermissionSetPageShown, String permission) {

    }
}
