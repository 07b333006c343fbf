package message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the local media pages that a picture or video file was saved (snapshot, recording or
 * download), so they can show it. Listeners are held weakly and called on the main thread.
 */
public class MessageDispatcher {

    /** File types passed with a file. */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /** Gets each saved media file. */
    public interface MediaListener {
        void onMediaFileAdded(int type, String path);
    }

    public static MessageDispatcher instance;

    public final Set<MediaListener> listeners = Collections.newSetFromMap(new WeakHashMap<MediaListener, Boolean>());
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void registerListener(MediaListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** Same as registerListener: one object registered both ways is still told once. */
    public void registerCallback(MediaListener listener) {
        registerListener(listener);
    }

    /** Reports a saved file of the type (TYPE_IMAGE or TYPE_VIDEO) to every listener. */
    public void dispatch(final int type, final String path) {
        final List<MediaListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        if (targets.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MediaListener listener : targets) {
                    listener.onMediaFileAdded(type, path);
                }
            }
        });
    }

    public void post(int type, String path) {
        dispatch(type, path);
    }

    public void send(int type, String path) {
        dispatch(type, path);
    }

    public void notifyFileSaved(int type, String path) {
        dispatch(type, path);
    }

    public void notifyFileAdded(int type, String path) {
        dispatch(type, path);
    }
}
