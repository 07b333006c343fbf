package app.splash.contract;

/**
 * The splash presenter as its screen calls it.
 */
public interface PermissionHelper {
    /** Starts the splash ad for a display of this size; false when none is started. */
    boolean showAdIfReady(int width, int height);

    void startCountdown();

    void release();
}
