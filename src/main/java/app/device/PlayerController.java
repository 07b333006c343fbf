package app.device;

import android.os.Handler;
import android.os.Looper;

/**
 * Audio state of one device's live player: started after a delay, stopped and released, plus
 * the PTZ mode (continuous move, or one step per click of clickTime ms) used while it plays.
 * Each change of the audio state is reported to the callback.
 */
public class PlayerController {

    public interface PlayerCallback {
        void onAudioStateChanged();

        /** True keeps the audio off when a start comes due. */
        boolean shouldSkipAudio();
    }

    public String deviceId;
    public PlayerCallback callback;
    public boolean audioOn;
    public boolean ptzLoop;
    public int ptzClickTime;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable startTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null && callback.shouldSkipAudio()) {
                return;
            }
            setAudioOn(true);
        }
    };

    public PlayerController(String deviceId, PlayerCallback callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    /**
     * Starts the audio after delayMs; with restart false an audio that is already on stays as is.
     */
    public void startDelayed(boolean restart, int delayMs) {
        handler.removeCallbacks(startTask);
        if (!restart && audioOn) {
            return;
        }
        handler.postDelayed(startTask, delayMs);
    }

    public void stopPlayer() {
        handler.removeCallbacks(startTask);
        setAudioOn(false);
    }

    /** Drops a pending start; after this the controller reports nothing more. */
    public void releasePlayer() {
        handler.removeCallbacks(startTask);
        callback = null;
    }

    public void resetPtz() {
        ptzLoop = false;
        ptzClickTime = 0;
    }

    public void setPtzMode(boolean loop, int clickTime) {
        ptzLoop = loop;
        ptzClickTime = clickTime;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public final void setAudioOn(boolean on) {
        if (audioOn == on) {
            return;
        }
        audioOn = on;
        if (callback != null) {
            callback.onAudioStateChanged();
        }
    }
}
