// Stand-in for the device SDK (native in the real app): what the stand-in's other clients
// (Mps.MpsClient, cloud.CloudDirectory, XmDss.XmDssClient) share with FunSDK: the reply
// mechanism and the devices' alarms.
package com.lib;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class SdkBridge {
    private SdkBridge() {
    }

    /** Answers user later on the main looper (see FunSDK). */
    public static void reply(int user, int what, int arg1, int arg2, String str, byte[] data, int seq, int arg3) {
        FunSDK.reply(user, what, arg1, arg2, str, data, seq, arg3, user, 0);
    }

    /** Whether sn is a device the stand-in knows. */
    public static boolean hasDevice(String sn) {
        return FunSDK.world.device(sn) != null;
    }

    /** Whether device sn pushes its alarms to this phone (linked with the push server, or its alarm attribute on). */
    public static boolean isLinked(String sn) {
        JSONObject dev = FunSDK.world.device(sn);
        return dev != null && dev.getBooleanValue("pushLinked");
    }

    public static void setLinked(String sn, boolean linked) {
        JSONObject dev = FunSDK.world.device(sn);
        if (dev != null) dev.put("pushLinked", linked);
    }

    /** Device sn detects alarm event on channel ch now: kept among its alarms (of today only); its message, or null. */
    public static String raiseAlarm(String sn, int ch, String event) {
        JSONObject dev = FunSDK.world.device(sn);
        if (dev == null) return null;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        JSONObject a = new JSONObject(true);
        a.put("ch", ch);
        a.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now.getTime()));
        a.put("event", event);
        a.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()));
        if (dev.getJSONArray("alarms") == null) dev.put("alarms", new JSONArray());
        dev.getJSONArray("alarms").add(a);
        List<String> found = alarms(sn, now, now, ch);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Writes a small placeholder picture at path; false if it cannot be written. */
    public static boolean writePicture(String path) {
        return FunSDK.writePlaceholder(path, true);
    }

    /**
     * The alarm messages of device sn between from and to (channel ch, -1 for all), newest first,
     * as the JSON the push server sends: {"ID", "AlarmInfo": {"Channel", "Event", "StartTime",
     * "Status", "ExtInfo"}, "PicInfo": {"PicSize"}, "VideoInfo" when a record runs then}. A device
     * has its listed alarms every day (one it raised, on its "date" only).
     */
    public static List<String> alarms(String sn, Calendar from, Calendar to, int ch) {
        List<String> out = new ArrayList<>();
        JSONObject dev = FunSDK.world.device(sn);
        JSONArray list = dev == null ? null : dev.getJSONArray("alarms");
        if (list == null) return out;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Calendar day = (Calendar) to.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar first = (Calendar) from.clone();
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        while (!day.before(first)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                JSONObject a = list.getJSONObject(i);
                if (ch >= 0 && a.getIntValue("ch") != ch) continue;
                if (a.containsKey("date") && !a.getString("date").equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))) continue;
                Calendar t = (Calendar) day.clone();
                String[] p = a.getString("time").split(":");
                t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
                t.set(Calendar.MINUTE, Integer.parseInt(p[1]));
                t.set(Calendar.SECOND, p.length > 2 ? Integer.parseInt(p[2]) : 0);
                if (t.before(from) || t.after(to) || t.after(Calendar.getInstance())) continue;
                JSONObject info = new JSONObject(true);
                info.put("Channel", a.getIntValue("ch"));
                info.put("Event", a.getString("event"));
                info.put("StartTime", fmt.format(t.getTime()));
                info.put("Status", "Start");
                info.put("ExtInfo", "");
                JSONObject pic = new JSONObject();
                pic.put("PicSize", 1024);
                JSONObject msg = new JSONObject(true);
                msg.put("ID", id.format(t.getTime()) + a.getIntValue("ch"));
                msg.put("AlarmInfo", info);
                msg.put("PicInfo", pic);
                if (recorded(dev, a.getIntValue("ch"), a.getString("time"))) {
                    JSONObject video = new JSONObject();
                    video.put("StartTime", fmt.format(t.getTime()));
                    msg.put("VideoInfo", video);
                }
                out.add(msg.toJSONString());
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return out;
    }

    /** Whether one of the device's daily records of channel ch runs at time ("HH:mm:ss"). */
    private static boolean recorded(JSONObject dev, int ch, String time) {
        JSONArray recs = dev.getJSONArray("records");
        for (int i = 0; recs != null && i < recs.size(); i++) {
            JSONObject r = recs.getJSONObject(i);
            if (r.getIntValue("ch") == ch && r.getString("start").compareTo(time) <= 0 && r.getString("end").compareTo(time) >= 0) return true;
        }
        return false;
    }

    /** The days ("yyyy-MM-dd") of the month of time (seconds) on which device sn has alarms. */
    public static List<String> alarmDays(String sn, int time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        Calendar from = (Calendar) c.clone();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.SECOND, -1);
        Calendar now = Calendar.getInstance();
        if (to.after(now)) to = now;
        List<String> days = new ArrayList<>();
        for (String json : alarms(sn, from, to, -1)) {
            String d = JSONObject.parseObject(json).getJSONObject("AlarmInfo").getString("StartTime").substring(0, 10);
            if (!days.contains(d)) days.add(d);
        }
        return days;
    }
}
