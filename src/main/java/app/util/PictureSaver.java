package app.util;

import android.content.Context;

import java.io.File;

import app.storage.FileStorage;

/**
 * Keeps a picture the user wants: a copy goes into the app's snapshot folder and one into the
 * phone's picture gallery.
 */
public class PictureSaver {

    public static PictureSaver instance;

    public final Context context;

    public PictureSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PictureSaver getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PictureSaver(context);
        }
        return instance;
    }

    /** Saves the picture file; true when both copies were written. */
    public boolean savePicture(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        String name = new File(path).getName();
        if (!name.toLowerCase().endsWith(".jpg")) {
            name = name + ".jpg";
        }
        String target = FileStorage.getInstance(context).getSnapshotDir() + File.separator + name;
        boolean copied = FileUtils2.copyFile(path, target);
        return copied && FileStorage.saveImageToGallery(context, target) != null;
    }
}
