package config;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Converts the SDK structs (classes whose fields are named st_N_name, N being the field
 * order) to and from the byte layout of the matching C struct: little-endian, fields in
 * st_N order, each aligned to its natural size, the struct padded to its largest alignment.
 * byte[] fields are fixed-size char arrays holding zero-terminated (UTF-8) strings.
 * Several callers use other names for the same operation; those stay as synonyms.
 */
public class ByteConverter {

    // ---- strings in byte[] fields ----

    /** The text in data up to the first 0 byte (or the whole array), as UTF-8. */
    public static String bytesToString(byte[] data) {
        return toText(data, "UTF-8");
    }

    /** The text in data[offset .. offset+length) up to the first 0 byte, as UTF-8. */
    public static String bytesToString(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        int end = Math.min(data.length, offset + length);
        int pos = offset;
        while (pos < end && data[pos] != 0) {
            pos++;
        }
        return new String(data, offset, pos - offset, StandardCharsets.UTF_8);
    }

    /** The text in data up to the first 0 byte, decoded with the given charset. */
    public static String toText(byte[] data, String charset) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, Charset.forName(charset));
    }

    public static String decodeBytes(byte[] data, String charset) {
        return toText(data, charset);
    }

    public static String toStr(byte[] data) {
        return bytesToString(data);
    }

    public static String toText(byte[] data) {
        return bytesToString(data);
    }

    public static String bytesToText(byte[] data) {
        return bytesToString(data);
    }

    public static String bytesToUtf8(byte[] data) {
        return bytesToString(data);
    }

    public static String bytesToJson(byte[] data) {
        return bytesToString(data);
    }

    public static String toJsonString(byte[] data) {
        return bytesToString(data);
    }

    public static String toRawString(byte[] data) {
        return bytesToString(data);
    }

    public static String decode(byte[] data) {
        return bytesToString(data);
    }

    public static String convert(byte[] data) {
        return bytesToString(data);
    }

    /** The string as the SDK sees it: cut at the first 0 character. */
    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        return bytesToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the zero-terminated string starting at start; next[0] receives the index just
     * after its terminator (the start of the following string).
     */
    public static String readString(byte[] data, int start, int[] next) {
        int end = start;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        if (next != null && next.length > 0) {
            next[0] = Math.min(end + 1, data.length);
        }
        return new String(data, start, end - start, StandardCharsets.UTF_8);
    }

    /**
     * Writes text (UTF-8) into the fixed-size field dst and zero-fills the rest; text longer
     * than the field is cut so that a terminating 0 still fits.
     */
    public static void setString(byte[] dst, String text) {
        if (dst == null) {
            return;
        }
        java.util.Arrays.fill(dst, (byte) 0);
        if (text == null || dst.length == 0) {
            return;
        }
        byte[] src = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length - 1));
    }

    public static void copyString(byte[] dst, String text) {
        setString(dst, text);
    }

    public static void copyStringToBytes(byte[] dst, String text) {
        setString(dst, text);
    }

    public static void stringToBytes(byte[] dst, String text) {
        setString(dst, text);
    }

    public static void writeString(byte[] dst, String text) {
        setString(dst, text);
    }

    public static void saveString(byte[] dst, String text) {
        setString(dst, text);
    }

    /** Copies src into dst (as much as fits) and zero-fills the rest of dst. */
    public static void copyBytes(byte[] dst, byte[] src) {
        if (dst == null) {
            return;
        }
        java.util.Arrays.fill(dst, (byte) 0);
        if (src != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        }
    }

    // ---- numbers in JSON text ----

    /** Parses a decimal or "0x" hexadecimal number (the SDK's JSON sizes are hex strings). */
    public static int parseInteger(String text) {
        if (text == null) {
            return 0;
        }
        String s = text.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return (int) Long.parseLong(s.substring(2), 16);
        }
        return (int) Long.parseLong(s);
    }

    public static Integer parseNumber(String text) {
        return parseInteger(text);
    }

    // ---- structs ----

    /** Size in bytes of the C struct that obj mirrors. */
    public static int sizeOf(Object obj) {
        return layoutSize(obj);
    }

    /** The C bytes of a struct. */
    public static byte[] toBytes(Object obj) {
        ByteBuffer buf = ByteBuffer.allocate(layoutSize(obj)).order(ByteOrder.LITTLE_ENDIAN);
        write(buf, obj);
        return buf.array();
    }

    public static byte[] structToBytes(Object obj) {
        return toBytes(obj);
    }

    public static byte[] objectToBytes(Object obj) {
        return toBytes(obj);
    }

    public static byte[] objToBytes(Object obj) {
        return toBytes(obj);
    }

    public static byte[] toNativeStruct(Object obj) {
        return toBytes(obj);
    }

    /**
     * Fills the struct obj from data (as far as data reaches); returns the number of bytes
     * the struct takes.
     */
    public static int fromBytes(Object obj, byte[] data) {
        return fromBytes(obj, data, 0);
    }

    /** Fills obj from data starting at offset; returns the struct size. */
    public static int fromBytes(Object obj, byte[] data, int offset) {
        int size = layoutSize(obj);
        if (data == null || offset >= data.length) {
            return size;
        }
        byte[] part = new byte[size];
        System.arraycopy(data, offset, part, 0, Math.min(size, data.length - offset));
        read(ByteBuffer.wrap(part).order(ByteOrder.LITTLE_ENDIAN), obj);
        return size;
    }

    /**
     * Fills the (already allocated) structs of array from consecutive structs in data;
     * returns the number of bytes used.
     */
    public static int fromBytes(Object[] array, byte[] data) {
        return fillArray(array, data, 0);
    }

    /** Fills array from consecutive structs in data starting at offset. */
    public static int fillArray(Object[] array, byte[] data, int offset) {
        int pos = offset;
        for (Object item : array) {
            pos += fromBytes(item, data, pos);
        }
        return pos - offset;
    }

    public static int fillArray(Object[] array, byte[] data) {
        return fillArray(array, data, 0);
    }

    public static int fillStruct(Object obj, byte[] data) {
        return fromBytes(obj, data);
    }

    public static int fillFromBytes(Object obj, byte[] data) {
        return fromBytes(obj, data);
    }

    public static int bytesToObject(Object obj, byte[] data) {
        return fromBytes(obj, data);
    }

    public static int readInto(Object obj, byte[] data) {
        return fromBytes(obj, data);
    }

    public static int bytesToObjects(Object[] array, byte[] data) {
        return fillArray(array, data, 0);
    }

    public static int bytesToStructs(Object[] array, byte[] data) {
        return fillArray(array, data, 0);
    }

    public static int unpackArray(Object[] array, byte[] data) {
        return fillArray(array, data, 0);
    }

    // ---- layout ----

    /** The struct fields of c (superclass fields first), in st_N order. */
    private static List<Field> structFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        if (c.getSuperclass() != null && c.getSuperclass() != Object.class) {
            fields.addAll(structFields(c.getSuperclass()));
        }
        List<Field> own = new ArrayList<>();
        boolean numbered = true;
        for (Field f : c.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !f.getName().startsWith("st_")) {
                continue;
            }
            f.setAccessible(true);
            own.add(f);
            if (orderKey(f) < 0) {
                numbered = false;
            }
        }
        if (numbered) {
            Collections.sort(own, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return Integer.compare(orderKey(a), orderKey(b));
                }
            });
        }
        fields.addAll(own);
        return fields;
    }

    /**
     * The order number N of a field st_N_name: decimal digits, or a single letter counted
     * on from 10 (st_a_, st_b_, ...); -1 if the name has neither.
     */
    private static int orderKey(Field f) {
        String name = f.getName();
        int end = name.indexOf('_', 3);
        if (end < 0) {
            return -1;
        }
        String key = name.substring(3, end);
        if (key.matches("[0-9]+")) {
            return Integer.parseInt(key);
        }
        if (key.matches("[a-z]")) {
            return 10 + key.charAt(0) - 'a';
        }
        return -1;
    }

    private static int primitiveSize(Class<?> t) {
        if (t == byte.class || t == boolean.class) return 1;
        if (t == short.class || t == char.class) return 2;
        if (t == int.class || t == float.class) return 4;
        if (t == long.class || t == double.class) return 8;
        return 0;
    }

    /** Alignment of a value (primitive, array or struct). */
    private static int alignOf(Class<?> type, Object value) {
        if (type.isPrimitive()) {
            return primitiveSize(type);
        }
        if (type.isArray()) {
            Class<?> comp = type.getComponentType();
            if (comp.isPrimitive()) {
                return primitiveSize(comp);
            }
            int align = 1;
            int n = value == null ? 0 : Array.getLength(value);
            for (int i = 0; i < n; i++) {
                Object item = Array.get(value, i);
                if (item != null) {
                    align = Math.max(align, alignOf(item.getClass(), item));
                }
            }
            return align;
        }
        if (value == null) {
            return 1;
        }
        int align = 1;
        for (Field f : structFields(value.getClass())) {
            align = Math.max(align, alignOf(f.getType(), get(f, value)));
        }
        return align;
    }

    /** Size of a value (primitive, array or struct). */
    private static int sizeOfValue(Class<?> type, Object value) {
        if (type.isPrimitive()) {
            return primitiveSize(type);
        }
        if (type.isArray()) {
            Class<?> comp = type.getComponentType();
            int n = value == null ? 0 : Array.getLength(value);
            if (comp.isPrimitive()) {
                return n * primitiveSize(comp);
            }
            int size = 0;
            for (int i = 0; i < n; i++) {
                Object item = Array.get(value, i);
                if (item != null) {
                    size += sizeOfValue(item.getClass(), item);
                }
            }
            return size;
        }
        return value == null ? 0 : layoutSize(value);
    }

    private static int layoutSize(Object obj) {
        int pos = 0;
        for (Field f : structFields(obj.getClass())) {
            Object v = get(f, obj);
            pos = pad(pos, alignOf(f.getType(), v)) + sizeOfValue(f.getType(), v);
        }
        return pad(pos, alignOf(obj.getClass(), obj));
    }

    private static int pad(int pos, int align) {
        return align <= 1 ? pos : (pos + align - 1) / align * align;
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void skipTo(ByteBuffer buf, int start, int align) {
        int rel = buf.position() - start;
        buf.position(start + pad(rel, align));
    }

    private static void write(ByteBuffer buf, Object obj) {
        int start = buf.position();
        for (Field f : structFields(obj.getClass())) {
            Object v = get(f, obj);
            skipTo(buf, start, alignOf(f.getType(), v));
            writeValue(buf, f.getType(), v);
        }
        skipTo(buf, start, alignOf(obj.getClass(), obj));
    }

    private static void writeValue(ByteBuffer buf, Class<?> type, Object v) {
        if (type.isPrimitive()) {
            if (type == byte.class) buf.put((Byte) v);
            else if (type == boolean.class) buf.put((byte) ((Boolean) v ? 1 : 0));
            else if (type == short.class) buf.putShort((Short) v);
            else if (type == char.class) buf.putChar((Character) v);
            else if (type == int.class) buf.putInt((Integer) v);
            else if (type == float.class) buf.putFloat((Float) v);
            else if (type == long.class) buf.putLong((Long) v);
            else if (type == double.class) buf.putDouble((Double) v);
        } else if (type == byte[].class) {
            buf.put((byte[]) v);
        } else if (type.isArray()) {
            int n = v == null ? 0 : Array.getLength(v);
            for (int i = 0; i < n; i++) {
                Object item = Array.get(v, i);
                if (item != null) {
                    writeValue(buf, type.getComponentType().isPrimitive()
                            ? type.getComponentType() : item.getClass(), item);
                }
            }
        } else if (v != null) {
            write(buf, v);
        }
    }

    private static void read(ByteBuffer buf, Object obj) {
        int start = buf.position();
        for (Field f : structFields(obj.getClass())) {
            Object v = get(f, obj);
            skipTo(buf, start, alignOf(f.getType(), v));
            Class<?> type = f.getType();
            try {
                if (type.isPrimitive()) {
                    f.set(obj, readPrimitive(buf, type));
                } else {
                    readValue(buf, type, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        skipTo(buf, start, alignOf(obj.getClass(), obj));
    }

    private static Object readPrimitive(ByteBuffer buf, Class<?> type) {
        if (type == byte.class) return buf.get();
        if (type == boolean.class) return buf.get() != 0;
        if (type == short.class) return buf.getShort();
        if (type == char.class) return buf.getChar();
        if (type == int.class) return buf.getInt();
        if (type == float.class) return buf.getFloat();
        if (type == long.class) return buf.getLong();
        return buf.getDouble();
    }

    /** Reads into an existing array or nested struct value. */
    private static void readValue(ByteBuffer buf, Class<?> type, Object v) {
        if (v == null) {
            return;
        }
        if (type == byte[].class) {
            buf.get((byte[]) v);
        } else if (type.isArray()) {
            Class<?> comp = type.getComponentType();
            int n = Array.getLength(v);
            for (int i = 0; i < n; i++) {
                if (comp.isPrimitive()) {
                    Array.set(v, i, readPrimitive(buf, comp));
                } else {
                    Object item = Array.get(v, i);
                    if (item != null) {
                        readValue(buf, item.getClass(), item);
                    }
                }
            }
        } else {
            read(buf, v);
        }
    }
}
