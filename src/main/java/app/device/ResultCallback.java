package app.device;

/**
 * Callback carrying a result code and a message.
 */
public interface ResultCallback {
    void onResult(int ret, String msg);
}
