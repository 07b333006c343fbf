package util;

import java.util.Locale;

/**
 * Play-back time texts: clock times of day as "HH:mm:ss" and seconds of the day.
 */
public class ResUtils {

    /** Seconds since midnight for hours, minutes and seconds. */
    public static long toSeconds(int hours, int minutes, int seconds) {
        return hours * 3600L + minutes * 60L + seconds;
    }

    /** Seconds since midnight for the hour, minute and second texts (e.g. "08", "05", "09"). */
    public static long parseTime(String hours, String minutes, String seconds) {
        return toSeconds(Integer.parseInt(hours.trim()), Integer.parseInt(minutes.trim()), Integer.parseInt(seconds.trim()));
    }

    public static long parseSeconds(String hours, String minutes, String seconds) {
        return parseTime(hours, minutes, seconds);
    }

    public static long textToSeconds(String hours, String minutes, String seconds) {
        return parseTime(hours, minutes, seconds);
    }

    /** The time of day of a "yyyy-MM-dd HH:mm:ss" text (the part after the last blank). */
    public static String parseTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String text = dateTime.trim();
        int blank = text.lastIndexOf(' ');
        return blank >= 0 ? text.substring(blank + 1) : text;
    }

    /** "HH:mm:ss", e.g. 8, 5, 9 gives "08:05:09". */
    public static String formatHms(int hours, int minutes, int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatTime(int hours, int minutes, int seconds) {
        return formatHms(hours, minutes, seconds);
    }

    /** "HH:mm:ss" for the hour, minute and second texts. */
    public static String formatHmsText(String hours, String minutes, String seconds) {
        return formatHms(Integer.parseInt(hours.trim()), Integer.parseInt(minutes.trim()), Integer.parseInt(seconds.trim()));
    }

    public static String formatTimeText(String hours, String minutes, String seconds) {
        return formatHmsText(hours, minutes, seconds);
    }

    public static String getItemTitle(String hours, String minutes, String seconds) {
        return formatHmsText(hours, minutes, seconds);
    }

    /** "HH:mm:ss" for seconds since midnight (or any count of seconds). */
    public static String formatSeconds(int totalSeconds) {
        return formatHms(totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);
    }

    public static String formatTime(int totalSeconds) {
        return formatSeconds(totalSeconds);
    }

    /** "HH:mm" for minutes since midnight, e.g. 90 gives "01:30". */
    public static String formatMinutes(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
