// Stand-in for the device SDK (native in the real app): the alarm push server client (MPS).
// Answers: 6000 link, 6001 unlink, 6020 batch unlink, 6003 alarm search, 6004 alarm picture,
// 6012 delete media, 6014 alarm days of a month; a linked device's alarm is pushed (6007) to the
// user that called Init.
package com.lib.Mps;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.SdkBridge;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import config.ByteConverter;

public class MpsClient {
    /** The user that alarms are pushed to (set by Init). */
    private static int pushUser;

    public static int Init(int user, byte[] info, int pushType) {
        pushUser = user;
        return 0;
    }

    /**
     * Not an SDK call: what a device does when it detects an alarm (tests call it). The alarm joins
     * the device's alarm messages and, while the device is linked, is pushed to the Init user
     * (6007, str the serial, pData the message JSON).
     */
    public static void DeviceAlarm(String sn, int ch, String event) {
        String json = SdkBridge.raiseAlarm(sn, ch, event);
        if (json != null && SdkBridge.isLinked(sn)) {
            SdkBridge.reply(pushUser, 6007, 0, 0, sn, json.getBytes(StandardCharsets.UTF_8), 0, 0);
        }
    }

    public static int LinkDev(int user, String sn, String devUser, String devPassword, int seq) {
        SdkBridge.setLinked(sn, true);
        SdkBridge.reply(user, 6000, 0, 0, sn, null, seq, 0);
        return 0;
    }

    public static int LinkDevEx(int user, String sn, String devUser, String devPassword, String devName, String voice, int seq) {
        return LinkDev(user, sn, devUser, devPassword, seq);
    }

    public static int UnlinkDev(int user, String sn, int seq) {
        SdkBridge.setLinked(sn, false);
        SdkBridge.reply(user, 6001, 0, 0, sn, null, seq, 0);
        return 0;
    }

    /** Unlinks with the token of the failed link; answered as UnlinkDev. */
    public static int UnlinkDevAbnormal(int user, String sn, String token, int seq) {
        return UnlinkDev(user, sn, seq);
    }

    /** Unlinks every account of a device (before it is added anew), answered as UnlinkDev. */
    public static int UnlinkAllAccountsOfDev(int user, String sn, int seq) {
        return UnlinkDev(user, sn, seq);
    }

    /** Unlinks the devices of "sn1;sn2;" (6020, str the list). */
    public static int UnLinkDevsBatch(int user, String sns, String token, int flags, int seq) {
        for (String sn : sns.split(";")) SdkBridge.setLinked(sn, false);
        SdkBridge.reply(user, 6020, 0, 0, sns, null, seq, 0);
        return 0;
    }

    /** Alarm search (6003): arg3 the count, pData the alarm JSON strings, each 0-terminated. */
    public static int SearchAlarmInfo(int user, byte[] request, int seq) {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        if (request != null) ByteConverter.fromBytes(req, request);
        String sn = ByteConverter.bytesToString(req.st_00_Uuid);
        if (!SdkBridge.hasDevice(sn)) {
            SdkBridge.reply(user, 6003, -1, 0, sn, null, seq, 0);
            return 0;
        }
        List<String> found = SdkBridge.alarms(sn, calendar(req.st_02_StarTime), calendar(req.st_03_EndTime), req.st_04_Channel);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        for (int i = Math.max(0, req.st_06_Number); i < found.size() && count < 20; i++, count++) {
            byte[] b = found.get(i).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            out.write(0);
        }
        SdkBridge.reply(user, 6003, count, 0, sn, out.toByteArray(), seq, count);
        return 0;
    }

    private static Calendar calendar(SDK_SYSTEM_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.st_0_year, Math.max(0, t.st_1_month - 1), Math.max(1, t.st_2_day), t.st_4_hour, t.st_5_minute, t.st_6_second);
        return c;
    }

    /** The picture of an alarm (6004, str the path): a small placeholder picture. */
    public static int DownloadAlarmImage(int user, String sn, String path, String alarmJson, int width, int height, int seq) {
        boolean ok = SdkBridge.hasDevice(sn) && SdkBridge.writePicture(path);
        SdkBridge.reply(user, 6004, ok ? 0 : -1, 0, path, null, seq, 0);
        return 0;
    }

    /** The days of a month with alarms (6014, str {"AlarmCenter":{"Body":{"Date":[...]}}}). */
    public static int SearchAlarmByMoth(int user, String sn, int channel, String stream, int time, int seq) {
        SdkBridge.reply(user, 6014, 0, 0, daysJson(SdkBridge.alarmDays(sn, time)), null, seq, 0);
        return 0;
    }

    static String daysJson(List<String> days) {
        JSONArray dates = new JSONArray();
        for (String d : days) {
            JSONObject o = new JSONObject();
            o.put("Time", d);
            o.put("Num", 1);
            dates.add(o);
        }
        JSONObject body = new JSONObject();
        body.put("Date", dates);
        JSONObject center = new JSONObject();
        center.put("Body", body);
        JSONObject root = new JSONObject();
        root.put("AlarmCenter", center);
        return root.toJSONString();
    }

    /** Deletes an alarm video from the cloud (6012). */
    public static int DeleteMediaFile(int user, String sn, String type, String file, int seq) {
        SdkBridge.reply(user, 6012, SdkBridge.hasDevice(sn) ? 0 : -1, 0, file, null, seq, 0);
        return 0;
    }
}
