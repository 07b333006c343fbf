/*
 * Carries one device setting for the config screens: its name, target device and channel, and
 * timeout. It also holds either a SendMsgProvider that builds the text to save, or a value and
 * list used for reading and saving.
 */
package devconfig;

import app.device2.DeviceManager;

import java.util.List;

/**
 * 配置信息封装类
 */
public class ConfigParam<T> {
    public int configId;
    public String configName;
    public Object value;
    /**
     * Device and channel are copied from DeviceManager when the item is built, so the item keeps
     * that target after the current device changes.
     */
    public int channel = DeviceManager.getInstance().currentChannel;
    public String devId = DeviceManager.getInstance().currentDevId;
    public int timeout = 5000;
    public boolean initSuccess = false;
    public List<T> items;
    public SendMsgProvider sendMsgProvider = null;

    public ConfigParam(String configName, SendMsgProvider sendMsgProvider) {
        this.configName = configName;
        this.sendMsgProvider = sendMsgProvider;
    }

    /**
     * @param list 配置信息列表，一般用于复杂的场景，每个元素代表一个通道、页面、一个组等等
     */
    public ConfigParam(String configName, Object value, List<T> list) {
        // Without a list, items stays null, which JsonConfigActivity takes to mean value is sent.
        if (null != list) {
            this.configName = configName;
            this.items = list;
            this.value = value;
        } else {
            this.configName = configName;
            this.value = value;
        }
    }


    @Override
    public String toString() {
        return "ConfigParam [id=" + configId + ", string=" + configName
                + ", obj=" + value + ", chnnel=" + channel + ", devId="
                + devId + ", timeout=" + timeout + ", bInitSuccess="
                + initSuccess + "]";
    }

}
