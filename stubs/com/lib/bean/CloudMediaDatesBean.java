// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cloud's answer to "which days have recordings": every date in it, keyed "yyyy-MM-dd". */
public class CloudMediaDatesBean {
    private static final Pattern DATE = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    /** Collects the dates found in the string values of the JSON; text that is not JSON gives none. */
    public HashMap<Object, Boolean> parseJson(String json) {
        HashMap<Object, Boolean> days = new HashMap<>();
        if (json == null) {
            return days;
        }
        Object root;
        try {
            root = JSON.parse(json);
        } catch (RuntimeException e) {
            return days;
        }
        collect(root, days);
        return days;
    }

    private void collect(Object value, HashMap<Object, Boolean> days) {
        if (value instanceof java.util.Map) {
            for (Object item : ((java.util.Map<?, ?>) value).values()) {
                collect(item, days);
            }
        } else if (value instanceof java.util.List) {
            for (Object item : (java.util.List<?>) value) {
                collect(item, days);
            }
        } else if (value instanceof String) {
            Matcher m = DATE.matcher(((String) value).trim());
            if (m.find()) {
                days.put(String.format("%04d-%02d-%02d", Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))), true);
            }
        }
    }
}
