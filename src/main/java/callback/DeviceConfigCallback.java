package callback;

/**
 * What the device's settings parts (light, PTZ presets, split picture) ask of the live view:
 * send the split config again, show the time picker, show or hide waiting, close.
 */
public interface DeviceConfigCallback {
    void sendSplitConfig();

    void showNumberPicker(int start, int end, boolean getSections);

    void showLoading();

    void dismissLoading();

    void closePage();

    /** Same as showLoading. */
    default void showWaitDialog() {
        showLoading();
    }

    /** Same as dismissLoading. */
    default void dismissWaitDialog() {
        dismissLoading();
    }
}
