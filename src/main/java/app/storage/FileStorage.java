package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.FileUtils2;
import com.mobile.myeye.MyEyeApplication;

import util.DensityUtil;

/**
 * The app's directory layout. Media, logs and downloads live under the app's external files
 * directory (internal files directory when there is no external storage); the SDK's config,
 * password and database files live in the internal files directory and are backed up under
 * the media root, so a reinstall can restore them. Files of the old layout
 * (MyEyeApplication.xmeyeSubdir on the shared storage) can be restored into the new one.
 */
public class FileStorage {

    /** Called when a restore has finished; completed is false if any file could not be copied. */
    public interface RestoreCallback {
        void onComplete(boolean completed);
    }

    public static FileStorage instance;

    /** Root for media, logs and downloads, ending without a separator. */
    public final String root;
    /** Internal files directory for the SDK's private files. */
    public final String privateRoot;
    public final Context appContext;

    public FileStorage(Context context) {
        appContext = context.getApplicationContext();
        File ext = context.getApplicationContext().getExternalFilesDir(null);
        File internal = context.getApplicationContext().getFilesDir();
        root = (ext != null ? ext : internal).getAbsolutePath();
        privateRoot = internal.getAbsolutePath();
    }

    public static synchronized FileStorage getInstance(Context context) {
        // A screen asking while it is still being built (no base context yet) gets the store the
        // application made at start.
        boolean attached = !(context instanceof ContextWrapper) || ((ContextWrapper) context).getBaseContext() != null;
        if (instance == null || attached && instance.appContext != context.getApplicationContext()) {
            instance = new FileStorage(context);
        }
        return instance;
    }

    /** Root of the media tree, ending with a separator. */
    public String getAppRoot() {
        return root + File.separator;
    }

    public String getSnapshotDir() {
        return root + File.separator + "snapshot";
    }

    public String getVideoRecordDir() {
        return root + File.separator + "video";
    }

    public String getTempImagesDir() {
        return root + File.separator + "temp_images";
    }

    public String getTempCaptureDir() {
        return root + File.separator + "temp_capture";
    }

    public String getPushImageDir() {
        return root + File.separator + "push_images";
    }

    public String getPushDownloadDir() {
        return root + File.separator + "push_download";
    }

    public String getUpgradeDir() {
        return root + File.separator + "upgrade";
    }

    public String getLogDir() {
        return root + File.separator + "log";
    }

    public String getSdkLogDir() {
        return root + File.separator + "sdk_log";
    }

    public String getReceiveFilesDir() {
        return root + File.separator + "receive_files";
    }

    public String getBackupDir() {
        return root + File.separator + "backup";
    }

    public String getConfigPath() {
        return privateRoot + File.separator + "config";
    }

    public String getPasswordPath() {
        return privateRoot + File.separator + "password.txt";
    }

    public String getDbFilePath() {
        return privateRoot + File.separator + "user.db";
    }

    /** Fish-eye frame cache (JSON). */
    public String getFeJsonPath() {
        return privateRoot + File.separator + "fisheye_frames.json";
    }

    /** Root of the old layout on the shared storage. */
    public String getLegacyRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + MyEyeApplication.xmeyeSubdir;
    }

    /** Creates every directory of the layout. */
    public void ensureDirs() {
        String[] dirs = {getSnapshotDir(), getVideoRecordDir(), getTempImagesDir(), getTempCaptureDir(),
                getPushImageDir(), getPushDownloadDir(), getUpgradeDir(), getLogDir(), getSdkLogDir(),
                getReceiveFilesDir(), getBackupDir(), getConfigPath()};
        for (String dir : dirs) {
            FileUtils2.ensureDir(dir);
        }
    }

    /** Puts the password file back from the backup when it is missing. */
    public void restorePassword(Context context) {
        File backup = new File(getBackupDir(), new File(getPasswordPath()).getName());
        if (!FileUtils2.fileExists(getPasswordPath()) && backup.isFile()) {
            FileUtils2.copyFile(backup.getAbsolutePath(), getPasswordPath());
        }
    }

    /** Copies the database and password files to the backup directory. */
    public void backupDb(Context context) {
        if (FileUtils2.fileExists(getDbFilePath())) {
            FileUtils2.copyFile(getDbFilePath(), new File(getBackupDir(), new File(getDbFilePath()).getName()).getAbsolutePath());
        }
        if (FileUtils2.fileExists(getPasswordPath())) {
            FileUtils2.copyFile(getPasswordPath(), new File(getBackupDir(), new File(getPasswordPath()).getName()).getAbsolutePath());
        }
    }

    /** Whether the old layout still holds snapshots, videos or a database to bring over. */
    public boolean hasFilesToRestore(Context context) {
        String legacy = getLegacyRoot();
        return hasFiles(new File(legacy, "snapshot")) || hasFiles(new File(legacy, "video"))
                || (new File(legacy, "user.db").isFile() && !FileUtils2.fileExists(getDbFilePath()));
    }

    public boolean needsMediaMigration(Context context) {
        return hasFilesToRestore(context);
    }

    public static boolean hasFiles(File dir) {
        File[] files = dir.listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Copies the old layout's database (when there is none yet) and media into the new layout
     * on a worker thread; the old media are removed once copied. The callback, if any, runs on
     * the main thread.
     */
    public void restoreDb(final Context context, final RestoreCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                String legacy = getLegacyRoot();
                File oldDb = new File(legacy, "user.db");
                if (oldDb.isFile() && !FileUtils2.fileExists(getDbFilePath())) {
                    ok = FileUtils2.copyFile(oldDb.getAbsolutePath(), getDbFilePath());
                }
                ok &= moveFiles(new File(legacy, "snapshot"), new File(getSnapshotDir()));
                ok &= moveFiles(new File(legacy, "video"), new File(getVideoRecordDir()));
                final boolean completed = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(completed);
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean moveFiles(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return true;
        }
        boolean ok = true;
        to.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                if (FileUtils2.copyFile(file.getAbsolutePath(), new File(to, file.getName()).getAbsolutePath())) {
                    file.delete();
                } else {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /** Keeps a file shared into the app in the received-files folder; its path there, null if it can't be read. */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = DensityUtil.getPathFromUri(context, uri);
        if (path == null) {
            return null;
        }
        String dir = getInstance(context).getReceiveFilesDir();
        FileUtils2.ensureDir(dir);
        String kept = dir + File.separator + new File(path).getName();
        return kept.equals(path) || FileUtils2.copyFile(path, kept) ? kept : null;
    }

    /** Copies an image into the shared Pictures collection; returns the new item's URI or path, null on failure. */
    public static String saveImageToGallery(Context context, String path) {
        return saveToCollection(context, path, true);
    }

    /** Copies a video into the shared Movies collection and has it scanned; returns the new item's URI or path, null on failure. */
    public static String copyVideoAndScan(Context context, String path) {
        return saveToCollection(context, path, false);
    }

    public static String saveToCollection(Context context, String path, boolean image) {
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, image ? "image/jpeg" : "video/mp4");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
            Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri item = context.getContentResolver().insert(collection, values);
            if (item == null) {
                return null;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = context.getContentResolver().openOutputStream(item);
                if (out == null) {
                    return null;
                }
                FileUtils2.copy(in, out);
                return item.toString();
            } catch (Exception e) {
                e.printStackTrace();
                context.getContentResolver().delete(item, null, null);
                return null;
            } finally {
                FileUtils2.close(in);
                FileUtils2.close(out);
            }
        }
        File dir = Environment.getExternalStoragePublicDirectory(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        File target = new File(dir, src.getName());
        if (!FileUtils2.copyFile(src.getAbsolutePath(), target.getAbsolutePath())) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}
