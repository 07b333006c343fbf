// Stand-in for the device SDK (native in the real app): reads and fills the SDK's C-like structs
// (fields named st_N_name) by name, so the stand-in can answer with the byte layouts callers parse.
package com.lib;

import java.lang.reflect.Field;
import java.util.Calendar;

import config.ByteConverter;

/** Field access on SDK structs by the name after the st_N_ prefix (case-insensitive). */
final class Structs {
    private Structs() {
    }

    /** The field of obj whose name is name or ends with "_" + name, or null. */
    static Field field(Object obj, String name) {
        if (obj == null) return null;
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String n = f.getName();
                if (n.equalsIgnoreCase(name) || n.toLowerCase().endsWith("_" + name.toLowerCase())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Sets the named field (a path like "beginTime.year" walks nested structs); false if absent. */
    static boolean set(Object obj, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            return set(raw(obj, path.substring(0, dot)), path.substring(dot + 1), value);
        }
        Field f = field(obj, path);
        if (f == null || value == null) return false;
        try {
            Class<?> t = f.getType();
            if (t == byte[].class) {
                byte[] dst = (byte[]) f.get(obj);
                if (dst == null) return false;
                ByteConverter.copyString(dst, String.valueOf(value));
            } else if (t == int.class || t == Integer.class) {
                f.set(obj, toInt(value));
            } else if (t == long.class) {
                f.setLong(obj, toInt(value));
            } else if (t == short.class) {
                f.setShort(obj, (short) toInt(value));
            } else if (t == byte.class) {
                f.setByte(obj, (byte) toInt(value));
            } else if (t == boolean.class) {
                f.setBoolean(obj, toInt(value) != 0);
            } else if (t == String.class) {
                f.set(obj, String.valueOf(value));
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The named field's value (byte[] text fields are returned as String), or null. */
    static Object get(Object obj, String name) {
        Field f = field(obj, name);
        if (f == null) return null;
        try {
            Object v = f.get(obj);
            return v instanceof byte[] ? ByteConverter.bytesToString((byte[]) v) : v;
        } catch (Exception e) {
            return null;
        }
    }

    /** The named field's value as it is (byte[] stays byte[]), or null. */
    static Object raw(Object obj, String name) {
        Field f = field(obj, name);
        try {
            return f == null ? null : f.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    static String str(Object obj, String name) {
        Object v = get(obj, name);
        return v == null ? "" : String.valueOf(v);
    }

    static int num(Object obj, String name, int def) {
        Object v = get(obj, name);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    /** Fills a time struct (SDK_SYSTEM_TIME: year..second, or H264_DVR_TIME: dwYear..dwSecond). */
    static void setTime(Object time, Calendar c) {
        if (time == null) return;
        String[] names = {"year", "month", "day", "hour", "minute", "second"};
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        for (int i = 0; i < names.length; i++) {
            if (!set(time, "dw" + names[i], values[i])) set(time, names[i], values[i]);
        }
        set(time, "wday", c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** Reads a time struct back into a Calendar (missing fields stay 0). */
    static Calendar getTime(Object time) {
        String[] names = {"year", "month", "day", "hour", "minute", "second"};
        int[] v = new int[6];
        for (int i = 0; i < names.length; i++) {
            Object o = get(time, "dw" + names[i]);
            if (!(o instanceof Number)) o = get(time, names[i]);
            v[i] = o instanceof Number ? ((Number) o).intValue() : 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(v[0], Math.max(0, v[1] - 1), Math.max(1, v[2]), v[3], v[4], v[5]);
        return c;
    }

    static int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        try {
            String s = String.valueOf(value).trim();
            return s.startsWith("0x") || s.startsWith("0X") ? (int) Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The C bytes of several structs, one after another. */
    static byte[] toBytes(Object[] structs) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (Object s : structs) {
            byte[] b = ByteConverter.toBytes(s);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
