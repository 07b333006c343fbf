package app.media;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A local picture or video, or (type 1) the header of a day in the media list. The date is
 * {year, month (1-based), day, hour, minute, second}: taken from a file name that starts with a
 * yyyyMMddHHmmss stamp, as the app names its snapshots and recordings, else from the file's
 * modification time.
 */
public class MediaItem {
    public static final int TYPE_MEDIA = 0;
    public static final int TYPE_DAY_HEADER = 1;

    public int type = TYPE_MEDIA;
    public String path;
    public int[] date = new int[6];

    public MediaItem() {
    }

    public MediaItem(String path) {
        this.path = path;
        this.date = readDate(path);
    }

    public static int[] readDate(String path) {
        String name = new File(path).getName();
        if (name.length() >= 14 && name.substring(0, 14).matches("\\d{14}")) {
            return new int[]{
                    Integer.parseInt(name.substring(0, 4)),
                    Integer.parseInt(name.substring(4, 6)),
                    Integer.parseInt(name.substring(6, 8)),
                    Integer.parseInt(name.substring(8, 10)),
                    Integer.parseInt(name.substring(10, 12)),
                    Integer.parseInt(name.substring(12, 14))};
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new File(path).lastModified());
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int[] getDate() {
        return date;
    }

    public void setDate(int[] date) {
        this.date = date;
    }

    /** yyyyMMdd as a number, e.g. 20240314. */
    public int getDayKey() {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    /** HHmmss as a number, e.g. 93005 for 09:30:05. */
    public int getTimeKey() {
        return date[3] * 10000 + date[4] * 100 + date[5];
    }

    /** Two media items are the same when they are the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem) || path == null) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        return type == other.type && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? System.identityHashCode(this) : path.hashCode();
    }

    @Override
    public String toString() {
        return "MediaItem{type=" + type + ", path=" + path + ", date=" + Arrays.toString(date) + "}";
    }
}
