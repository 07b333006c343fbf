/*
 * Sorts the phone's ROM into a maker family by checking for lowercase substrings in its
 * manufacturer and display strings, and caches the first answer.
 */
package rom;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's Android variant (ROM) the phone runs, from the build fields.
 */
public class RomChecker {

    public enum RomType {
        MIUI, EMUI, FLYME, OPPO, VIVO, OTHER
    }

    public static RomType romType;

    /**
     * Synchronized, so concurrent first calls run detection only once.
     */
    public static synchronized RomType getRomType() {
        if (romType == null) {
            romType = detect(Build.MANUFACTURER, Build.DISPLAY);
        }
        return romType;
    }

    public static RomType detect(String manufacturer, String display) {
        // Locale.ENGLISH keeps the lowercasing independent of the phone's language; a null field
        // becomes empty and falls through to OTHER.
        String maker = manufacturer == null ? "" : manufacturer.toLowerCase(Locale.ENGLISH);
        String build = display == null ? "" : display.toLowerCase(Locale.ENGLISH);
        // This check comes first and is the only one that reads the display string, so a Flyme
        // build wins whatever the maker is.
        if (build.contains("flyme") || maker.contains("meizu")) {
            return RomType.FLYME;
        }
        if (maker.contains("xiaomi")) {
            return RomType.MIUI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return RomType.EMUI;
        }
        if (maker.contains("oppo")) {
            return RomType.OPPO;
        }
        if (maker.contains("vivo")) {
            return RomType.VIVO;
        }
        return RomType.OTHER;
    }
}
