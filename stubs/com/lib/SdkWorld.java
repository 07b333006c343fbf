// Stand-in for the device SDK (native in the real app): the in-memory state of the cloud account
// server and of the devices the stand-in plays, seeded from sdk-data.json beside this class.
package com.lib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** Accounts, devices (with configs, records, alarms), codes and sessions of the stand-in. */
final class SdkWorld {
    /** Login modes: through the cloud account, a local device list, or the device's own hotspot. */
    static final int MODE_NET = 0, MODE_LOCAL = 1, MODE_AP = 2;
    /** Address of a device on its own hotspot (AP mode). */
    static final String AP_ADDRESS = "192.168.10.1";

    /** user name -> account {user, password, email, phone, devices: [{sn, name, user, password, ...}]} */
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** serial number -> device {sn, name, user, password, ip, port, type, channels, online, lan, configs, records, alarms} */
    final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Config name -> default value every device answers until it is set. */
    JSONObject defaults = new JSONObject();
    /** Device lists of local and AP mode (no account). */
    final JSONArray localDevices = new JSONArray();
    final JSONArray apDevices = new JSONArray();
    /** serial number -> {user, password} the app keeps for logging in to a device. */
    final Map<String, String[]> localPasswords = new HashMap<>();
    /** account (phone, e-mail or user name) -> verification code last issued to it. */
    final Map<String, String> codes = new HashMap<>();
    /** accounts whose code has been checked, so a password reset may follow. */
    final Map<String, Boolean> verified = new HashMap<>();
    /** attribute id -> value set through SetFunStrAttr. */
    final Map<Integer, String> strAttrs = new HashMap<>();
    /** Serial numbers of the devices logged in to (by a request that needed the login). */
    final java.util.Set<String> loggedIn = new java.util.HashSet<>();

    int mode = MODE_NET;
    /** The logged-in account, or null. */
    JSONObject current;
    /** The account a third-party (WeChat) sign-in is bound to, or null. */
    String wxBoundUser;
    int codeSize = 6;
    private final Random random = new Random();

    SdkWorld() {
        load();
    }

    /** Back to the seed data: drops every account, device, login and code changed since. */
    void reset() {
        accounts.clear();
        devices.clear();
        defaults = new JSONObject();
        localDevices.clear();
        apDevices.clear();
        localPasswords.clear();
        codes.clear();
        verified.clear();
        strAttrs.clear();
        loggedIn.clear();
        mode = MODE_NET;
        current = null;
        wxBoundUser = null;
        codeSize = 6;
        load();
    }

    private void load() {
        String text = readData();
        if (text == null) return;
        JSONObject root = JSON.parseObject(text);
        JSONArray acc = root.getJSONArray("accounts");
        if (acc != null) {
            for (int i = 0; i < acc.size(); i++) {
                JSONObject a = acc.getJSONObject(i);
                if (a.getJSONArray("devices") == null) a.put("devices", new JSONArray());
                accounts.put(a.getString("user"), a);
            }
        }
        JSONArray devs = root.getJSONArray("devices");
        if (devs != null) {
            for (int i = 0; i < devs.size(); i++) {
                JSONObject d = devs.getJSONObject(i);
                if (d.getJSONObject("configs") == null) d.put("configs", new JSONObject());
                devices.put(d.getString("sn"), d);
            }
        }
        if (root.getJSONObject("defaults") != null) defaults = root.getJSONObject("defaults");
        for (JSONObject d : devices.values()) {
            JSONObject cfg = d.getJSONObject("configs");
            for (String name : cfg.keySet()) cfg.put(name, overDefault(cfg.get(name), defaults.get(name)));
        }
    }

    /** A device's seed config object names only what differs from the default: the rest is the default's. */
    private static Object overDefault(Object own, Object def) {
        if (!(own instanceof JSONObject) || !(def instanceof JSONObject)) return own;
        JSONObject merged = (JSONObject) JSON.parse(JSON.toJSONString(def));
        for (Map.Entry<String, Object> e : ((JSONObject) own).entrySet()) {
            merged.put(e.getKey(), overDefault(e.getValue(), merged.get(e.getKey())));
        }
        return merged;
    }

    /** sdk-data.json from the class path (the pom copies it beside this class). */
    private static String readData() {
        try (InputStream in = FunSDK.class.getResourceAsStream("sdk-data.json")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The device list of the current mode: the account's, the local one or the AP one. */
    JSONArray deviceList() {
        if (mode == MODE_LOCAL) return localDevices;
        if (mode == MODE_AP) return apDevices;
        return current == null ? new JSONArray() : current.getJSONArray("devices");
    }

    /** The entry for sn in the current device list, or null. */
    JSONObject listEntry(String sn) {
        JSONArray list = deviceList();
        for (int i = 0; i < list.size(); i++) {
            // Serial numbers match in any case (the app keeps them in lower case).
            if (list.getJSONObject(i).getString("sn").equalsIgnoreCase(sn)) return list.getJSONObject(i);
        }
        return null;
    }

    /** The device with serial number, name, or "ip:port" id, or null. */
    JSONObject device(String id) {
        if (id == null) return null;
        JSONObject d = devices.get(id);
        if (d != null) return d;
        for (JSONObject o : devices.values()) {
            if (id.equalsIgnoreCase(o.getString("sn"))) return o;
            // The fixed address of a device's own hotspot: the device waiting for Wi-Fi setup.
            if (id.startsWith(AP_ADDRESS) && o.getBooleanValue("wifiConfig")) return o;
            if (id.equals(o.getString("ip") + ":" + o.getIntValue("port")) || id.equals(o.getString("ip"))) return o;
        }
        return null;
    }

    /** A device that is not known yet is created on first use (e.g. one added by serial number). */
    JSONObject deviceOrNew(String sn) {
        JSONObject d = device(sn);
        if (d == null) {
            d = new JSONObject();
            d.put("sn", sn);
            d.put("name", sn);
            d.put("user", "admin");
            d.put("password", "");
            d.put("channels", 1);
            d.put("online", false);
            d.put("configs", new JSONObject());
            devices.put(sn, d);
        }
        return d;
    }

    /**
     * The value of config name on the device: set value, else the default, else null. A config
     * kept by channel is an array of one element per channel: "Name.[n]" is its element n (the
     * first one stands for channels the array does not reach).
     */
    Object config(JSONObject dev, String name) {
        JSONObject cfg = dev.getJSONObject("configs");
        if (cfg.containsKey(name)) return cfg.get(name);
        Object whole = wholeConfig(dev, baseName(name));
        int at = name.indexOf('@');
        if (at > 0 && whole instanceof JSONArray) return fieldByChannel((JSONArray) whole, name.substring(at + 1));
        int ch = channelOf(name);
        if (ch < 0 || !(whole instanceof JSONArray) || ((JSONArray) whole).isEmpty()) return whole;
        JSONArray all = (JSONArray) whole;
        return all.get(ch < all.size() ? ch : 0);
    }

    /** "Name@Field" of a config kept by channel: Field of each channel's element, 1 set or 0. */
    private static JSONArray fieldByChannel(JSONArray all, String field) {
        JSONArray flags = new JSONArray();
        for (Object e : all) {
            Object f = e instanceof JSONObject ? ((JSONObject) e).get(field) : null;
            flags.add(Boolean.TRUE.equals(f) || (f instanceof Number && ((Number) f).intValue() != 0) ? 1 : 0);
        }
        return flags;
    }

    /**
     * ChannelSystemFunction asked whole, as a device sends it: each ability the channels' entries
     * name, with its flags by channel (1 set, 0 not), e.g. {"SupportIPCTalk": [1, 0, 1, 1]}.
     */
    JSONObject channelAbilities(JSONObject dev) {
        JSONObject byName = new JSONObject(true);
        Object whole = wholeConfig(dev, "ChannelSystemFunction");
        if (!(whole instanceof JSONArray)) return byName;
        for (Object e : (JSONArray) whole) {
            if (!(e instanceof JSONObject)) continue;
            for (String ability : ((JSONObject) e).keySet()) byName.put(ability, fieldByChannel((JSONArray) whole, ability));
        }
        return byName;
    }

    /** The whole config base (all channels): set value, else a copy of the default. */
    private Object wholeConfig(JSONObject dev, String base) {
        JSONObject cfg = dev.getJSONObject("configs");
        if (cfg.containsKey(base)) return cfg.get(base);
        Object def = defaults.get(base);
        if ("SystemInfo".equals(base) && def instanceof JSONObject) {
            JSONObject info = (JSONObject) ((JSONObject) def).clone();
            info.put("SerialNo", dev.getString("sn"));
            return info;
        }
        return def == null ? null : JSON.parse(JSON.toJSONString(def));
    }

    /**
     * Sets config name to value: "Name.[n]" (or channel n >= 0 for a config kept by channel)
     * replaces element n of its array; on a device of many channels, channel n of a config held
     * as one object gets its own copy ("Name.[n]", see config); else the whole config is replaced.
     */
    void setConfig(JSONObject dev, String name, int channel, Object value) {
        JSONObject cfg = dev.getJSONObject("configs");
        String base = baseName(name);
        if (!name.equals(base)) cfg.remove(name);
        Object whole = wholeConfig(dev, base);
        // An array sent for channel n without ".[n]" in its name is the whole config.
        int ch = channelOf(name) >= 0 ? channelOf(name) : value instanceof JSONArray ? -1 : channel;
        if (ch >= 0 && whole instanceof JSONArray && !((JSONArray) whole).isEmpty()) {
            JSONArray all = (JSONArray) whole;
            while (all.size() <= ch) all.add(JSON.parse(JSON.toJSONString(all.get(0))));
            all.set(ch, value);
            cfg.put(base, all);
        } else if (ch >= 0 && whole instanceof JSONObject && dev.getIntValue("channels") > 1) {
            cfg.put(base + ".[" + ch + "]", value);
        } else {
            cfg.put(base, value);
        }
    }

    /** n of "Name.[n]", else -1. */
    static int channelOf(String name) {
        int idx = name.indexOf(".[");
        int end = name.indexOf(']', idx + 2);
        if (idx < 0 || end < 0) return -1;
        try {
            return Integer.parseInt(name.substring(idx + 2, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "Detect.MotionDetect.[0]" -> "Detect.MotionDetect"; "ChannelSystemFunction@X" -> "ChannelSystemFunction". */
    static String baseName(String name) {
        String n = name;
        int at = n.indexOf('@');
        if (at > 0) n = n.substring(0, at);
        int idx = n.indexOf(".[");
        return idx > 0 ? n.substring(0, idx) : n;
    }

    /** The user name and password the app uses for id: set locally, else from the device list. */
    String[] loginOf(String id) {
        String[] p = localPasswords.get(id);
        if (p != null) return p;
        JSONObject e = listEntry(id);
        return e == null ? null : new String[]{e.getString("user"), e.getString("password")};
    }

    /** 0 if the app's login for the device id (serial or address) matches the device, else the SDK's error code. */
    int checkLogin(String id) {
        JSONObject d = device(id);
        if (d == null || !d.getBooleanValue("online")) return FunSDK.ERR_DEV_OFFLINE;
        String[] login = loginOf(id);
        if (login == null) login = loginOf(d.getString("sn"));
        if (login == null) login = new String[]{"admin", ""};
        if (!d.getString("user").equals(login[0])) return FunSDK.ERR_DEV_USER;
        if (!passwordMatches(d, login[1])) return FunSDK.ERR_DEV_PASSWORD;
        loggedIn.add(d.getString("sn"));
        return 0;
    }

    /** Whether password is the device's (kept plain, or only as DevMD5Encrypt after a ModifyPassword). */
    static boolean passwordMatches(JSONObject dev, String password) {
        return FunSDK.DevMD5Encrypt(password == null ? "" : password).equals(passwordMd5(dev));
    }

    static String passwordMd5(JSONObject dev) {
        String md5 = dev.getString("passwordMd5");
        return md5 != null ? md5 : FunSDK.DevMD5Encrypt(dev.getString("password"));
    }

    /** Sets the device's password in plain text. */
    static void setPassword(JSONObject dev, String password) {
        dev.put("password", password == null ? "" : password);
        dev.remove("passwordMd5");
    }

    /** A new verification code for target, of the size set by SysInitVerificationCodeSize. */
    String issueCode(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeSize; i++) sb.append(random.nextInt(10));
        codes.put(target, sb.toString());
        android.util.Log.i("FunSDK", "verification code for " + target + ": " + sb);
        return sb.toString();
    }

    boolean checkCode(String target, String code) {
        String c = codes.get(target);
        return c != null && c.equals(code);
    }

    /** The account with this user name, e-mail or phone, or null. */
    JSONObject findAccount(String key) {
        if (key == null || key.isEmpty()) return null;
        JSONObject a = accounts.get(key);
        if (a != null) return a;
        for (JSONObject o : accounts.values()) {
            if (key.equalsIgnoreCase(o.getString("email")) || key.equals(o.getString("phone"))) return o;
        }
        return null;
    }
}
