package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tags of a device record file name, e.g.
 * "/idea0/2024-01-01/001/10.48.44-10.49.11[M][@5a9][0].h264": the bracket groups hold the record
 * type, the file index in hex after '@', and the channel last.
 */
public class FileNameParser {

    public static final Pattern GROUP = Pattern.compile("\\[([^\\]]*)\\]");

    /** Contents of the bracket groups, in order. */
    public static List<String> groups(String fileName) {
        List<String> groups = new ArrayList<>();
        if (fileName != null) {
            Matcher m = GROUP.matcher(fileName);
            while (m.find()) {
                groups.add(m.group(1));
            }
        }
        return groups;
    }

    /** The index in bracket group number group (0 is the first), read as hex after an optional '@'; 0 when absent. */
    public static int parseIndex(String fileName, int group) {
        List<String> groups = groups(fileName);
        if (group < 0 || group >= groups.size()) {
            return 0;
        }
        String text = groups.get(group).trim();
        if (text.startsWith("@")) {
            text = text.substring(1);
        }
        try {
            return Integer.parseInt(text, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The channel in the last bracket group; 0 when absent. */
    public static int parseChannel(String fileName) {
        List<String> groups = groups(fileName);
        if (groups.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(groups.get(groups.size() - 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
