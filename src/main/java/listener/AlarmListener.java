package listener;

/**
 * Result of adding a device (success, message id, SDK result, returned text), and the release of
 * the adding screen.
 */
public interface AlarmListener {
    void onAddDeviceResult(boolean success, int event, int result, String json);

    void onRelease();
}
