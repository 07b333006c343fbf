/*
 * Tracks per-channel PTZ flip and mirror settings for devices through FunSDK device commands and
 * caches them under a "<device>_<channel>" key. queryPtzCmd sends command 1042 with the key's
 * hashCode as seq and records that seq in keyBySeq; sendFlipMirror edits the cached command in
 * place and sends command 1040. OnFunSDKResult handles both replies, resolves the seq back to a
 * key, refreshes cmdCache and notifies the single PtzListener. isFlipped and isMirrored read that
 * cache, and isMirrored falls back to ability and firmware checks when no applied setting is
 * cached.
 */
package app.device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemInfoBean;
import com.lib.bean.UartPTZControlCmd;

import ui.ErrorReporter;
import util.StringUtils2;
import config.ByteConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PtzCommandManager implements IFunSDKResult {

    public static PtzCommandManager instance;

    public int sdkId;

    /**
     * A key mapped to null marks a failed query: containsKey stays true, but isFlipped and
     * isMirrored treat it as having no command.
     */
    public Map<String,UartPTZControlCmd> cmdCache;
    /**
     * Maps a seq (the key's hashCode) back to its key; nothing here removes entries, and two keys
     * with equal hashCode share a slot, the later one winning.
     */
    public Map<Integer,String> keyBySeq;

    public boolean pendingFlag;

    public PtzListener listener;

    public interface PtzListener {
        void onCmdResult(String key, UartPTZControlCmd cmd, int code);
        void onFlipResult(boolean success);
    }

    public PtzCommandManager() {
        sdkId = FunSDK.GetId(sdkId, this);
        cmdCache = new HashMap<>();
        keyBySeq = new HashMap<>();
    }

    public static PtzCommandManager getInstance() {
        if (instance == null) instance = new PtzCommandManager();
        return instance;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (keyBySeq == null) return 0;

        String key = null;
        // Replies to sendFlipMirror carry seq 1, so they find a key only if some stored key hashes
        // to 1; otherwise key stays null and chan stays 0.
        if (keyBySeq.containsKey(ex.seq)) {
            key = keyBySeq.get(ex.seq);
        }

        // the key is "<device>_<channel>"
        int chan = 0;
        if (key != null) {
            try {
                // Takes the part after the first underscore, e.g. "cam_3" gives 3; a non-numeric
                // second part is caught and leaves chan at 0.
                chan = Integer.parseInt(key.split("_")[1]);
            } catch (Exception e) { e.printStackTrace(); }
        }

        if (msg.what == 5131) {
            if (msg.arg1 < 0) {
                String fullAtom = HandleConfigData.getFullName("Uart.PTZControlCmd", chan);
                if (StringUtils2.isEqual(ex.str, "Uart.PTZControlCmd") || StringUtils2.isEqual(ex.str, fullAtom)) {
                    // 1040 is the code sendFlipMirror sends and 1042 the code queryPtzCmd sends,
                    // so arg3 tells which request this reply answers.
                    if (ex.arg3 == 1040) {
                        // setting flip/mirror failed
                        if (listener != null) listener.onFlipResult(false);
                        ErrorReporter.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                    } else if (ex.arg3 == 1042) {
                        // report the error once while the pending flag is set
                        if (msg.arg1 != -11406 && msg.arg1 != -400009) {
                            if (pendingFlag) {
                                pendingFlag = false;
                                ErrorReporter.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                            }
                        }
                        if (key != null) {
                            // Caching null makes a later sendFlipMirror start from a fresh
                            // command, and the listener gets the failure code with no command.
                            cmdCache.put(key, null);
                            if (listener != null) listener.onCmdResult(key, null, msg.arg1);
                        }
                    }
                }
            } else {
                // ---- SUCCESS ----
                String fullAtom = HandleConfigData.getFullName("Uart.PTZControlCmd", chan);
                if (StringUtils2.isEqual(ex.str, "Uart.PTZControlCmd") || StringUtils2.isEqual(ex.str, fullAtom)) {
                    if (ex.arg3 == 1040) {
                        if (listener != null) listener.onFlipResult(true);
                    } else if (ex.arg3 == 1042) {
                        try {
                            HandleConfigData configData = new HandleConfigData<>();
                            if (configData.getDataObj(ByteConverter.bytesToString(ex.pData), UartPTZControlCmd.class)) {
                                UartPTZControlCmd cmd = null;
                                // The reply may hold a list, of which only the first element is
                                // used, or a single object.
                                if (configData.getObj() instanceof ArrayList) {
                                    List<UartPTZControlCmd> list = (List<UartPTZControlCmd>) configData.getObj();
                                    if (list != null && list.size() > 0) cmd = list.get(0);
                                } else {
                                    cmd = (UartPTZControlCmd) configData.getObj();
                                }
                                if (cmd != null && key != null) {
                                    // A failed parse or an empty reply leaves the cache and
                                    // listener untouched; exceptions are printed and swallowed.
                                    cmdCache.put(key, cmd);
                                    if (listener != null) listener.onCmdResult(key, cmd, msg.arg1);
                                }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }
            }
        }
        return 0;
    }

    public void queryPtzCmd(String phone1, int fh, boolean direct) {
        String key = phone1 + "_" + fh;
        if (keyBySeq != null) keyBySeq.put(key.hashCode(), key);
        // Without direct the request is addressed with channel -1 and a system-info lookup for fh
        // is started, whose return value is not used.
        int chan = direct ? fh : -1;
        FunSDK.DevCmdGeneral(sdkId, phone1, 1042,
                HandleConfigData.getFullName("Uart.PTZControlCmd", chan),
                -1, 60000, null, -1, key.hashCode());
        if (!direct) {
            SystemInfoManager.getInstance().getSystemInfo(phone1, fh, null);
        }
    }

    public boolean supportsMirrorChannel(String phone1, int fh) {
        SystemInfoBean sysInfo = SystemInfoManager.getInstance().getSystemInfo(phone1, -1, null);
        // Only channels numbered at or above the video-input count qualify, e.g. with 4 inputs fh
        // 4 may pass while fh 3 returns false; missing system info also gives false.
        if (sysInfo != null && fh > sysInfo.getVideoInChannel() - 1) {
            if (AbilityManager.getInstance().isSupport(phone1, fh, "OtherFunction/SupportConsumerPtzMirrorDirect")) return true;
            SystemInfoBean devInfo = SystemInfoManager.getInstance().getSystemInfo(phone1, fh, null);
            if (devInfo != null
                    && !AbilityManager.getInstance().isSupport(phone1, fh, "OtherFunction/SupportTraditionalPtzNormalDirect")
                    && AbilityManager.getInstance().isSupport(phone1, fh, "NetServerFunction/NetWifi")
                    && isSupportedFirmware(devInfo)) return true;
        }
        return false;
    }

    public boolean supportsMirrorDevice(String phone1) {
        // Device-wide counterpart of supportsMirrorChannel, reading abilities through
        // FunSDK.GetDevAbility and skipping the channel-number test.
        if (FunSDK.GetDevAbility(phone1, "OtherFunction/SupportConsumerPtzMirrorDirect") > 0) return true;
        SystemInfoBean devInfo = SystemInfoManager.getInstance().getSystemInfo(phone1, 0, null);
        return devInfo != null
                && FunSDK.GetDevAbility(phone1, "OtherFunction/SupportTraditionalPtzNormalDirect") <= 0
                && FunSDK.GetDevAbility(phone1, "NetServerFunction/NetWifi") > 0
                && isSupportedFirmware(devInfo);
    }

    public boolean isFlipped(String phone1, int fh) {
        String key = phone1 + "_" + fh;
        UartPTZControlCmd cmd = null;
        if (cmdCache != null && cmdCache.containsKey(key)) cmd = cmdCache.get(key);
        return cmd != null && cmd.isModifyCfg() && cmd.isFlipOperation();
    }

    public boolean isMirrored(String phone1, int fh, boolean direct) {
        String key = phone1 + "_" + fh;
        UartPTZControlCmd cmd = null;
        if (cmdCache != null && cmdCache.containsKey(key)) cmd = cmdCache.get(key);

        if (cmd != null) {
            // A cached command's mirror bit counts only when its modify flag is set; otherwise the
            // ability checks decide.
            return cmd.isModifyCfg() ? cmd.isMirrorOperation()
                    : (direct ? supportsMirrorChannel(phone1, fh) : supportsMirrorDevice(phone1));
        } else {
            return direct ? supportsMirrorChannel(phone1, fh) : supportsMirrorDevice(phone1);
        }
    }

    /** The third-from-last version part must have five characters with '0' at index 3. */
    public final boolean isSupportedFirmware(SystemInfoBean devInfo) {
        try {
            String ver = devInfo.getSoftWareVersion();
            String[] parts = ver.split("\\.");
            // E.g. "1.2.ABC0D.4.5" passes, since its third-from-last part has five characters with
            // '0' at index 3; fewer than three parts, or a null version caught as an exception,
            // give false.
            if (parts.length >= 3) {
                String part = parts[parts.length - 3];
                return part.length() == 5 && part.charAt(3) == '0';
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public void setListener(PtzListener listener2) {
        this.listener = listener2;
    }

    public void cacheCmd(String phone1, int fh, UartPTZControlCmd cmd) {
        String key = phone1 + "_" + fh;
        if (cmdCache != null) cmdCache.put(key, cmd);
    }

    public void sendFlipMirror(String phone1, int fh, boolean flip, boolean mirror, boolean direct) {
        String key = phone1 + "_" + fh;
        UartPTZControlCmd cmd = null;
        if (cmdCache != null && cmdCache.containsKey(key)) cmd = cmdCache.get(key);
        if (cmd == null) {
            cmd = new UartPTZControlCmd();
            // The command is cached before any reply and changed in place below, so isFlipped and
            // isMirrored report the requested state at once, and a failed 1040 reply does not undo
            // it.
            cmdCache.put(key, cmd);
        }
        cmd.setFlipOperation(flip);
        cmd.setMirrorOperation(mirror);
        cmd.setModifyCfg(true);
        List<UartPTZControlCmd> list = new ArrayList<>();
        list.add(cmd);
        // The command name goes out without a channel, while the payload names the
        // channel-qualified config when direct is set; seq is a fixed 1 rather than a key hash.
        FunSDK.DevCmdGeneral(sdkId, phone1, 1040, "Uart.PTZControlCmd",
                -1, 60000, HandleConfigData.getSendData(
                        HandleConfigData.getFullName("Uart.PTZControlCmd", direct ? fh : -1),
                        "0x01", list).getBytes(),
                -1, 1);
    }
}
