/*
 * Lists the entries of the settings screen for code to switch on.
 */
package app.dialog;

/**
 * Setting页面的枚举
 */

public enum SettingType {
    LOG_SETTING,
    ALARM,
    UPDATE,
    ENCODING,
    DEVICE_UPDATE_TYPE,
    AUTO_LIGHT,
    DECODING_TYPE,//解码模式
    NONE_CLICK,
    STREAM_CLICK,
    SEND_LOG,
    CACHE,
    USER,
    GENERAL,
    PRIVACY,
    FEEDBACK,
    CLEAR_CACHE
}
