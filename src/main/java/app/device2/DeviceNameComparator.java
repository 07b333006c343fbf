/*
 * Orders SDBDeviceInfo objects by device name in descending order, because it compares the second
 * argument's name against the first's.
 */
package app.device2;

import com.lib.sdk.struct.SDBDeviceInfo;

import config.ByteConverter;

import java.util.Comparator;

public class DeviceNameComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return ByteConverter.bytesToString(((SDBDeviceInfo) obj2).st_1_Devname).compareTo(ByteConverter.bytesToString(((SDBDeviceInfo) obj).st_1_Devname));
    }
}
