/*
 * Keeps one logger per application context. log() sends each line to logcat first, then appends it
 * with a timestamp to the file, creating the log folder when needed. log() is synchronized, so
 * lines written through one instance don't interleave.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.storage.FileStorage;

/**
 * App trace log: each line goes to logcat and, with its time, to app.log in the log folder
 * (which the feedback upload sends along). The file is started again when it passes 1 MB.
 */
public class LogHelper {

    public static final String TAG = "App";
    public static final long MAX_SIZE = 1024 * 1024;

    public static LogHelper instance;

    public final File logFile;
    public final Context appContext;

    public LogHelper(Context context) {
        appContext = context.getApplicationContext();
        logFile = new File(FileStorage.getInstance(context).getLogDir(), "app.log");
    }

    public static synchronized LogHelper getInstance(Context context) {
        // A new logger is built when the application context changes, so the file path follows
        // FileStorage's current root.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LogHelper(context);
        }
        return instance;
    }

    public synchronized void log(String text) {
        Log.d(TAG, text);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + text + "\n";
        File dir = logFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Once the file reaches MAX_SIZE it is opened without append, which truncates it so this
        // line starts a fresh file; a missing file has length 0 and is appended to.
        boolean append = logFile.length() < MAX_SIZE;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(logFile, append);
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is only reported to logcat, so logging never throws to the caller.
            Log.w(TAG, "cannot write " + logFile + ": " + e);
        } finally {
            FileUtils2.close(out);
        }
    }
}
