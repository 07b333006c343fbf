/*
 * Static file helpers that mostly report failure by return value rather than by throwing;
 * readBytes and readAll throw instead. Null paths give false or 0. copyFile and writeToFile create
 * missing parent directories, and copyFile and saveToCollection-style callers stream through the
 * shared copy loop. Streams are closed through close(), which swallows close errors. Deleting and
 * measuring a directory recurse depth-first through its children.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File helpers: read, write, copy, delete and measure files and directories.
 */
public class FileUtils2 {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the directory (and its parents) if it is missing; true if it exists afterwards. */
    public static boolean ensureDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        // A path that doesn't exist gives false, so deleting an already deleted path reports
        // failure.
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory; a child
        // that can't be removed leaves the parent in place and makes the result false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Size in bytes of a file, or of everything under a directory. */
    public static long getSize(String path) {
        return path == null ? 0 : getSize(new File(path));
    }

    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // A directory that can't be listed (listFiles returns null) adds nothing to the size.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Byte count as text with a unit, e.g. formatSize(1536, 1) gives "1.5KB". */
    public static String formatSize(long size, int decimals) {
        // The value is divided by 1024 until it drops below 1024 or reaches TB: 1536 becomes 1.5
        // KB, and anything from 1024 TB upward stays in TB. Negative decimals are treated as 0.
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.ENGLISH, "%." + Math.max(0, decimals) + "f", value) + units[unit];
    }

    public static byte[] readBytes(String path) throws IOException {
        // Unlike most helpers here, this throws on a missing file; the stream is closed even when
        // reading fails.
        InputStream in = new FileInputStream(path);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads until the end of the stream and holds the whole content in memory.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes the text as UTF-8, replacing the file; creates the parent directory. */
    public static boolean writeString(String path, String text) {
        // Null text writes an empty file instead of failing.
        return writeToFile(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), path);
    }

    /** Writes the bytes to the file, replacing it; creates the parent directory. */
    public static boolean writeToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the data replaces it entirely.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** Copies a file; true when the whole file was copied. */
    public static boolean copyFile(String from, String to) {
        // Directories and missing sources are refused before any target is created.
        if (from == null || to == null || !new File(from).isFile()) {
            return false;
        }
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Flushes the output but closes neither stream; closing is left to the caller.
        out.flush();
    }

    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are ignored, so this can run in finally blocks without hiding an
                // earlier exception.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
