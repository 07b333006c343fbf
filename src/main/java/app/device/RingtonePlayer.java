package app.device;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Plays the phone's notification sound and a short vibration when an alarm message arrives.
 * One instance for the application.
 */
public class RingtonePlayer {
    public static final long VIBRATE_MS = 500;

    public static RingtonePlayer instance;

    public Context context;
    public Ringtone ringtone;

    public RingtonePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    /**
     * A sound still playing from the last alarm is not started again.
     */
    public void play() {
        if (ringtone == null) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(context, uri);
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public void stop() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }
}
