package callback;

/**
 * What the device's settings parts (light, PTZ presets, split picture) ask of the live view:
 * send the split config again, show the time picker, show or hide waiting, close.
 */
public interface DeviceConfigCallback {
    void sendSplitConfig();

    void showNumberPicker(int start, int end, boolean getSections);

    void hideLoading();

    void dismissLoading();

    void closePage();

    /** Same as hideLoading: shows the wait dialog. */
    default void showWaitDialog() {
        hideLoading();
    }

    /** Same as dismissLoading. */
    default void dismissWaitDialog() {
        dismissLoading();
    }
}
