package util;

import app.util.AppUtils;

/**
 * Null-safe string tests.
 */
public class StringUtils2 {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, blank text and the literal texts "null" and "undefined". */
    public static boolean isBlank(String text) {
        return AppUtils.isBlank(text);
    }

    /** Equal texts; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEquals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean matches(String a, String b) {
        return isEqual(a, b);
    }

    /** Length where each character outside 0x00-0xFF counts twice; 0 for null. */
    public static int getCharLength(String text) {
        return text == null ? 0 : AppUtils.getCharLength(text);
    }

    /** A save result: the path or URI of what was written, empty or null when it failed. */
    public static boolean isSuccess(String result) {
        return !isEmpty(result);
    }
}
