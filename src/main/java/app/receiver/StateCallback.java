package app.receiver;

/**
 * Told which of two tabs is on: true for the first, false for the second.
 */
public interface StateCallback {
    void onToggle(boolean first);
}
