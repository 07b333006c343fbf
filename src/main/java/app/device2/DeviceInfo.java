/*
 * Per-device record holding channel names, the device id, a connection type and SDK info structs.
 * deviceInfo and systemInfo start as empty instances and sysFunction starts null. toString prints
 * every field, under labels that differ from the field names.
 */
package app.device2;

import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDK_SystemFunction;

import java.util.Arrays;

public class DeviceInfo {
    public String[] chnNames;
    public String devId;
    public int connectType;
    public H264_DVR_DEVICEINFO deviceInfo = new H264_DVR_DEVICEINFO();
    public DEV_SystemInfo_JSON systemInfo = new DEV_SystemInfo_JSON();
    public SDK_SystemFunction sysFunction = null;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "chnName=" + Arrays.toString(chnNames) +
                ", devDevId='" + devId + '\'' +
                ", nNetConnnectType=" + connectType +
                ", info=" + deviceInfo +
                ", sysInfoJson=" + systemInfo +
                ", sFun=" + sysFunction +
                '}';
    }
}
