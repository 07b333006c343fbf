package listeners;

/**
 * Told when the selection of devices/channels in a device list changed.
 */
public interface DeviceListCallback {
    void onSelectionChanged();
}
