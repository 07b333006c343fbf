/*
 * Holds app-wide device state in one lazily created shared instance: the device list, per-device
 * info records keyed by id, the current device and channel, push registrations and channel names.
 * Devices are matched by turning their st_0_Devmac bytes into a string with ByteConverter.
 * parseDevices and setDevices fill the device list, and the lookups, isSupportHumanDetection and
 * rebuildPushDevices read it. getOrCreateDeviceInfo creates DeviceInfo entries on demand, and
 * setSystemInfo and setDeviceInfo fill them in.
 */
package app.device2;

import android.content.Context;

import app.util.AppUtils;
import app.util.PreferenceStore;
import util.StringUtils2;

import com.blankj.utilcode.util.SPUtils;
import com.lib.Mps.SMCInitInfo;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.manager.userinfo.XMUserInfoBean;
import com.mobile.myeye.push.entity.PushMsgBean;

import config.ByteConverter;

import app.login.LoginState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class DeviceManager {

    /**
     * Created on the first getInstance call and returned by every later one. Because it is public,
     * it can also be read or replaced directly.
     */
    public static DeviceManager instance;
    /**
     * Together with currentChannel, this forms the key for the fish-eye preference flags and picks
     * the device and channel in isSupportHumanDetection. getCurrentDeviceInfo also looks it up.
     */
    public String currentDevId;
    public int currentChannel;
    /**
     * Set by getDeviceAt, either to the device at the requested position or to null when the
     * position is past the end.
     */
    public SDBDeviceInfo currentDevice;
    public XMUserInfoBean userInfo;
    /**
     * parseDevices and setDevices clear and refill this same list rather than replacing it. A
     * reference taken from getDevices therefore stays live and sees later changes.
     */
    public List<SDBDeviceInfo> devices = new ArrayList<>();

    /**
     * Keyed by device id. Entries are created on demand by getOrCreateDeviceInfo, and this class
     * never removes them.
     */
    public HashMap<String, DeviceInfo> deviceInfos = new HashMap<>();

    /**
     * Starts at -1. getLoginType consults preferences only while the value is 0 or below.
     */
    public int loginType = -1;
    public SMCInitInfo smcInitInfo;
    public boolean loaded = true;
    public boolean enabled = true;
    public LoginState configs = new LoginState();
    public PushMsgBean pushMsg;
    public Vector<PushDeviceInfo> pushDevices;
    public String pushToken;
    public List<String> channelNames = new ArrayList<>();
    public Map<SDBDeviceInfo, List<SMediaFileInfo>> mediaFiles = new HashMap<>();
    /**
     * Written together with matchedDevice by selectDevice, and only when it finds a match.
     */
    public String selectedDevId = "";
    public SDBDeviceInfo matchedDevice = null;

    public boolean pending = false;

    /** Whether the live view (monitor) is on screen; set by it when it shows and hides. */
    public boolean visible;
    /** Set when the alarm push subscriptions changed and the device list must show it. */
    public boolean pushUpdated;
    /** State of the push service: 0 stopped, 1 running. */
    public int pushServiceState;

    public int channelIndex = 0;
    /**
     * The TreeMap keeps the channel keys in ascending order when iterated.
     */
    public TreeMap<Integer, Boolean> channelStates = new TreeMap<Integer, Boolean>();

    public void setPushUpdated(boolean pushUpdated) {
        this.pushUpdated = pushUpdated;
    }

    public void setPushServiceState(int state) {
        this.pushServiceState = state;
    }

    /** Id of the logged-in cloud user, "" when no user info is loaded. */
    public String getUserId() {
        return userInfo == null || userInfo.getUserId() == null ? "" : userInfo.getUserId();
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setConfigs(LoginState states) {
        this.configs = states;
    }

    public void setPushMsg(PushMsgBean pushMsg) {
        this.pushMsg = pushMsg;
    }

    public void setChannelIndex(int index) {
        this.channelIndex = index;
    }

    public void setUserInfo(XMUserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void clearUserInfo() {
        this.userInfo = null;
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public List<SDBDeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Scans every device, skipping null entries, and compares each one's st_0_Devmac string with
     * mac through StringUtils2.isEqual. A null mac or an empty list gives false without scanning.
     */
    public boolean containsDevice(String mac) {
        if (mac != null) {
            if (devices != null && !devices.isEmpty()) {
                for (SDBDeviceInfo info : devices) {
                    if (info != null && StringUtils2.isEqual(ByteConverter.bytesToString(info.st_0_Devmac), mac)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Boolean isFishEyeDevice(Context context) {
        // True when either preference flag is set for the current device and channel. For device
        // id abc on channel 2, the keys read are is_fish_sw_360abc2 and is_fish_sw_180abc2, each
        // defaulting to false.
        if (!PreferenceStore.getInstance(context).getBoolean("is_fish_sw_360" + getInstance().currentDevId + getInstance().currentChannel, false)
                && !PreferenceStore.getInstance(context).getBoolean("is_fish_sw_180" + getInstance().currentDevId + getInstance().currentChannel, false)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public boolean isSupportHumanDetection() {
        // Only the first device whose mac string equals currentDevId is checked, so a later device
        // with the same id is never reached.
        for (SDBDeviceInfo info : devices) {
            if (info != null && StringUtils2.isEqual(ByteConverter.bytesToString(info.st_0_Devmac), currentDevId)) {
                int[] support = info.isSupportPeaInHumanPeds;
                // True only when the support array exists, currentChannel is below its length and
                // the entry is 1. With the array {0, 1}, channel 1 gives true and channel 2 gives
                // false.
                return support != null && currentChannel < support.length && support[currentChannel] == 1;
            }
        }
        return false;
    }

    public SDK_ChannelNameConfigAll parseChannelNames(byte[] data) {
        // Null or empty data gives null rather than an empty struct, so callers must check the
        // result.
        if (data != null && data.length > 0) {
            SDK_ChannelNameConfigAll all = new SDK_ChannelNameConfigAll();
            ByteConverter.bytesToObject(all, data);
            return all;
        }
        return null;
    }

    /**
     * Parses raw device records, each the size of one SDBDeviceInfo, into the device list.
     */
    public List<SDBDeviceInfo> parseDevices(byte[] array) {
        // The list is emptied before the input is checked, so null or empty input leaves no
        // devices.
        devices.clear();
        new DeviceNameComparator();
        if (array != null && array.length > 0) {
            SDBDeviceInfo jPAASInfo = new SDBDeviceInfo();
            int unitSize = ByteConverter.sizeOf(jPAASInfo);
            // Integer division drops any partial trailing record. If a record took 100 bytes, 250
            // bytes would give 2 devices and the last 50 bytes would be ignored.
            int n = array.length / unitSize;
            SDBDeviceInfo[] devArray = new SDBDeviceInfo[n];
            for (int i = 0; i < n; i++) {
                // bytesToObjects is handed existing objects, so every slot is first filled with an
                // empty SDBDeviceInfo.
                devArray[i] = new SDBDeviceInfo();
            }
            ByteConverter.bytesToObjects(devArray, array);
            for (int i = 0; i < n; i++) {
                devices.add(devArray[i]);
            }
        }
        return devices;
    }

    public SDBDeviceInfo findDeviceByHash(int hashCode) {
        for (SDBDeviceInfo info : devices) {
            // Different serial numbers can share a hash code. The first match in list order is
            // returned, or null when none matches.
            if (info.getSN().hashCode() == hashCode) {
                return info;
            }
        }
        return null;
    }

    public SDBDeviceInfo getDeviceAt(int position) {
        // A position at or past the size, or a null list, sets currentDevice to null as well as
        // returning null.
        if (devices != null && devices.size() > position) {
            currentDevice = devices.get(position);
        } else {
            currentDevice = null;
        }
        return currentDevice;
    }

    public List<SDBDeviceInfo> setDevices(SDBDeviceInfo[] array, int count) {
        devices.clear();
        // Copies the first count entries in order. count must not exceed array.length, and a count
        // of 0 leaves the list empty.
        for (int i = 0; i < count; i++) {
            devices.add(array[i]);
        }
        return devices;
    }


    public void setSystemInfo(String DevID, DEV_SystemInfo_JSON jPAASInfo, int errId) {
        // Both setters look the entry up twice; the second lookup finds the entry the first one
        // created. Each also overwrites connectType with errId, so the later call wins.
        getOrCreateDeviceInfo(DevID).systemInfo = jPAASInfo;
        getOrCreateDeviceInfo(DevID).connectType = errId;
    }

    public void setDeviceInfo(String Id, H264_DVR_DEVICEINFO devInfo, int errId) {
        getOrCreateDeviceInfo(Id).deviceInfo = devInfo;
        getOrCreateDeviceInfo(Id).connectType = errId;
    }

    /**
     * Once a positive value is loaded it is kept. A value of 0 or below is read from preferences.
     */
    public int getLoginType(Context context) {
        if (loginType <= 0) {
            // With a null context, nothing is read and the stored value is returned unchanged,
            // which is -1 before any read.
            if (context != null) {
                loginType = PreferenceStore.getInstance(context).getInt("login_type", 0);
            }
        }
        return loginType;
    }

    public LoginState getConfigs() {
        return this.configs;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public SMCInitInfo getSmcInitInfo() {
        return smcInitInfo;
    }

    public void setSmcInitInfo(SMCInitInfo smcInitInfo) {
        this.smcInitInfo = smcInitInfo;
    }

    public int getChannelIndex() {
        return this.channelIndex;
    }

    public void addChannelName(String name) {
        this.channelNames.add(name);
    }

    public void clearChannelNames() {
        // The null check covers channelNames having been set to null through the public field.
        if (this.channelNames != null) {
            this.channelNames.clear();
        }
    }

    public boolean containsChannelName(String name) {
        boolean contains = false;

        // A null name is never reported as present, even when the list holds a null entry.
        if (name == null) {
            return false;
        }

        for (String channelName : channelNames) {
            // The comparison is exact and case-sensitive, and the loop stops at the first match.
            if (name.equals(channelName)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public String getPushTypeName() {
        String type = "";
        // Reads the stored push type from the default SPUtils store. Any value outside 1 to 9
        // leaves the result as the empty string.
        int push = SPUtils.getInstance().getInt("pushType");
        switch (push) {
            case 1:
                type = "XM";
                break;
            case 2:
                type = "Google";
                break;
            case 3:
                type = "HuaWei";
                break;
            case 4:
                type = "XG";
                break;
            case 5:
                type = "WECHAT";
                break;
            case 6:
                type = "LINE";
                break;
            case 7:
                type = "XiaoMi";
                break;
            case 8:
                type = "ViVo";
                break;
            case 9:
                type = "Oppo";
                break;
        }
        return type;
    }

    public void rebuildPushDevices() {
        if (this.pushDevices == null) {
            this.pushDevices = new Vector<PushDeviceInfo>();
        }
        // The same Vector is reused and emptied, so callers holding it from getPushDevices see the
        // rebuilt contents.
        this.pushDevices.removeAllElements();
        // Đổ thông tin thiết bị
        for (SDBDeviceInfo deviceInfo : devices) {
            String deviceSn = ByteConverter.bytesToString(deviceInfo.st_0_Devmac);
            // Devices whose mac bytes give no valid text are left out.
            if (AppUtils.isValidText(deviceSn)) {
                PushDeviceInfo pushDeviceInfo = new PushDeviceInfo(deviceSn, deviceInfo);
                // contains relies on PushDeviceInfo equality, so a device judged equal to one
                // already added is skipped.
                if (!this.pushDevices.contains(pushDeviceInfo)) {
                    this.pushDevices.addElement(pushDeviceInfo);
                }
            }
        }
    }

    public PushDeviceInfo findPushDevice(String sn) {
        // Returns null both when the push list was never built and when no entry has this serial.
        if (this.pushDevices == null) {
            return null;
        }
        for (PushDeviceInfo device : this.pushDevices) {
            if (device.getSn().equals(sn)) {
                return device;
            }
        }
        return null;
    }

    public Vector<PushDeviceInfo> getPushDevices() {
        if (pushDevices == null) {
            // Created empty on first access, so this getter never returns null, even after the
            // public field is set to null.
            pushDevices = new Vector<>();
        }
        return pushDevices;
    }

    public void updatePushDevice(String sn, SDBDeviceInfo info) {
        // Nothing changes when the push list was never built or sn is not valid text.
        if (pushDevices == null) {
            return;
        }
        if (!AppUtils.isValidText(sn)) {
            return;
        }
        for (PushDeviceInfo pushDeviceInfo : pushDevices) {
            if (!pushDeviceInfo.getSn().equals(sn)) {
                continue;
            }

            // Only the first entry with a matching serial is updated. Its serial is replaced with
            // the mac string of info, so later lookups must use that value.
            pushDeviceInfo.setSn(ByteConverter.bytesToString(info.st_0_Devmac));
            pushDeviceInfo.setInfo(info);
            break;
        }
    }

    public void removePushDevice(String sn) {
        if (pushDevices == null || pushDevices.size() <= 0) {
            return;
        }
        int idx = -1;
        // The index is found first and the element is removed after the loop, so the vector is not
        // changed while it is being walked. Only the first match is removed.
        for (int i = 0; i < pushDevices.size(); i++) {
            PushDeviceInfo pushDeviceInfo = pushDevices.get(i);
            if (pushDeviceInfo == null) {
                continue;
            }
            // Null entries and entries without valid serial text are skipped.
            if (!AppUtils.isValidText(pushDeviceInfo.getSn())) {
                continue;
            }
            if (pushDeviceInfo.getSn().equals(sn)) {
                idx = i;
                break;
            }
        }
        if (idx > -1) {
            pushDevices.removeElementAt(idx);
        }
    }

    public PushMsgBean getPushMsg() {
        return this.pushMsg;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public SDBDeviceInfo selectDevice(String devId) {
        for (SDBDeviceInfo info : devices) {
            // The first device whose mac string equals devId becomes the selection. With no match,
            // the previous selection stays and null is returned.
            if (ByteConverter.bytesToString(info.st_0_Devmac).equals(devId)) {
                this.matchedDevice = info;
                this.selectedDevId = devId;
                return info;
            }
        }
        return null;
    }

    public DeviceInfo getCurrentDeviceInfo() {
        // Creates and stores an entry when currentDevId has none yet, so this call can grow
        // deviceInfos.
        return getOrCreateDeviceInfo(currentDevId);
    }

    public DeviceInfo getOrCreateDeviceInfo(String devId) {
        // containsKey is tested rather than get returning null. A null id is a valid HashMap key
        // and gets its own entry. A new entry carries only its id; every other field keeps
        // DeviceInfo's defaults.
        if (deviceInfos.containsKey(devId)) {
            return deviceInfos.get(devId);
        }
        DeviceInfo info = new DeviceInfo();
        info.devId = devId;
        deviceInfos.put(devId, info);
        return info;
    }
}
