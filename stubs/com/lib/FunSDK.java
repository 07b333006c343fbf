// Stand-in for the device SDK (native in the real app): FunSDK, the entry point the app calls.
// Plain Java playing the devices and the cloud account server: every request is answered later,
// on the main looper, through the IFunSDKResult registered by RegUser / GetId, as a Message whose
// what is the reply id the callers switch on, arg1 the result (>= 0 success, negative error) and
// a MsgContent (seq handed back, str, pData JSON or struct bytes, arg3). State lives in SdkWorld.
package com.lib;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import config.ByteConverter;

public class FunSDK {
    // Error codes the stand-in answers with (the callers test some of them by value).
    public static final int ERR_DEV_OFFLINE = -10005;
    public static final int ERR_DEV_PASSWORD = -11301;
    public static final int ERR_DEV_USER = -11302;
    public static final int ERR_NOT_FOUND = -11307;
    public static final int ERR_TIMEOUT = -10100;
    public static final int ERR_NOT_SUPPORTED = -11406;
    public static final int ERR_USER_EXISTS = -213706;
    public static final int ERR_USER_NOT_EXIST = -213100;
    public static final int ERR_USER_PASSWORD = -213101;
    public static final int ERR_NOT_LOGGED_IN = -213102;
    public static final int ERR_CODE = -214400;
    public static final int ERR_DEV_EXISTS = -604101;
    public static final int ERR_WX_NOT_BOUND = -604034;
    public static final int ERR_CANCEL_NEEDS_CODE = -604302;

    static final SdkWorld world = new SdkWorld();
    private static final Map<Integer, IFunSDKResult> users = new HashMap<>();
    /** play / download / transfer handle -> the user handle it answers to. */
    private static final Map<Integer, Integer> objects = new HashMap<>();
    /** play handle -> record file being written, while recording. */
    private static final Map<Integer, String> recording = new HashMap<>();
    /** play handle -> when its recording started (SystemClock ms); record file -> its length in seconds. */
    private static final Map<Integer, Long> recordStarts = new HashMap<>();
    private static final Map<String, Integer> recordLengths = new HashMap<>();
    private static int nextId = 1;
    private static Runnable pendingQuickConfig;
    private static Handler quickConfigHandler;
    private static Application application;

    /** Reloads the stand-in's seed data and forgets its users, so each run starts alike. */
    public static synchronized void ResetStandIn() {
        world.reset();
        users.clear();
        objects.clear();
        recording.clear();
        recordStarts.clear();
        recordLengths.clear();
        pendingQuickConfig = null;
        LogInit(0, "", 0, null, 0);
    }

    // ---------------------------------------------------------------- reply mechanism

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Answers user later on the main looper; dropped if user has unregistered by then. */
    static void reply(int user, int what, int arg1, int arg2, String str, byte[] data, int seq, int arg3, int sender, long delayMs) {
        Runnable r = () -> {
            IFunSDKResult target;
            synchronized (FunSDK.class) {
                target = users.get(user);
            }
            if (target == null) return;
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            MsgContent ex = new MsgContent();
            ex.sender = sender;
            ex.seq = seq;
            ex.str = str;
            ex.pData = data;
            ex.arg3 = arg3;
            msg.obj = ex;
            target.OnFunSDKResult(msg, ex);
        };
        if (delayMs > 0) handler().postDelayed(r, delayMs); else handler().post(r);
    }

    static void reply(int user, int what, int arg1, String str, byte[] data, int seq) {
        reply(user, what, arg1, 0, str, data, seq, 0, user, 0);
    }

    static void reply(int user, int what, int arg1, String str, int seq) {
        reply(user, what, arg1, 0, str, null, seq, 0, user, 0);
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** {"Name": name, "Ret": 100, "SessionID": "0x00000001", name: value} as the devices answer. */
    static String answer(String name, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        o.put("Ret", 100);
        o.put("SessionID", "0x00000001");
        if (value != null) o.put(name, value);
        return o.toJSONString();
    }

    public static synchronized int RegUser(IFunSDKResult result) {
        int id = nextId++;
        users.put(id, result);
        return id;
    }

    /** id if it is registered to result, else a new registration for result. */
    public static synchronized int GetId(int id, IFunSDKResult result) {
        if (users.get(id) == result && result != null) return id;
        return RegUser(result);
    }

    public static synchronized void UnRegUser(int id) {
        users.remove(id);
    }

    private static synchronized int newObject(int user) {
        int id = nextId++;
        objects.put(id, user);
        return id;
    }

    private static synchronized int ownerOf(int object) {
        Integer u = objects.get(object);
        return u == null ? -1 : u;
    }

    // ---------------------------------------------------------------- start-up and attributes

    public static int Init(int type, byte[] param) {
        HttpServices.start();
        return 0;
    }

    public static int MyInitNetSDK() {
        return 0;
    }

    /** Ends the session: logs out of the account. */
    public static int MyUnInitNetSDK() {
        world.current = null;
        return 0;
    }

    public static void SetApplication(Application app) {
        application = app;
    }

    /** The Wi-Fi network the phone has joined, without quotes, or "". */
    static String joinedSsid() {
        if (application == null) return "";
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) application.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static void SetFunStrAttr(int attr, String value) {
        world.strAttrs.put(attr, value);
    }

    /** Attribute 12 is the logged-in user name; others are what was set. */
    public static String GetFunStrAttr(int attr) {
        if (attr == 12) return world.current == null ? "" : world.current.getString("user");
        String v = world.strAttrs.get(attr);
        return v == null ? "" : v;
    }

    /** Int attributes tune the native network layer, which the stand-in does not have. */
    public static void SetFunIntAttr(int attr, int value) {
    }

    public static int SetIntAttr(int handle, int attr, int value) {
        return 0;
    }

    public static void SysInitVerificationCodeSize(String size) {
        world.codeSize = Structs.toInt(size) > 0 ? Structs.toInt(size) : 6;
    }

    /** Where LogInit sends the lines: level 1 to user as message 1, level 2 into file (level 4, a log server, is not played). */
    private static int logUser;
    private static String logFile;
    private static int logLevel;

    public static synchronized int LogInit(int user, String server, int port, String file, int level) {
        logUser = user;
        logFile = file;
        logLevel = level;
        return 0;
    }

    public static void Log(String text) {
        android.util.Log.i("FunSDK", text);
        int user;
        String file;
        synchronized (FunSDK.class) {
            user = (logLevel & 1) != 0 ? logUser : 0;
            file = (logLevel & 2) != 0 ? logFile : null;
        }
        if (user != 0) reply(user, 1, 0, text, 0);
        if (file != null) appendLogLine(file, text);
    }

    private static synchronized void appendLogLine(String file, String text) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(utf8(text + "\n"));
        } catch (java.io.IOException e) {
            android.util.Log.w("FunSDK", "log file " + file + ": " + e);
        }
    }

    public static int XMCloundPlatformInit(String uuid, String key, String secret, int moveCard) {
        return 0;
    }

    /** The stand-in answers every server itself; addresses are not needed. */
    public static int SysSetServerIPPort(String name, String ip, int port) {
        return 0;
    }

    public static int SetP2PDataEncryptEnable(int enable) {
        return 0;
    }

    /** The video play statistics the app uploads (none are kept by the stand-in). */
    public static String GetVideoPlayStatistics() {
        return "";
    }

    public static void DelVideoPlayStatistics() {
    }

    /** Texts come from the app's own resources in this build: the key is the text. */
    public static String TS(String key) {
        return key;
    }

    public static int InitLanguage(AssetManager assets, String file) {
        return 0;
    }

    // ---------------------------------------------------------------- time helpers

    /** {year, month, day, hour, minute, second} -> seconds since 1970 (local time). */
    public static int ToTimeType(int[] t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t[0], t[1] - 1, t[2], t.length > 3 ? t[3] : 0, t.length > 4 ? t[4] : 0, t.length > 5 ? t[5] : 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** Seconds since 1970 -> {year, month, day, hour, minute, second} written into out. */
    public static int ToTime(int time, int[] out) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        System.arraycopy(v, 0, out, 0, Math.min(v.length, out.length));
        return 0;
    }

    // ---------------------------------------------------------------- account server

    public static int SysInitNet(String server, int port) {
        world.mode = SdkWorld.MODE_NET;
        return 0;
    }

    public static int SysInitLocal(String dbPath) {
        world.mode = SdkWorld.MODE_LOCAL;
        world.current = null;
        return 0;
    }

    public static int SysInitAsAPModle(String dbPath) {
        world.mode = SdkWorld.MODE_AP;
        world.current = null;
        return 0;
    }

    /** Logs in (cloud mode) and answers 5000 with the device list as SDBDeviceInfo structs. */
    public static int SysGetDevList(int user, String name, String password, int seq) {
        if (world.mode == SdkWorld.MODE_NET) {
            JSONObject a = world.accounts.get(name);
            if (a == null) {
                reply(user, 5000, ERR_USER_NOT_EXIST, name, seq);
                return 0;
            }
            if (!a.getString("password").equals(password)) {
                reply(user, 5000, ERR_USER_PASSWORD, name, seq);
                return 0;
            }
            world.current = a;
        }
        replyDevList(user, seq, null);
        return 0;
    }

    private static void replyDevList(int user, int seq, String cookies) {
        JSONArray list = world.deviceList();
        Object[] structs = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) structs[i] = toDeviceInfo(list.getJSONObject(i));
        int userId = world.current == null ? 0 : Math.abs(world.current.getString("user").hashCode() % 100000);
        reply(user, 5000, userId, 0, cookies, Structs.toBytes(structs), seq, list.size(), user, 0);
    }

    /** Third-party (WeChat) sign-in: works once SysBindingAccount has bound an account; the cookies carry its name (uaes) and password (paes). */
    public static int SysGetDevListEx(int user, String code, String type, int timeout, int seq) {
        world.mode = SdkWorld.MODE_NET;
        JSONObject a = world.wxBoundUser == null ? null : world.accounts.get(world.wxBoundUser);
        if (a == null) {
            reply(user, 5000, ERR_WX_NOT_BOUND, code, seq);
            return 0;
        }
        world.current = a;
        String name = a.getString("user");
        replyDevList(user, seq, "name=" + name + ";uaes=" + name + ";paes=" + a.getString("password") + ";sysUserName=" + name);
        return 0;
    }

    /** Binds the third-party sign-in to an account ("" / "" skips: the sign-in keeps an account of its own). */
    public static int SysBindingAccount(int user, String name, String password, int seq) {
        if (name == null || name.isEmpty()) {
            if (world.wxBoundUser == null) world.wxBoundUser = newThirdPartyAccount();
            reply(user, 8504, 0, "", seq);
            return 0;
        }
        JSONObject a = world.accounts.get(name);
        int r = a == null ? ERR_USER_NOT_EXIST : !a.getString("password").equals(password) ? ERR_USER_PASSWORD : 0;
        if (r == 0) world.wxBoundUser = name;
        reply(user, 8504, r, name, seq);
        return 0;
    }

    /** The account the server makes for a third-party sign-in that is bound to none: a password of its own, no devices. */
    private static String newThirdPartyAccount() {
        JSONObject a = new JSONObject();
        a.put("user", "wx_user");
        a.put("password", java.util.UUID.randomUUID().toString().substring(0, 8));
        a.put("email", "");
        a.put("phone", "");
        a.put("devices", new JSONArray());
        world.accounts.put("wx_user", a);
        return "wx_user";
    }

    public static int SysCheckUserRegiste(int user, String name, int seq) {
        reply(user, 5046, world.accounts.containsKey(name) ? ERR_USER_EXISTS : 0, name, seq);
        return 0;
    }

    /** Code for registering with a phone number (5010). */
    public static int SysSendPhoneMsg(int user, String name, String phone, int seq) {
        return sendCode(user, 5010, phone, seq, false);
    }

    /** Code for registering with an e-mail address (5041). */
    public static int SysSendEmailCode(int user, String email, int seq) {
        return sendCode(user, 5041, email, seq, false);
    }

    /** Issues a code; forAccount: the target must belong to an account (answers its user name). */
    private static int sendCode(int user, int what, String target, int seq, boolean forAccount) {
        if (target == null || target.isEmpty()) {
            reply(user, what, ERR_CODE, target, seq);
            return 0;
        }
        JSONObject a = world.findAccount(target);
        if (forAccount && a == null) {
            reply(user, what, ERR_USER_NOT_EXIST, target, seq);
            return 0;
        }
        world.issueCode(target);
        reply(user, what, 0, forAccount ? a.getString("user") : target, seq);
        return 0;
    }

    /** Registers; with a code the phone number is checked and kept (5011). */
    public static int SysRegUserToXM(int user, String name, String password, String code, String phone, int seq) {
        return register(user, 5011, name, password, code, phone, "phone", seq);
    }

    public static int SysRegisteByEmail(int user, String name, String password, String email, String code, int seq) {
        return register(user, 5042, name, password, code, email, "email", seq);
    }

    private static int register(int user, int what, String name, String password, String code, String contact, String key, int seq) {
        if (name == null || name.isEmpty() || world.accounts.containsKey(name)) {
            reply(user, what, ERR_USER_EXISTS, name, seq);
            return 0;
        }
        boolean withContact = code != null && !code.isEmpty();
        if (withContact && !world.checkCode(contact, code)) {
            reply(user, what, ERR_CODE, name, seq);
            return 0;
        }
        JSONObject a = new JSONObject();
        a.put("user", name);
        a.put("password", password);
        a.put("email", "email".equals(key) && withContact ? contact : "");
        a.put("phone", "phone".equals(key) && withContact ? contact : "");
        a.put("devices", new JSONArray());
        world.accounts.put(name, a);
        world.codes.remove(contact);
        reply(user, what, 0, name, seq);
        return 0;
    }

    /** Changes the password of an account (login flow, 5003). */
    public static int SysPswChange(int user, String name, String oldPassword, String newPassword, int seq) {
        reply(user, 5003, changePassword(name, oldPassword, newPassword), name, seq);
        return 0;
    }

    public static int SysEditPwdXM(int user, String name, String oldPassword, String newPassword, int seq) {
        reply(user, 5013, changePassword(name, oldPassword, newPassword), name, seq);
        return 0;
    }

    private static int changePassword(String name, String oldPassword, String newPassword) {
        JSONObject a = world.accounts.get(name);
        if (a == null) return ERR_USER_NOT_EXIST;
        if (!a.getString("password").equals(oldPassword)) return ERR_USER_PASSWORD;
        a.put("password", newPassword);
        return 0;
    }

    /** Password reset, step 1: a code to the account's phone (5014) or e-mail (5043). */
    public static int SysForgetPwdXM(int user, String phone, int seq) {
        return sendCode(user, 5014, phone, seq, true);
    }

    public static int SysSendCodeForEmail(int user, String email, int seq) {
        return sendCode(user, 5043, email, seq, true);
    }

    /** Step 2: the code is checked; str is {"data":{"data": user name}} (5015 / 5044). */
    public static int CheckResetCodeXM(int user, String phone, String code, int seq) {
        return checkResetCode(user, 5015, phone, code, seq);
    }

    public static int SysCheckCodeForEmail(int user, String email, String code, int seq) {
        return checkResetCode(user, 5044, email, code, seq);
    }

    private static int checkResetCode(int user, int what, String target, String code, int seq) {
        JSONObject a = world.findAccount(target);
        if (a == null || !world.checkCode(target, code)) {
            reply(user, what, a == null ? ERR_USER_NOT_EXIST : ERR_CODE, target, seq);
            return 0;
        }
        world.verified.put(target, true);
        JSONObject inner = new JSONObject();
        inner.put("data", a.getString("user"));
        JSONObject outer = new JSONObject();
        outer.put("code", 2000);
        outer.put("data", inner);
        reply(user, what, 0, outer.toJSONString(), seq);
        return 0;
    }

    /** Step 3: the new password, once the code was checked (5016 / 5045). */
    public static int ResetPwdXM(int user, String phone, String password, int seq) {
        return resetPassword(user, 5016, phone, password, seq);
    }

    public static int SysChangePwdByEmail(int user, String email, String password, int seq) {
        return resetPassword(user, 5045, email, password, seq);
    }

    private static int resetPassword(int user, int what, String target, String password, int seq) {
        JSONObject a = world.findAccount(target);
        if (a == null || world.verified.remove(target) == null) {
            reply(user, what, a == null ? ERR_USER_NOT_EXIST : ERR_CODE, target, seq);
            return 0;
        }
        a.put("password", password);
        world.codes.remove(target);
        reply(user, what, 0, a.getString("user"), seq);
        return 0;
    }

    /** The account's details as the server's JSON: {"code":2000,"data":{"username","mail","phone"}} (5049). */
    public static int SysGetUerInfo(int user, String name, String password, int seq) {
        JSONObject a = name == null || name.isEmpty() ? world.current : world.accounts.get(name);
        if (a == null || (name != null && !name.isEmpty() && !a.getString("password").equals(password))) {
            reply(user, 5049, a == null ? ERR_NOT_LOGGED_IN : ERR_USER_PASSWORD, "", seq);
            return 0;
        }
        JSONObject data = new JSONObject();
        data.put("username", a.getString("user"));
        data.put("mail", a.getString("email"));
        data.put("phone", a.getString("phone"));
        JSONObject o = new JSONObject();
        o.put("code", 2000);
        o.put("data", data);
        reply(user, 5049, 0, o.toJSONString(), seq);
        return 0;
    }

    /** Binding a phone number / e-mail to the account: code (5050 / 5054), then bind (5051 / 5055). */
    public static int SysSendBindingPhoneCode(int user, String phone, String name, String password, int seq) {
        return sendBindCode(user, 5050, phone, name, password, seq);
    }

    public static int SysSendBindingEmailCode(int user, String email, String name, String password, int seq) {
        return sendBindCode(user, 5054, email, name, password, seq);
    }

    private static int sendBindCode(int user, int what, String target, String name, String password, int seq) {
        JSONObject a = world.accounts.get(name);
        if (a == null || !a.getString("password").equals(password)) {
            reply(user, what, a == null ? ERR_USER_NOT_EXIST : ERR_USER_PASSWORD, target, seq);
            return 0;
        }
        return sendCode(user, what, target, seq, false);
    }

    public static int SysBindingPhone(int user, String name, String password, String phone, String code, int seq) {
        return bind(user, 5051, name, password, "phone", phone, code, seq);
    }

    public static int SysBindingEmail(int user, String name, String password, String email, String code, int seq) {
        return bind(user, 5055, name, password, "email", email, code, seq);
    }

    private static int bind(int user, int what, String name, String password, String key, String target, String code, int seq) {
        JSONObject a = world.accounts.get(name);
        int r = a == null ? ERR_USER_NOT_EXIST : !a.getString("password").equals(password) ? ERR_USER_PASSWORD
                : !world.checkCode(target, code) ? ERR_CODE : 0;
        if (r == 0) {
            a.put(key, target);
            world.codes.remove(target);
        }
        reply(user, what, r, target, seq);
        return 0;
    }

    /**
     * Cancels the logged-in account (5075). An account with an e-mail or phone first needs a code:
     * without one the answer is -604302 with the address in str, and a code is sent there.
     */
    public static int SysCancellationAccount(int user, String code, int seq) {
        JSONObject a = world.current;
        if (a == null) {
            reply(user, 5075, ERR_NOT_LOGGED_IN, "", seq);
            return 0;
        }
        String contact = !a.getString("email").isEmpty() ? a.getString("email") : a.getString("phone");
        if (!contact.isEmpty()) {
            if (code == null || code.isEmpty()) {
                world.issueCode(contact);
                reply(user, 5075, ERR_CANCEL_NEEDS_CODE, contact, seq);
                return 0;
            }
            if (!world.checkCode(contact, code)) {
                reply(user, 5075, ERR_CODE, contact, seq);
                return 0;
            }
        }
        world.accounts.remove(a.getString("user"));
        world.current = null;
        reply(user, 5075, 0, contact, seq);
        return 0;
    }

    // ---------------------------------------------------------------- the account's device list

    /** An SDBDeviceInfo for a device-list entry {sn, name, user, password, ip, port, type}. */
    static SDBDeviceInfo toDeviceInfo(JSONObject e) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        Structs.set(info, "Devmac", e.getString("sn"));
        Structs.set(info, "Devname", e.getString("name"));
        Structs.set(info, "loginName", e.getString("user"));
        Structs.set(info, "loginPsw", e.getString("password"));
        Structs.set(info, "Devip", e.getString("ip"));
        Structs.set(info, "nDMZTcpPort", e.containsKey("port") ? e.getIntValue("port") : 34567);
        Structs.set(info, "nType", e.getIntValue("type"));
        Structs.set(info, "sSn", e.getString("sn"));
        return info;
    }

    /** The device-list entry that a SDBDeviceInfo (as bytes) describes. */
    static JSONObject fromDeviceInfo(byte[] bytes) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        if (bytes != null) ByteConverter.fromBytes(info, bytes);
        JSONObject e = new JSONObject(true);
        e.put("sn", Structs.str(info, "Devmac"));
        e.put("name", Structs.str(info, "Devname"));
        e.put("user", Structs.str(info, "loginName"));
        e.put("password", Structs.str(info, "loginPsw"));
        e.put("ip", Structs.str(info, "Devip"));
        e.put("port", Structs.num(info, "nDMZTcpPort", 34567));
        e.put("type", Structs.num(info, "nType", 0));
        return e;
    }

    /** Adds a device to the current list (5004); the app's login for it is kept. */
    public static int SysAddDevice(int user, byte[] devInfo, String a, String b, int seq) {
        JSONObject e = fromDeviceInfo(devInfo);
        String sn = e.getString("sn");
        if (world.mode == SdkWorld.MODE_NET && world.current == null) {
            reply(user, 5004, ERR_NOT_LOGGED_IN, sn, seq);
            return 0;
        }
        if (sn.isEmpty() || world.listEntry(sn) != null) {
            reply(user, 5004, sn.isEmpty() ? ERR_NOT_FOUND : ERR_DEV_EXISTS, sn, seq);
            return 0;
        }
        if (e.getString("name").isEmpty()) e.put("name", sn);
        world.deviceList().add(e);
        world.deviceOrNew(sn);
        world.localPasswords.put(sn, new String[]{e.getString("user"), e.getString("password")});
        reply(user, 5004, 0, sn, seq);
        return 0;
    }

    /** Changes a device's name / login in the current list (5005). */
    public static int SysChangeDevInfo(int user, byte[] devInfo, String a, String b, int seq) {
        JSONObject e = fromDeviceInfo(devInfo);
        String sn = e.getString("sn");
        JSONObject old = world.listEntry(sn);
        if (old == null) {
            if (world.mode == SdkWorld.MODE_AP && !sn.isEmpty()) {
                world.deviceList().add(e);
            } else {
                reply(user, 5005, ERR_NOT_FOUND, sn, seq);
                return 0;
            }
        } else {
            old.putAll(e);
        }
        world.localPasswords.put(sn, new String[]{e.getString("user"), e.getString("password")});
        reply(user, 5005, 0, sn, seq);
        return 0;
    }

    /** Deletes a device from the current list (5006). */
    public static int SysDeleteDev(int user, String sn, String a, String b, int seq) {
        JSONObject e = world.listEntry(sn);
        if (e != null) world.deviceList().remove(e);
        reply(user, 5006, e == null ? ERR_NOT_FOUND : 0, sn, seq);
        return 0;
    }

    /** Online state of each id in "id1;id2;" (5009, one answer per device, arg1 1 online, 0 offline). */
    public static int SysGetDevState(int user, String ids, int seq) {
        for (String id : ids.split(";")) {
            if (id.isEmpty()) continue;
            JSONObject d = world.device(id);
            reply(user, 5009, d != null && d.getBooleanValue("online") ? 1 : 0, id, seq);
        }
        return 0;
    }

    /** The server's ability set for a device: str is the JSON, pData the device id (5073). */
    public static int SysGetDevAbilitySetFromServer(int user, String request, int seq) {
        String sn = parse(request).getString("sn");
        JSONObject o = new JSONObject();
        o.put("dev.pass.security", 0);
        reply(user, 5073, 0, 0, o.toJSONString(), utf8(sn == null ? "" : sn), seq, 0, user, 0);
        return 0;
    }

    /** Alarm push through WeChat for a device: open 5064, close 5065, state 5066 (arg1 0 on, -604600 off). */
    public static int SysOpenWXAlarmListen(int user, String sn, int seq) {
        world.deviceOrNew(sn).put("wxAlarm", true);
        reply(user, 5064, 0, sn, seq);
        return 0;
    }

    public static int SysCloseWXAlarmListen(int user, String sn, int seq) {
        world.deviceOrNew(sn).put("wxAlarm", false);
        reply(user, 5065, 0, sn, seq);
        return 0;
    }

    public static int SysWXAlarmStateCheck(int user, String sn, int seq) {
        reply(user, 5066, world.deviceOrNew(sn).getBooleanValue("wxAlarm") ? 0 : -604600, sn, seq);
        return 0;
    }

    // ---------------------------------------------------------------- device login and state

    public static void DevSetLocalPwd(String sn, String user, String password) {
        world.localPasswords.put(sn, new String[]{user == null ? "" : user, password == null ? "" : password});
    }

    /** The login the SDK keeps for a device: set locally, else the one of the account's device list. */
    public static String DevGetLocalPwd(String sn) {
        String[] p = world.loginOf(sn);
        return p == null ? "" : p[1];
    }

    public static String DevGetLocalUserName(String sn) {
        String[] p = world.loginOf(sn);
        return p == null ? "admin" : p[0];
    }

    public static int DevLogout(int user, String sn, int seq) {
        JSONObject d = world.device(sn);
        if (d != null) world.loggedIn.remove(d.getString("sn"));
        return 0;
    }

    /** Number of channels of a device once logged in to, else 0. */
    public static int GetDevChannelCount(String sn) {
        JSONObject d = world.device(sn);
        return d == null || !world.loggedIn.contains(d.getString("sn")) ? 0 : Math.max(1, d.getIntValue("channels"));
    }

    /** 1 if the device's SystemFunction has "Group/Name" set, 0 if not, -1 for an unknown device. */
    public static int GetDevAbility(String sn, String path) {
        JSONObject d = world.device(sn);
        if (d == null) return -1;
        Object f = world.config(d, "SystemFunction");
        String[] parts = path.split("/");
        for (String p : parts) {
            if (!(f instanceof JSONObject)) return 0;
            f = ((JSONObject) f).get(p);
        }
        return f instanceof Boolean ? ((Boolean) f ? 1 : 0) : f instanceof Number ? ((Number) f).intValue() : 0;
    }

    /** The channel on which a recorder sends its channels mixed into one stream (seed key "mixedChannel"), else -1. */
    public static int GetDSSMixedChannel(String sn, int seq) {
        JSONObject d = world.device(sn);
        return d == null || !d.containsKey("mixedChannel") ? -1 : d.getIntValue("mixedChannel");
    }

    /** 1 if the device answered the last LAN search, else 0. */
    public static int DevIsSearched(String sn, byte[] netConfig) {
        JSONObject d = world.device(sn);
        return d != null && d.getBooleanValue("lan") && d.getBooleanValue("online") ? 1 : 0;
    }

    /** Connection type (5151): 2 (IP) on the LAN, else 0 (P2P). */
    public static int DevGetConnectType(int user, String sn, int seq) {
        JSONObject d = world.device(sn);
        if (d == null || !d.getBooleanValue("online")) {
            reply(user, 5151, ERR_DEV_OFFLINE, sn, seq);
        } else {
            reply(user, 5151, d.getBooleanValue("lan") ? 2 : 0, sn, seq);
        }
        return 0;
    }

    /** Channel names (5100): arg1 and arg3 the channel count, pData an SDK_ChannelNameConfigAll. */
    public static int DevGetChnName(int user, String sn, String name, String password, int seq) {
        int r = world.checkLogin(sn);
        if (r < 0) {
            reply(user, 5100, r, sn, seq);
            return 0;
        }
        JSONObject d = world.device(sn);
        int n = Math.max(1, d.getIntValue("channels"));
        SDK_ChannelNameConfigAll all = new SDK_ChannelNameConfigAll();
        Structs.set(all, "nChnCount", n);
        Object names = Structs.raw(all, "channelTitle");
        if (names instanceof byte[][]) {
            byte[][] titles = (byte[][]) names;
            for (int i = 0; i < n && i < titles.length; i++) ByteConverter.copyString(titles[i], "CAM" + (i + 1));
        }
        reply(user, 5100, n, 0, sn, ByteConverter.toBytes(all), seq, n, user, 0);
        return 0;
    }

    /** LAN search (5126): arg2 the count, pData SDK_CONFIG_NET_COMMON_V2 structs. */
    public static int DevSearchDevice(int user, int timeout, int seq) {
        List<Object> found = new ArrayList<>();
        // Through a device's own hotspot (AP mode) only that device answers: the one whose hotspot
        // the phone has joined, else the one waiting for Wi-Fi setup.
        String ssid = world.mode == SdkWorld.MODE_AP ? joinedSsid() : "";
        boolean onNamedHotspot = false;
        for (JSONObject d : world.devices.values()) onNamedHotspot |= ssid.equals(d.getString("hotspot"));
        for (JSONObject d : world.devices.values()) {
            boolean visible = world.mode == SdkWorld.MODE_AP
                    ? (onNamedHotspot ? ssid.equals(d.getString("hotspot")) : d.getBooleanValue("wifiConfig"))
                    : d.getBooleanValue("lan") && d.getBooleanValue("online");
            if (visible) found.add(toNetConfig(d));
        }
        reply(user, 5126, found.size(), found.size(), "", Structs.toBytes(found.toArray()), seq, 0, user, 0);
        return 0;
    }

    static SDK_CONFIG_NET_COMMON_V2 toNetConfig(JSONObject d) {
        SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
        Structs.set(c, "HostName", d.getString("name"));
        Structs.set(c, "sSn", d.getString("sn"));
        Structs.set(c, "TCPPort", d.getIntValue("port"));
        Structs.set(c, "DeviceType", d.getIntValue("type"));
        String ip = d.getString("ip");
        Object addr = Structs.raw(Structs.raw(c, "HostIP"), "ip");
        if (ip != null && addr instanceof byte[]) {
            String[] p = ip.split("\\.");
            byte[] b = (byte[]) addr;
            for (int i = 0; i < p.length && i < b.length; i++) b[i] = (byte) Structs.toInt(p[i]);
        }
        return c;
    }

    /**
     * Quick (Wi-Fi) config: the first device waiting for Wi-Fi joins the network and is reported
     * (5106 with its SDK_CONFIG_NET_COMMON_V2); with none, a timeout error after timeoutMs.
     */
    public static int DevStartAPConfig(int user, int type, String ssid, String password, String config, String gateway,
                                       int security, int seq, String mac, int timeoutMs) {
        JSONObject target = null;
        for (JSONObject d : world.devices.values()) {
            if (d.getBooleanValue("wifiConfig")) {
                target = d;
                break;
            }
        }
        if (target != null) {
            reply(user, 5106, 0, 0, target.getString("sn"), joinWifi(target), seq, 0, user, 200);
        } else {
            timeoutLater(user, 5106, seq, timeoutMs);
        }
        return 0;
    }

    /** The camera joins the Wi-Fi it was given: online on the LAN, set up; its SDK_CONFIG_NET_COMMON_V2. */
    private static byte[] joinWifi(JSONObject camera) {
        camera.put("online", true);
        camera.put("lan", true);
        camera.put("wifiConfig", false);
        return ByteConverter.toBytes(toNetConfig(camera));
    }

    /** No camera answers a Wi-Fi setup: message what with a timeout error after timeoutMs. */
    private static void timeoutLater(int user, int what, int seq, int timeoutMs) {
        setupLater(() -> reply(user, what, ERR_TIMEOUT, "", null, seq), Math.max(1000, timeoutMs));
    }

    /** What a Wi-Fi setup still has to answer, after delayMs (DevStopAPConfig cancels it). */
    private static void setupLater(Runnable answer, long delayMs) {
        pendingQuickConfig = answer;
        quickConfigHandler = handler();
        quickConfigHandler.postDelayed(pendingQuickConfig, delayMs);
    }

    public static int DevStopAPConfig() {
        if (pendingQuickConfig != null) quickConfigHandler.removeCallbacks(pendingQuickConfig);
        pendingQuickConfig = null;
        return 0;
    }

    /**
     * Direct link: hands the Wi-Fi settings (SDK_NetWifiConfig) to the camera whose hotspot the
     * phone has joined (the one of that name, else the one waiting for Wi-Fi setup): 5127 arg1 1
     * (found), then arg1 2 with its SDK_CONFIG_NET_COMMON_V2 once it has joined that Wi-Fi. With
     * the phone on that Wi-Fi itself no camera hears it: a timeout error after timeoutMs.
     * DevStopAPConfig cancels what is still to come.
     */
    public static int DevStartDirectLinkConfig(int user, byte[] wifiConfig, int timeoutMs, int seq) {
        com.lib.sdk.struct.SDK_NetWifiConfig wifi = new com.lib.sdk.struct.SDK_NetWifiConfig();
        ByteConverter.fromBytes(wifi, wifiConfig);
        String ssid = joinedSsid();
        JSONObject camera = null;
        for (JSONObject d : world.devices.values()) {
            if (ssid.equals(d.getString("hotspot"))) camera = d;
            if (camera == null && d.getBooleanValue("wifiConfig") && !ssid.equals(ByteConverter.bytesToString(wifi.st_01_sSSID))) camera = d;
        }
        if (camera == null) {
            timeoutLater(user, 5127, seq, timeoutMs);
            return 0;
        }
        JSONObject joining = camera;
        reply(user, 5127, 1, 0, joining.getString("sn"), null, seq, 0, user, 200);
        setupLater(() -> reply(user, 5127, 2, 0, joining.getString("sn"), joinWifi(joining), seq, 0, user, 0), 2000);
        return 0;
    }

    // ---------------------------------------------------------------- device configs

    /** Reads a config (5128): str the name asked for, pData the device's JSON answer. */
    public static int DevGetConfigByJson(int user, String sn, String name, int bufSize, int channel, int timeout, int seq) {
        int r = world.checkLogin(sn);
        if (r < 0) {
            reply(user, 5128, r, 0, name, null, seq, 0, user, 0);
            return 0;
        }
        JSONObject d = world.device(sn);
        String full = channel >= 0 && !name.contains(".[") ? name + ".[" + channel + "]" : name;
        Object value = world.config(d, full);
        // A config the device's seed sets to null is one it lacks.
        if (value == null && d.getJSONObject("configs").containsKey(SdkWorld.baseName(name))) {
            reply(user, 5128, ERR_NOT_SUPPORTED, 0, name, null, seq, 0, user, 0);
            return 0;
        }
        if (value == null) value = new JSONObject();
        reply(user, 5128, 0, d.getBooleanValue("lan") ? 2 : 0, name, utf8(answer(full, value)), seq, 0, user, 0);
        return 0;
    }

    /** Sets a config (5129): what the JSON holds under its name is what later gets return. */
    public static int DevSetConfigByJson(int user, String sn, String name, String json, int channel, int timeout, int seq) {
        int r = world.checkLogin(sn);
        if (r >= 0 && "ModifyPassword".equals(name)) r = modifyPassword(world.device(sn), json);
        else if (r >= 0) store(world.device(sn), name, channel, json);
        if (r >= 0 && "OPTimeSetting".equals(name)) world.device(sn).put("timeSetAt", System.currentTimeMillis());
        reply(user, 5129, r < 0 ? r : 0, 0, name, r < 0 ? null : utf8(answer(name, null)), seq, 0, user, 0);
        return 0;
    }

    /**
     * Stores a set: {"Name": n, n: value} sets config n; any other JSON is the value of config
     * name itself (or, when it holds just a key of that name, the value under it).
     */
    private static void store(JSONObject dev, String name, int channel, String json) {
        if (json == null || json.isEmpty()) return;
        Object parsed;
        try {
            parsed = JSON.parse(json);
        } catch (Exception e) {
            return;
        }
        String key = name;
        Object value = parsed;
        if (parsed instanceof JSONObject) {
            JSONObject o = (JSONObject) parsed;
            if (o.getString("Name") != null && o.containsKey(o.getString("Name"))) {
                key = o.getString("Name");
                value = o.get(key);
            } else if (o.containsKey(name)) {
                value = o.get(name);
            } else if (o.containsKey(SdkWorld.baseName(name))) {
                value = o.get(SdkWorld.baseName(name));
            }
        }
        world.setConfig(dev, key, channel, value);
    }

    /** Old binary set (5129); the time zone struct is kept as given. */
    public static int DevSetConfig(int user, String sn, int cfgId, byte[] data, int channel, int timeout, int seq) {
        int r = world.checkLogin(sn);
        reply(user, 5129, r < 0 ? r : 0, 0, String.valueOf(cfgId), null, seq, 0, user, 0);
        return 0;
    }

    /** Set by JSON command id (5129, arg3 the command; 1488 is ModifyPassword). */
    public static int DevSetConfigJson(int user, String sn, String name, String json, int channel, int cmd, int p7, int timeout, int seq) {
        int r = world.checkLogin(sn);
        JSONObject d = world.device(sn);
        if (r >= 0 && cmd == 1488) r = modifyPassword(d, json);
        else if (r >= 0) store(d, name, -1, json);
        reply(user, 5129, r < 0 ? r : 0, 0, name, r < 0 ? null : utf8(answer(name, null)), seq, cmd, user, 0);
        return 0;
    }

    /**
     * ModifyPassword {"UserName", "PassWord", "NewPassWord"} (MD5 as DevMD5Encrypt makes them, at
     * the top or under "ModifyPassword"): 0, or ERR_DEV_PASSWORD when the old one is wrong.
     */
    private static int modifyPassword(JSONObject dev, String json) {
        JSONObject req = parse(json);
        if (req.getJSONObject("ModifyPassword") != null) req = req.getJSONObject("ModifyPassword");
        String old = req.getString("PassWord");
        boolean md5 = "MD5".equalsIgnoreCase(req.getString("EncryptType"));
        String oldMd5 = md5 ? old : DevMD5Encrypt(old);
        if (!SdkWorld.passwordMd5(dev).equals(oldMd5)
                || (req.getString("UserName") != null && !req.getString("UserName").equals(dev.getString("user")))) {
            return ERR_DEV_PASSWORD;
        }
        if (md5) {
            dev.put("passwordMd5", req.getString("NewPassWord"));
        } else {
            SdkWorld.setPassword(dev, req.getString("NewPassWord"));
        }
        return 0;
    }

    /**
     * General device command (5131, arg3 the command id): answers the config of that name (e.g.
     * ChannelSystemFunction, OPTimeQuery, OPSCalendar; ChannelSystemFunction asked whole comes
     * by ability, see SdkWorld.channelAbilities); data sent with it is stored as a set.
     */
    public static int DevCmdGeneral(int user, String sn, int cmd, String name, int p5, int timeout, byte[] data, int p8, int seq) {
        int r = world.checkLogin(sn);
        if (r < 0) {
            reply(user, 5131, r, 0, name, null, seq, cmd, user, 0);
            return 0;
        }
        JSONObject d = world.device(sn);
        String base = SdkWorld.baseName(name);
        Object value;
        if ("OPTimeQuery".equals(base)) {
            value = deviceTime(d);
        } else if ("OPSCalendar".equals(base)) {
            value = calendar(d, data);
        } else if ("GetSafetyAbility".equals(base)) {
            value = safetyAbility(d);
        } else if ("ChannelSystemFunction".equals(name)) {
            value = world.channelAbilities(d);
        } else if ("FaceImport".equals(base) || "GetFaceImage".equals(base)) {
            byte[] out = faceCommand(d, base, data);
            reply(user, 5131, out == null ? ERR_NOT_FOUND : 0, 0, name, out, seq, cmd, user, 0);
            return 0;
        } else if ("OPConsumerProCmd".equals(base) && data != null) {
            reply(user, 5131, 0, 0, name, utf8(consumerCommand(d, new String(data, StandardCharsets.UTF_8))), seq, cmd, user, 0);
            return 0;
        } else {
            boolean isSet = data != null && data.length > 0 && !"GetFaceImage".equals(base);
            if (isSet && cmd == 1400) ptzControl(d, new String(data, StandardCharsets.UTF_8));
            if (isSet) store(d, name, -1, new String(data, StandardCharsets.UTF_8));
            value = isSet ? null : world.config(d, name);
        }
        reply(user, 5131, 0, 0, name, utf8(answer(name, value)), seq, cmd, user, 0);
        return 0;
    }

    /** The device's clock: the last time set (OPTimeSetting), moved on by the time passed since; else this machine's. */
    private static String deviceTime(JSONObject dev) {
        Object set = world.config(dev, "OPTimeSetting");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            if (set instanceof String && dev.containsKey("timeSetAt")) {
                return utc.format(new java.util.Date(utc.parse((String) set).getTime() + System.currentTimeMillis() - dev.getLongValue("timeSetAt")));
            }
        } catch (java.text.ParseException e) {
            // A time the device can't read leaves its clock as it was.
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    /**
     * OPPTZControl (command 1400, named by its Command) as a PTZ device keeps it: SetPreset / ClearPreset add or drop the preset in the
     * channel's Uart.PTZPreset, AddTour puts the preset into the tour (made if new) of Uart.PTZTour
     * at PresetIndex, ClearTour drops the tour; moves (GotoPreset, Start/StopTour) change no config.
     */
    private static void ptzControl(JSONObject dev, String json) {
        JSONObject op = parse(json).getJSONObject("OPPTZControl");
        if (op == null || op.getJSONObject("Parameter") == null) return;
        JSONObject p = op.getJSONObject("Parameter");
        String cmd = op.getString("Command");
        int ch = p.getIntValue("Channel");
        boolean preset = "SetPreset".equals(cmd) || "ClearPreset".equals(cmd);
        if (!preset && !"AddTour".equals(cmd) && !"ClearTour".equals(cmd)) return;
        String key = (preset ? "Uart.PTZPreset" : "Uart.PTZTour") + ".[" + ch + "]";
        Object v = world.config(dev, key);
        JSONArray list = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
        if (list.size() == 1 && list.get(0) instanceof JSONArray) list = list.getJSONArray(0);
        int id = preset ? p.getIntValue("Preset") : p.getIntValue("Tour");
        JSONObject found = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("Id") == id) found = list.getJSONObject(i);
        }
        if ("SetPreset".equals(cmd) && found == null) {
            JSONObject e = new JSONObject(true);
            e.put("Id", id);
            e.put("PresetName", p.getString("PresetName"));
            list.add(e);
        } else if ("ClearPreset".equals(cmd) || "ClearTour".equals(cmd)) {
            list.remove(found);
        } else if ("AddTour".equals(cmd)) {
            if (found == null) {
                found = new JSONObject(true);
                found.put("Id", id);
                found.put("Name", "Tour" + id);
                found.put("Tour", new JSONArray());
                list.add(found);
            }
            JSONArray points = found.getJSONArray("Tour");
            JSONObject point = new JSONObject(true);
            point.put("Id", p.getIntValue("Preset"));
            points.add(Math.max(0, Math.min(p.getIntValue("PresetIndex"), points.size())), point);
        }
        dev.getJSONObject("configs").put(key, list);
    }

    /** {"Mask": bits of the days in the asked month that have records} for OPSCalendar. */
    private static JSONObject calendar(JSONObject dev, byte[] query) {
        JSONObject q = new JSONObject();
        try {
            q = JSON.parseObject(new String(query, StandardCharsets.UTF_8)).getJSONObject("OPSCalendar");
        } catch (Exception ignored) {
        }
        JSONArray recs = dev.getJSONArray("records");
        int mask = 0;
        if (recs != null && !recs.isEmpty()) {
            Calendar c = Calendar.getInstance();
            int year = q != null && q.containsKey("Year") ? q.getIntValue("Year") : c.get(Calendar.YEAR);
            int month = q != null && q.containsKey("Month") ? q.getIntValue("Month") : c.get(Calendar.MONTH) + 1;
            Calendar now = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < days; i++) {
                c.set(Calendar.DAY_OF_MONTH, i + 1);
                if (!c.after(now)) mask |= 1 << i;
            }
        }
        JSONObject o = new JSONObject();
        o.put("Mask", mask);
        return o;
    }

    /**
     * Commands a device answers before login (5150, str the command): GetRandomUser,
     * ChangeRandomUser, the safety questions (an error while none are set) and abilities,
     * CheckVerifyCode (the code the reset server gave, see HttpServices); others answer their config.
     */
    public static int DevConfigJsonNotLogin(int user, String sn, String name, String json, int cmd, int channel, int p7, int timeout, int seq) {
        JSONObject d = world.device(sn);
        if (d == null || !d.getBooleanValue("online")) {
            reply(user, 5150, ERR_DEV_OFFLINE, 0, name, null, seq, cmd, user, 0);
            return 0;
        }
        Object value;
        if ("GetRandomUser".equals(name)) {
            JSONObject random = d.getJSONObject("randomUser");
            if (random == null) {
                reply(user, 5150, ERR_NOT_SUPPORTED, 0, name, null, seq, cmd, user, 0);
                return 0;
            }
            String plain = d.getString("sn") + ":" + random.getString("user") + ":" + random.getString("password");
            JSONObject info = new JSONObject();
            info.put("Info", Base64.getEncoder().encodeToString(utf8(plain)));
            value = info;
        } else if ("ChangeRandomUser".equals(name)) {
            JSONObject req = parse(json);
            if (!d.getString("user").equals(req.getString("RandomName")) || !SdkWorld.passwordMatches(d, req.getString("RandomPwd"))) {
                reply(user, 5150, ERR_DEV_PASSWORD, 0, name, null, seq, cmd, user, 0);
                return 0;
            }
            d.put("user", req.getString("NewName"));
            SdkWorld.setPassword(d, req.getString("NewPwd"));
            d.remove("randomUser");
            value = null;
        } else if ("GetSafetyAbility".equals(name)) {
            value = safetyAbility(d);
        } else if ("GetSafetyQuestion".equals(name)) {
            JSONArray texts = new JSONArray();
            Object all = world.config(d, "QuestionDelivery");
            for (Object r : pwdResets(d)) {
                int idx = ((JSONObject) r).getIntValue("QuestionIndex");
                if (all instanceof JSONArray && idx >= 0 && idx < ((JSONArray) all).size()) texts.add(((JSONArray) all).get(idx));
            }
            if (texts.isEmpty()) { // no questions set: nothing to answer with
                reply(user, 5150, ERR_NOT_FOUND, 0, name, null, seq, cmd, user, 0);
                return 0;
            }
            JSONObject q = new JSONObject();
            q.put("Question", texts);
            value = q;
        } else if ("CheckSafetyAnswer".equals(name)) {
            JSONObject req = parse(json).getJSONObject(name);
            JSONArray given = req == null ? null : req.getJSONArray("Answer");
            List<String> want = new ArrayList<>();
            for (Object r : pwdResets(d)) want.add(((JSONObject) r).getString("QuestionAnswer"));
            List<String> got = new ArrayList<>();
            for (int i = 0; given != null && i < given.size(); i++) got.add(DevMD5Encrypt(given.getString(i)));
            boolean ok = !want.isEmpty() && got.size() == want.size() && got.containsAll(want);
            d.put("resetAllowed", ok);
            JSONObject o = JSON.parseObject(answer(name, null));
            if (!ok) o.put("Ret", 220);
            reply(user, 5150, ok ? 0 : ERR_DEV_PASSWORD, 0, name, utf8(o.toJSONString()), seq, cmd, user, 0);
            return 0;
        } else if ("CheckVerifyCode".equals(name)) {
            JSONObject req = parse(json).getJSONObject(name);
            boolean ok = req != null && d.getString("verifyCode") != null && d.getString("verifyCode").equals(req.getString("VerifyCode"));
            d.put("resetAllowed", ok);
            if (ok) d.remove("verifyCode");
            reply(user, 5150, ok ? 0 : ERR_DEV_PASSWORD, 0, name, null, seq, cmd, user, 0);
            return 0;
        } else if ("SetNewPassword".equals(name)) {
            JSONObject req = parse(json).getJSONObject(name);
            if (!d.getBooleanValue("resetAllowed") || req == null) {
                reply(user, 5150, ERR_DEV_PASSWORD, 0, name, null, seq, cmd, user, 0);
                return 0;
            }
            SdkWorld.setPassword(d, req.getString("NewPassword"));
            d.put("resetAllowed", false);
            value = null;
        } else if ("GetVerifyQRCode".equals(name)) {
            JSONObject text = new JSONObject();
            text.put("Text", EncDevInfo(d.getString("sn"), d.getString("user"), "", 0));
            JSONObject o = new JSONObject();
            o.put("VerifyQRCode", text);
            value = o;
        } else {
            if (json != null && !json.isEmpty()) store(d, name, -1, json);
            value = world.config(d, name);
        }
        reply(user, 5150, 0, 0, name, utf8(answer(name, value)), seq, cmd, user, 0);
        return 0;
    }

    /** json as an object; an empty one if it is none. */
    private static JSONObject parse(String json) {
        try {
            JSONObject o = json == null || json.isEmpty() ? null : JSON.parseObject(json);
            return o == null ? new JSONObject() : o;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The face library (FaceAIUserList, one entry per face {FaceID, Name, Sex, Age, PictureType,
     * ViewType}): GetFaceImage {"FaceID"} answers the face's JPEG; FaceImport is a packet (32-byte
     * header with the picture length at 0 and the JSON length at 8, the JPEG, the JSON) whose
     * Action "add" keeps a face ("main" a new person, "left" / "right" more sides of the last one)
     * and "del" removes FaceID. null when the face is unknown.
     */
    private static byte[] faceCommand(JSONObject dev, String command, byte[] data) {
        Object kept = world.config(dev, "FaceAIUserList");
        JSONArray users = kept instanceof JSONArray ? (JSONArray) kept : new JSONArray();
        JSONObject images = dev.getJSONObject("faceImages");
        if (images == null) dev.put("faceImages", images = new JSONObject());
        if ("GetFaceImage".equals(command)) {
            int id = parse(data == null ? "" : new String(data, StandardCharsets.UTF_8)).getJSONObject("GetFaceImage").getIntValue("FaceID");
            for (Object u : users) {
                if (((JSONObject) u).getIntValue("FaceID") == id) {
                    String jpeg = images.getString(String.valueOf(id));
                    return Base64.getDecoder().decode(jpeg != null ? jpeg : PLACEHOLDER_JPEG);
                }
            }
            return null;
        }
        java.nio.ByteBuffer packet = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int jpegLength = packet.getInt(0), jsonLength = packet.getInt(8);
        JSONObject req = parse(new String(data, 32 + jpegLength, jsonLength, StandardCharsets.UTF_8)).getJSONObject("FaceImport");
        JSONObject face = null;
        for (Object u : users) {
            if (((JSONObject) u).getIntValue("FaceID") == req.getIntValue("FaceID")) face = (JSONObject) u;
        }
        if ("del".equals(req.getString("Action"))) {
            if (face == null) return null;
            users.remove(face);
            images.remove(face.getString("FaceID"));
        } else if ("main".equals(req.getString("ViewType")) || users.isEmpty()) {
            int id = 1;
            for (Object u : users) id = Math.max(id, ((JSONObject) u).getIntValue("FaceID") + 1);
            face = new JSONObject(true);
            face.put("FaceID", id);
            for (String k : new String[]{"Name", "Sex", "Age", "PictureType", "ViewType"}) face.put(k, req.get(k));
            users.add(face);
            images.put(String.valueOf(id), Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, 32, 32 + jpegLength)));
        } else {
            face = users.getJSONObject(users.size() - 1);
            face.put("Sides", face.getIntValue("Sides") + 1);
        }
        world.setConfig(dev, "FaceAIUserList", -1, users);
        JSONObject answer = JSON.parseObject(answer("FaceImport", null));
        answer.put("FaceID", face.getIntValue("FaceID"));
        return utf8(answer.toJSONString());
    }

    /**
     * A wireless peripheral command (OPConsumerProCmd {Cmd, Arg1, Arg2}) on the device's list
     * Consumer.AddedAlarmDev: StartAddDev pairs one of type Arg1, ChangeDevName names Arg1 Arg2,
     * DeleteDev removes Arg1. The answer names the command; Ret 100, or -12 for an unknown one.
     */
    private static String consumerCommand(JSONObject dev, String json) {
        JSONObject req = parse(json).getJSONObject("OPConsumerProCmd");
        if (req == null) req = new JSONObject();
        Object added = world.config(dev, "Consumer.AddedAlarmDev");
        JSONObject all = added instanceof JSONObject ? (JSONObject) added : new JSONObject();
        JSONArray list = all.getJSONArray("ConsumerAlarmDevList");
        if (list == null) list = new JSONArray();
        String op = req.getString("Cmd"), id = req.getString("Arg1");
        int ret = 100;
        if ("StartAddDev".equals(op)) {
            JSONObject p = new JSONObject(true);
            p.put("DevID", String.format(Locale.US, "%08X", (dev.getString("sn") + list.size() + id).hashCode()));
            p.put("DevName", id + " " + (list.size() + 1));
            p.put("DevType", id);
            list.add(p);
        } else if ("ChangeDevName".equals(op) || "DeleteDev".equals(op)) {
            ret = -12;
            for (int i = 0; i < list.size(); i++) {
                if (list.getJSONObject(i).getString("DevID").equals(id)) {
                    if ("DeleteDev".equals(op)) list.remove(i);
                    else list.getJSONObject(i).put("DevName", req.getString("Arg2"));
                    ret = 100;
                    break;
                }
            }
        }
        all.put("ConsumerAlarmDevList", list);
        world.setConfig(dev, "Consumer.AddedAlarmDev", -1, all);
        JSONObject o = JSON.parseObject(answer("OPConsumerProCmd", req));
        o.put("Ret", ret);
        return o.toJSONString();
    }

    /** The device's GetSafetyAbility; Question 1 once questions are set, 2 while they can be but are not. */
    private static Object safetyAbility(JSONObject dev) {
        Object ability = world.config(dev, "GetSafetyAbility");
        if (ability instanceof JSONObject && ((JSONObject) ability).getIntValue("Question") > 0) {
            ((JSONObject) ability).put("Question", pwdResets(dev).isEmpty() ? 2 : 1);
        }
        return ability;
    }

    /** The PwdReset entries ({QuestionIndex, QuestionAnswer as DevMD5Encrypt}) of General.PwdSafety. */
    private static JSONArray pwdResets(JSONObject dev) {
        Object safety = world.config(dev, "General.PwdSafety");
        JSONArray r = safety instanceof JSONObject ? ((JSONObject) safety).getJSONArray("PwdReset") : null;
        JSONArray out = new JSONArray();
        for (int i = 0; r != null && i < r.size(); i++) {
            if (r.get(i) instanceof JSONObject && !r.getJSONObject(i).getString("QuestionAnswer").isEmpty()) out.add(r.get(i));
        }
        return out;
    }

    public static int DevConfigJsonNotLoginPtl(int user, String sn, String name, String json, int cmd, int channel, int p7, int timeout, int seq, int ptl) {
        return DevConfigJsonNotLogin(user, sn, name, json, cmd, channel, p7, timeout, seq);
    }

    /** Reads a device attribute (answered as the login result, 5109, arg3 the attribute). */
    public static int DevGetAttr(int user, String sn, int attr, int p4, int p5, int p6, int seq) {
        int r = world.checkLogin(sn);
        reply(user, 5109, r < 0 ? r : 1, 0, sn, null, seq, attr, user, 0);
        return 0;
    }

    /** Attribute 2, alarm push: data[0] 1 has the device push its alarms to this phone, 0 stops it (5110, arg2 the state). */
    public static int DevSetAttrAlarm(int user, String sn, int attr, byte[] data, int len, int p6, int timeout, int seq) {
        boolean on = data != null && data.length > 0 && data[0] != 0;
        if (attr == 2) SdkBridge.setLinked(sn, on);
        reply(user, 5110, world.device(sn) == null ? ERR_DEV_OFFLINE : 0, on ? 1 : 0, sn, null, seq, 0, user, 0);
        return 0;
    }

    // ---------------------------------------------------------------- upgrade

    /** 5125: arg1 0 when the device is up to date, > 0 when an upgrade is available. */
    public static int DevCheckUpgradeAllNet(int user, String sn, int seq) {
        JSONObject d = world.device(sn);
        reply(user, 5125, d == null ? ERR_DEV_OFFLINE : d.getIntValue("upgrade"), sn, seq);
        return 0;
    }

    /**
     * 5119 started, then 5120 progress (arg1 stage 1 download, 2 upload, 3 upgrade, 10 done), 5103 / 5104
     * restart with the firmware the cloud offers (the device's "upgradeVersion", its SoftWareVersion from
     * then on); 5119 ERR_NOT_FOUND when the device's "upgrade" says there is nothing newer.
     */
    public static int DevStartUpgrade(int user, String sn, int type, int seq) {
        JSONObject d = world.device(sn);
        return upgrade(user, d, d == null || d.getIntValue("upgrade") <= 0 ? null : d.getString("upgradeVersion"), seq);
    }

    private static int upgrade(int user, JSONObject d, String version, int seq) {
        String sn = d == null ? "" : d.getString("sn");
        if (d == null || !d.getBooleanValue("online")) {
            reply(user, 5119, ERR_DEV_OFFLINE, sn, seq);
            return 0;
        }
        if (version == null) {
            reply(user, 5119, ERR_NOT_FOUND, sn, seq);
            return 0;
        }
        reply(user, 5119, 0, sn, seq);
        for (int stage = 1; stage <= 3; stage++) {
            reply(user, 5120, stage, 100, sn, null, seq, 0, user, 100L * stage);
        }
        d.put("upgrade", 0);
        JSONObject info = (JSONObject) world.config(d, "SystemInfo");
        info.put("SoftWareVersion", version);
        world.setConfig(d, "SystemInfo", -1, info);
        reply(user, 5120, 10, 0, sn, null, seq, 0, user, 400);
        // The device restarts with the new firmware: 5103 reconnecting, 5104 back again.
        reply(user, 5103, 0, 0, sn, null, seq, 0, user, 500);
        reply(user, 5104, 0, 0, sn, null, seq, 0, user, 700);
        return 0;
    }

    /**
     * Upgrades from a firmware file: refused (ERR_NOT_FOUND) when it is missing, empty or carries
     * no version; the version is the first "V..." word of its header (as firmware images hold it).
     */
    public static int DevStartUpgradeByFile(int user, String sn, String file, int seq) {
        String version = null;
        try {
            byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(new File(file).toPath()), 256);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("V\\d+(\\.[0-9A-Za-z]+)+").matcher(new String(head, StandardCharsets.ISO_8859_1));
            if (m.find()) version = m.group();
        } catch (Exception missing) {
        }
        return upgrade(user, world.device(sn), version, seq);
    }

    // ---------------------------------------------------------------- file transfer

    /**
     * Opens a transfer of the OPFile the JSON names (5152): the device takes its data chunk by
     * chunk and keeps the file once the last chunk has come (see DeviceFile).
     */
    public static int DevStartFileTransfer(int user, String sn, String json, int timeout, int seq) {
        int h = newObject(user);
        int r = world.checkLogin(sn);
        if (r >= 0) {
            JSONObject file = parse(json).getJSONObject("OPFile");
            JSONObject t = new JSONObject();
            t.put("handle", h);
            t.put("name", file == null ? "" : file.getString("FileName"));
            t.put("data", new java.io.ByteArrayOutputStream());
            world.device(sn).put("transfer", t);
        }
        reply(user, 5152, r < 0 ? r : 0, 0, sn, null, seq, 0, h, 0);
        return h;
    }

    /** A chunk of the open transfer (5153); ERR_NOT_FOUND when the device has none open. */
    public static int DevFileDataTransfer(int user, String sn, byte[] data, int last, int timeout, int seq) {
        JSONObject d = world.device(sn);
        JSONObject t = d == null ? null : d.getJSONObject("transfer");
        if (t != null && data != null) {
            java.io.ByteArrayOutputStream got = (java.io.ByteArrayOutputStream) t.get("data");
            got.write(data, 0, data.length);
            if (last == 1) {
                if (d.getJSONObject("files") == null) d.put("files", new JSONObject());
                d.getJSONObject("files").put(t.getString("name"), got.toByteArray());
            }
        }
        reply(user, 5153, t == null ? ERR_NOT_FOUND : 0, 0, sn, null, seq, 0, user, 0);
        return 0;
    }

    public static int DevStopFileTransfer(int handle) {
        for (JSONObject d : world.devices.values()) {
            JSONObject t = d.getJSONObject("transfer");
            if (t != null && t.getIntValue("handle") == handle) d.remove("transfer");
        }
        int u = ownerOf(handle);
        if (u >= 0) reply(u, 5154, 0, 0, "", null, 0, 0, handle, 0);
        return 0;
    }

    /** The file device sn keeps under name (received through a file transfer), or null. */
    public static byte[] DeviceFile(String sn, String name) {
        JSONObject d = world.device(sn);
        JSONObject files = d == null ? null : d.getJSONObject("files");
        return files == null ? null : (byte[]) files.get(name);
    }

    // ---------------------------------------------------------------- PTZ

    public static int DevPTZControl(int user, String sn, int channel, int command, int stop, int speed, int seq) {
        return 0;
    }

    // ---------------------------------------------------------------- record files

    /** The day's records of a device that fall in [from, to] on channel ch (-1 all). */
    private static List<JSONObject> records(JSONObject dev, int ch, Calendar from, Calendar to) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray recs = dev.getJSONArray("records");
        if (recs == null) return out;
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        while (!day.after(to)) {
            for (int i = 0; i < recs.size(); i++) {
                JSONObject r = recs.getJSONObject(i);
                if (ch >= 0 && r.getIntValue("ch") != ch) continue;
                Calendar b = at(day, r.getString("start"));
                Calendar e = at(day, r.getString("end"));
                if (e.before(from) || b.after(to) || e.after(Calendar.getInstance())) continue;
                JSONObject f = (JSONObject) r.clone();
                f.put("begin", b);
                f.put("endTime", e);
                out.add(f);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static Calendar at(Calendar day, String hms) {
        Calendar c = (Calendar) day.clone();
        String[] p = hms.split(":");
        c.set(Calendar.HOUR_OF_DAY, Structs.toInt(p[0]));
        c.set(Calendar.MINUTE, p.length > 1 ? Structs.toInt(p[1]) : 0);
        c.set(Calendar.SECOND, p.length > 2 ? Structs.toInt(p[2]) : 0);
        return c;
    }

    /** File search (5101): arg1 the count, pData H264_DVR_FILE_DATA structs. */
    public static int DevFindFile(int user, String sn, byte[] findInfo, int max, int timeout, int seq) {
        int r = world.checkLogin(sn);
        if (r < 0) {
            reply(user, 5101, r, 0, sn, null, seq, 0, user, 0);
            return 0;
        }
        H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
        if (findInfo != null) ByteConverter.fromBytes(q, findInfo);
        Calendar from = Structs.getTime(Structs.raw(q, "startTime"));
        Calendar to = Structs.getTime(Structs.raw(q, "endTime"));
        int ch = Structs.num(q, "nChannelN0", 0);
        List<JSONObject> found = records(world.device(sn), ch, from, to);
        List<Object> files = new ArrayList<>();
        SimpleDateFormat name = new SimpleDateFormat("yyyy-MM-dd/HH.mm.ss", Locale.US);
        for (JSONObject f : found) {
            if (files.size() >= max) break;
            H264_DVR_FILE_DATA fd = new H264_DVR_FILE_DATA();
            Calendar b = (Calendar) f.get("begin");
            Calendar e = (Calendar) f.get("endTime");
            Structs.set(fd, "ch", f.getIntValue("ch"));
            Structs.set(fd, "size", f.getIntValue("size"));
            Structs.set(fd, "fileName", "/idea0/" + name.format(b.getTime()) + "-" + new SimpleDateFormat("HH.mm.ss", Locale.US).format(e.getTime()) + "[R][@1][0].h264");
            Structs.setTime(Structs.raw(fd, "beginTime"), b);
            Structs.setTime(Structs.raw(fd, "endTime"), e);
            files.add(fd);
        }
        reply(user, 5101, files.size(), 0, sn, Structs.toBytes(files.toArray()), seq, 0, user, 0);
        return 0;
    }

    /**
     * Search by time (5102): the records of the asked day as one bit per minute (the
     * SDK_SearchByTimeResult the caller parses), arg1 the count of records.
     */
    public static int DevFindFileByTime(int user, String sn, byte[] searchInfo, int timeout, int seq) {
        int r = world.checkLogin(sn);
        if (r < 0) {
            reply(user, 5102, r, 0, sn, null, seq, 0, user, 0);
            return 0;
        }
        com.lib.sdk.struct.SDK_SearchByTime q = new com.lib.sdk.struct.SDK_SearchByTime();
        if (searchInfo != null) ByteConverter.fromBytes(q, searchInfo);
        Calendar from = Structs.getTime(Structs.raw(q, "stBeginTime"));
        Calendar to = Structs.getTime(Structs.raw(q, "stEndTime"));
        if (to.before(from)) {
            to = (Calendar) from.clone();
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
        }
        int ch = 0;
        int low = Structs.num(q, "nLowChannel", 0), high = Structs.num(q, "nHighChannel", 0);
        if (low != 0) ch = Integer.numberOfTrailingZeros(low);
        else if (high != 0) ch = 32 + Integer.numberOfTrailingZeros(high);
        List<JSONObject> found = records(world.device(sn), ch, from, to);
        com.lib.sdk.struct.SDK_SearchByTimeResult res = new com.lib.sdk.struct.SDK_SearchByTimeResult();
        Structs.set(res, "nInfoNum", 1);
        Object infos = Structs.raw(res, "ByTimeInfo");
        Object info = infos instanceof Object[] && ((Object[]) infos).length > 0 ? ((Object[]) infos)[0] : infos;
        Structs.set(info, "iChannel", ch);
        Object bitmap = Structs.raw(info, "cRecordBitMap");
        if (bitmap instanceof byte[]) {
            byte[] bits = (byte[]) bitmap;
            // One nibble per minute of the day (low nibble first), 1 = normal record.
            for (JSONObject f : found) {
                Calendar b = (Calendar) f.get("begin");
                Calendar e = (Calendar) f.get("endTime");
                int m0 = b.get(Calendar.HOUR_OF_DAY) * 60 + b.get(Calendar.MINUTE);
                int m1 = e.get(Calendar.HOUR_OF_DAY) * 60 + e.get(Calendar.MINUTE);
                for (int m = m0; m <= m1 && m / 2 < bits.length; m++) {
                    bits[m / 2] |= (m % 2 == 0) ? 0x01 : 0x10;
                }
            }
        }
        reply(user, 5102, found.size(), 0, sn, ByteConverter.toBytes(res), seq, 0, user, 0);
        return 0;
    }

    public static int StopDevSearchPic(int user, String sn, int seq) {
        return 0;
    }

    /** Download of a record (5116 start, 5118 progress arg2 of arg1, 5117 done); writes a placeholder file. */
    public static int DevDowonLoadByFile(int user, String sn, byte[] file, String path, int seq) {
        return download(user, sn, path, seq, world.checkLogin(sn), 100);
    }

    /**
     * Download of the records the time window holds (found as DevFindFile finds them), their sizes
     * the progress; not found (5116, -11307) when it holds none.
     */
    public static int DevDowonLoadByTime(int user, String sn, byte[] findInfo, String path, int seq) {
        H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
        if (findInfo != null) ByteConverter.fromBytes(q, findInfo);
        int r = world.checkLogin(sn), size = 0;
        if (r >= 0) {
            for (JSONObject f : records(world.device(sn), Structs.num(q, "nChannelN0", 0),
                    Structs.getTime(Structs.raw(q, "startTime")), Structs.getTime(Structs.raw(q, "endTime")))) {
                size += f.getIntValue("size");
            }
            if (size == 0) r = ERR_NOT_FOUND;
        }
        return download(user, sn, path, seq, r, size);
    }

    private static int download(int user, String sn, String path, int seq, int r, int size) {
        int h = newObject(user);
        if (r < 0) {
            reply(user, 5116, r, 0, path, null, seq, 0, h, 0);
            return h;
        }
        reply(user, 5116, 0, 0, path, null, seq, 0, h, 0);
        reply(user, 5118, size, size / 2, path, null, seq, 0, h, 100);
        reply(user, 5118, size, size, path, null, seq, 0, h, 200);
        handler().postDelayed(() -> writePlaceholder(path, false), 250);
        reply(user, 5117, 0, 0, path, null, seq, 0, h, 300);
        return h;
    }

    public static int DevStopDownLoad(int handle) {
        synchronized (FunSDK.class) {
            objects.remove(handle);
        }
        return 0;
    }

    /**
     * Thumbnails of a record into the folder path, one named "channel_yyyyMMddHHmmss.jpg" for its
     * start (5536 when done, seq handed back; 5534 on failure).
     */
    public static int DownloadRecordBImages(int user, String sn, int channel, int start, int end, String path, int type, int seq, int timeout) {
        int h = newObject(user);
        String name = channel + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date(start * 1000L)) + ".jpg";
        boolean ok = world.checkLogin(sn) >= 0 && writePlaceholder(path + File.separator + name, true);
        reply(user, ok ? 5536 : 5534, ok ? 0 : ERR_NOT_FOUND, 0, path, null, seq, 0, h, 0);
        return h;
    }

    /** One record thumbnail (5535, str the file). */
    public static int DownloadRecordBImage(int user, String sn, int channel, int time, String path, int type, int seq) {
        int h = newObject(user);
        writePlaceholder(path, true);
        reply(user, 5535, 0, 0, path, null, seq, 0, h, 0);
        return h;
    }

    public static int CancelDownloadRecordImage(String sn, int handle) {
        return 0;
    }

    public static int SetDownRBImageQueueSize(String sn, int size) {
        return 0;
    }

    // ---------------------------------------------------------------- media

    /**
     * Live video: the device is logged in and the stream starts: 5501 (arg1 0 or the login
     * error), then 5516 / 5517 (buffering ends) and 5508 (play info, str the device time).
     */
    public static int MediaRealPlay(int user, String sn, int channel, int stream, Object view, int seq) {
        int h = newObject(user);
        int r = world.checkLogin(sn);
        if (r >= 0) fishEye(user, h, world.device(sn), channel, seq);
        return startPlay(user, h, r, sn, seq);
    }

    /**
     * A fisheye camera (the device's "fishEye" {channel, lensType, radius, imageWidth, imageHeight})
     * sends its lens once its picture shows: 5526, arg2 4, pData an 8-byte head and SDK_FishEyeFrameSW.
     */
    private static void fishEye(int user, int h, JSONObject dev, int channel, int seq) {
        JSONObject f = dev == null ? null : dev.getJSONObject("fishEye");
        if (f == null || f.getIntValue("channel") != channel) return;
        com.lib.sdk.struct.SDK_FishEyeFrameSW fe = new com.lib.sdk.struct.SDK_FishEyeFrameSW();
        fe.st_1_lensType = (byte) f.getIntValue("lensType");
        fe.st_4_radius = (short) f.getIntValue("radius");
        fe.st_5_imageWidth = (short) f.getIntValue("imageWidth");
        fe.st_6_imageHeight = (short) f.getIntValue("imageHeight");
        byte[] body = ByteConverter.toBytes(fe);
        byte[] data = new byte[8 + body.length];
        System.arraycopy(body, 0, data, 8, body.length);
        reply(user, 5526, 0, 4, dev.getString("sn"), data, seq, 0, h, 120);
    }

    private static int startPlay(int user, int h, int r, String str, int seq) {
        return startPlay(user, h, r, str, seq, 0, 0);
    }

    /**
     * As above; a file's 5501 carries its start (arg2) and end (arg3) in seconds since 1970. A
     * refused play keeps no live object (nothing to capture or record).
     */
    private static int startPlay(int user, int h, int r, String str, int seq, int begin, int end) {
        reply(user, 5501, r < 0 ? r : 0, begin, str, null, seq, end, h, 0);
        if (r < 0) MediaStop(h);
        if (r >= 0) {
            reply(user, 5516, 0, 0, str, null, seq, 0, h, 50);
            reply(user, 5517, 0, 0, str, null, seq, 0, h, 100);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(begin > 0 ? new java.util.Date(begin * 1000L) : new java.util.Date());
            reply(user, 5508, 0, 0, now, null, seq, 0, h, 150);
        }
        return h;
    }

    /** RTSP play of the device name names: refused (5501) as that device's login would refuse it. */
    public static int MediaRtspPlay(int user, String name, int type, String url, Object view, int seq) {
        return startPlay(user, newObject(user), url == null || url.isEmpty() ? ERR_NOT_FOUND : world.checkLogin(name), name, seq);
    }

    /**
     * Playback of a device's records by time, from the asked start (the play time of 5508); a
     * fisheye channel sends its lens (5526) as live play does.
     */
    public static int MediaNetRecordPlayByTime(int user, String sn, byte[] findInfo, Object view, int seq) {
        int h = newObject(user);
        H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
        if (findInfo != null) ByteConverter.fromBytes(q, findInfo);
        int begin = (int) (Structs.getTime(Structs.raw(q, "startTime")).getTimeInMillis() / 1000);
        int end = (int) (Structs.getTime(Structs.raw(q, "endTime")).getTimeInMillis() / 1000);
        int r = world.checkLogin(sn);
        if (r >= 0) fishEye(user, h, world.device(sn), Structs.num(q, "nChannelN0", 0), seq);
        return startPlay(user, h, r, sn, seq, begin, end);
    }

    /**
     * Playback of a local file (error if it does not exist): a recording's span is its length from
     * start to stop (a second for other files), and it ends (5509) after that.
     */
    public static int MediaLocRecordPlay(int user, String path, Object view, int seq) {
        int h = newObject(user);
        boolean exists = path != null && new File(path).exists();
        int begin = (int) (System.currentTimeMillis() / 1000);
        int length;
        synchronized (FunSDK.class) {
            length = recordLengths.getOrDefault(path, 1);
        }
        startPlay(user, h, exists ? 0 : ERR_NOT_FOUND, path, seq, begin, begin + length);
        if (exists) reply(user, 5509, 0, 0, path, null, seq, 0, h, length * 1000L);
        return h;
    }

    public static int MediaSetPlayView(int handle, Object view, int seq) {
        return 0;
    }

    /**
     * Resume (0) answers 5514 (the picture flows again); a pause (1) sends nothing, the caller
     * shows the paused window itself (5513 would read as another state, 8).
     */
    public static int MediaPause(int handle, int pause, int seq) {
        int u = ownerOf(handle);
        if (u >= 0 && pause != 1) reply(u, 5514, pause, 0, "", null, seq, 0, handle, 0);
        return pause;
    }

    public static int MediaStop(int handle) {
        synchronized (FunSDK.class) {
            objects.remove(handle);
            recording.remove(handle);
            recordStarts.remove(handle);
        }
        return 0;
    }

    /**
     * Talk (intercom) to a device: channel -1 the whole device, broadcast 1 to every window of it.
     * Returns the talk handle, 0 when the device cannot be reached (not logged in or offline).
     */
    public static int DevStartTalk(int user, String sn, int channel, int broadcast, int seq) {
        if (world.checkLogin(sn) < 0) {
            return 0;
        }
        return newObject(user);
    }

    /** Ends the talk started with DevStartTalk. */
    public static int DevStopTalk(int handle) {
        synchronized (FunSDK.class) {
            objects.remove(handle);
        }
        return 0;
    }

    public static int MediaSetSound(int handle, int volume, int seq) {
        return 0;
    }

    public static int MediaSetPlaySpeed(int handle, int speed, int seq) {
        return 0;
    }

    public static int MediaSeekToTime(int handle, int addTime, int absTime, int seq) {
        return 0;
    }

    /** Snapshot: writes a small JPEG where the caller looks and answers 5507 (str the path). */
    public static int MediaSnapImage(int handle, String path, int seq) {
        int u = ownerOf(handle);
        boolean ok = u >= 0 && writePlaceholder(path, true);
        if (u >= 0) reply(u, 5507, ok ? 0 : ERR_NOT_FOUND, 0, path, null, seq, 0, handle, 0);
        return 0;
    }

    /** Record: 5505 when started; the file is written on stop (5506, str the path). */
    public static int MediaStartRecord(int handle, String path, int seq) {
        int u = ownerOf(handle);
        if (u < 0) return -1;
        synchronized (FunSDK.class) {
            recording.put(handle, path);
            recordStarts.put(handle, android.os.SystemClock.elapsedRealtime());
        }
        reply(u, 5505, 0, 0, path, null, seq, 0, handle, 0);
        return 0;
    }

    public static int MediaStopRecord(int handle, int seq) {
        int u = ownerOf(handle);
        String path;
        synchronized (FunSDK.class) {
            path = recording.remove(handle);
            Long start = recordStarts.remove(handle);
            if (path != null) recordLengths.put(path, (int) ((android.os.SystemClock.elapsedRealtime() - start) / 1000));
        }
        if (u < 0 || path == null) return -1;
        boolean ok = writePlaceholder(path, false);
        reply(u, 5506, ok ? 0 : ERR_NOT_FOUND, 0, path, null, seq, 0, handle, 0);
        return 0;
    }

    /** Thumbnail of the playing stream into path (synchronous; 0 when written). */
    public static int MediaGetThumbnail(int handle, String path, int seq) {
        return writePlaceholder(path, true) ? 0 : -1;
    }

    /** Thumbnail of a local media file. */
    public static int GetMediaThumbnail(String mediaPath, String thumbnailPath) {
        return mediaPath != null && new File(mediaPath).exists() && writePlaceholder(thumbnailPath, true) ? 0 : -1;
    }

    /** Decoder parameters of a local media file (its header bytes), or null if it is none. */
    public static byte[] MediaGetDecParam(String path) {
        if (path == null || path.endsWith(".jpg")) return null;
        File f = new File(path);
        return f.exists() ? new byte[16] : null;
    }

    /** Fish-eye parameters in a JPEG's EXIF: the stand-in's pictures have none. */
    public static SDK_FishEyeFrame JPGHead_Read_Exif(String path) {
        return null;
    }

    /** A 1x1 JPEG (base64), the stand-in's pictures. */
    static final String PLACEHOLDER_JPEG = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAAMCAgICAgMCAgIDAwMDBAYEBAQEBAgGBgUGCQgKCgkICQkKDA8MCgsOCwkJDRENDg8QEBEQCgwSExIQEw8QEBD/yQALCAABAAEBAREA/8wABgAQEAX/2gAIAQEAAD8A0s8g/9k=";

    /** 1x1 JPEG, or a few bytes of H.264 for a video, at path (folders made as needed). */
    static boolean writePlaceholder(String path, boolean image) {
        if (path == null || path.isEmpty()) return false;
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        byte[] data = image ? Base64.getDecoder().decode(PLACEHOLDER_JPEG)
                : new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- codes and ciphers

    /** MD5 of the password, as the devices store it (the SDK's 8-character form). */
    public static String DevMD5Encrypt(String text) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(utf8(text == null ? "" : text));
            String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(alphabet.charAt(((md[2 * i] & 0xff) + (md[2 * i + 1] & 0xff)) % 62));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String EncAesEcb128(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return Base64.getEncoder().encodeToString(c.doFinal(utf8(text == null ? "" : text)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String DecAesEcb128(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(String key) {
        byte[] k = new byte[16];
        byte[] src = utf8(key == null ? "" : key);
        System.arraycopy(src, 0, k, 0, Math.min(16, src.length));
        return new SecretKeySpec(k, "AES");
    }

    /** Share codes: the device info JSON, base64 (EncGeneralDevInfo / DecGeneralDevInfo). */
    public static String EncGeneralDevInfo(String json) {
        return Base64.getEncoder().encodeToString(utf8(json == null ? "" : json));
    }

    public static String DecGeneralDevInfo(String code) {
        return decodeB64(code);
    }

    /** A device's share info: "sn,user,password,type" base64 encoded. */
    public static String EncDevInfo(String sn, String user, String password, int type) {
        return Base64.getEncoder().encodeToString(utf8(sn + "," + user + "," + password + "," + type));
    }

    /** Decodes what EncDevInfo made, "" if the code is not one. */
    public static String DecDevInfo(String code) {
        return decodeB64(code);
    }

    /** A device QR code: the text as it is when it is a serial number, else decoded. */
    public static String DecQRCodeDevInfo(String code) {
        if (code == null) return "";
        String d = decodeB64(code);
        return d.isEmpty() ? code : d;
    }

    /** Decodes the Info of GetRandomUser: "sn:user:password". */
    public static String DecDevRandomUserInfo(String sn, String info) {
        return decodeB64(info);
    }

    private static String decodeB64(String code) {
        try {
            return new String(Base64.getDecoder().decode(code == null ? "" : code.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
