package app.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.LruCache;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.AlarmInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Alarm pictures of one device: read from the cloud data folder when already there, else
 * downloaded from the alarm server (result 6004) and then handed to the listener of the request.
 * Decoded pictures are kept in memory by file.
 */
public class AlarmImageLoader implements IFunSDKResult {

    public interface ImageLoadListener {
        /** key is the picture's file; reqId the position or request number it was asked for. */
        void onImageLoaded(boolean success, String key, Bitmap bitmap, int reqId);
    }

    public static final int MSG_DOWNLOAD_ALARM_IMAGE = 6004;
    /** Requests by loadAlarmImage count from here, so they never meet a list position. */
    public static final int FIRST_REQUEST_ID = 100000;

    public String devId;
    public int userId;
    public ImageLoadListener listener;
    public int nextRequestId = FIRST_REQUEST_ID;
    public Map<Integer, ImageLoadListener> pending = new HashMap<Integer, ImageLoadListener>();
    public Map<Integer, int[]> pendingSizes = new HashMap<Integer, int[]>();
    public LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public AlarmImageLoader(String devId) {
        this.devId = devId;
        this.userId = FunSDK.RegUser(this);
    }

    /** Gets the pictures asked for by getAlarmBitmap. */
    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The picture file of an alarm; type 2 (thumbnail) and others get their own file.
     */
    public String getImagePath(AlarmInfo alarm, int type) {
        return MyEyeApplication.cloudDataPath + File.separator + alarm.getId() + "_" + type + ".jpg";
    }

    /**
     * Loads the picture and tells the given listener, at once when it is already stored.
     */
    public void loadAlarmImage(AlarmInfo alarm, int type, int width, int height, ImageLoadListener l) {
        int reqId = nextRequestId++;
        String path = getImagePath(alarm, type);
        Bitmap bitmap = readBitmap(path, width, height);
        if (bitmap != null) {
            if (l != null) {
                l.onImageLoaded(true, path, bitmap, reqId);
            }
            return;
        }
        download(alarm, path, width, height, reqId, l);
    }

    /**
     * The stored picture, or null while it is downloaded; the download's result then goes to the
     * listener set with setListener, with the position as reqId.
     */
    public Bitmap getAlarmBitmap(AlarmInfo alarm, int type, int position, int width, int height) {
        String path = getImagePath(alarm, type);
        Bitmap bitmap = readBitmap(path, width, height);
        if (bitmap == null && !pending.containsKey(position)) {
            download(alarm, path, width, height, position, listener);
        }
        return bitmap;
    }

    public final void download(AlarmInfo alarm, String path, int width, int height, int reqId, ImageLoadListener l) {
        pending.put(reqId, l);
        pendingSizes.put(reqId, new int[]{width, height});
        MpsClient.DownloadAlarmImage(userId, devId, path, alarm.getOriginJson(), width, height, reqId);
    }

    public final Bitmap readBitmap(String path, int width, int height) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        if (!new File(path).exists()) {
            return null;
        }
        bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == MSG_DOWNLOAD_ALARM_IMAGE) {
            ImageLoadListener l = pending.remove(ex.seq);
            int[] size = pendingSizes.remove(ex.seq);
            Bitmap bitmap = null;
            if (msg.arg1 >= 0 && ex.str != null) {
                bitmap = readBitmap(ex.str, size != null ? size[0] : 0, size != null ? size[1] : 0);
            }
            if (l != null) {
                l.onImageLoaded(bitmap != null, ex.str, bitmap, ex.seq);
            }
        }
        return 0;
    }

    public void release() {
        pending.clear();
        pendingSizes.clear();
        FunSDK.UnRegUser(userId);
    }
}
