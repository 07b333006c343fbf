// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * OPSCalendar: asks which days of a month have recordings. The reply's Mask has bit i set when
 * day i + 1 has one. Days found are put into the record map, keyed "yyyy-MM-dd"; the map object
 * itself is kept for the whole life of this query (setRecordMap copies into it).
 */
public class OPSCalendarMonth {
    public static final String NAME = "OPSCalendar";

    private String event;
    private String fileType;
    private String rev;
    private int year;
    private int month;
    private final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    /** Adds the given days to the record map (null adds nothing). */
    public void setRecordMap(HashMap<Object, Boolean> map) {
        if (map != null) {
            recordMap.putAll(map);
        }
    }

    public String getSendMsg() {
        JSONObject query = new JSONObject(true);
        query.put("Event", event);
        query.put("FileType", fileType);
        query.put("Month", month);
        query.put("Rev", rev);
        query.put("Year", year);
        JSONObject root = new JSONObject(true);
        root.put("Name", NAME);
        root.put("SessionID", "0x00000001");
        root.put(NAME, query);
        return root.toJSONString();
    }

    /** Reads the Mask of the reply for the month and year set; false when there is none. */
    public boolean onParse(String json) {
        JSONObject obj = ConfigReply.findObject(json, NAME);
        if (obj == null || !obj.containsKey("Mask")) {
            return false;
        }
        Object value = obj.get("Mask");
        long mask;
        try {
            if (value instanceof Number) {
                mask = ((Number) value).longValue();
            } else {
                String s = String.valueOf(value).trim();
                mask = s.startsWith("0x") || s.startsWith("0X")
                        ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        for (int day = 1; day <= 31; day++) {
            if ((mask & (1L << (day - 1))) != 0) {
                recordMap.put(String.format(Locale.US, "%04d-%02d-%02d", year, month, day), true);
            }
        }
        return true;
    }
}
