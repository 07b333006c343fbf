/*
 * Supplies the text ConfigActivity sends to the device when saving a setting.
 */
package devconfig;

/**
 * 提供保存配置时发送给设备的数据
 */
public interface SendMsgProvider {
    String getSendMsg();
}
