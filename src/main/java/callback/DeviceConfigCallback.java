package callback;

/**
 * What the device's settings parts (light, PTZ presets, split picture) ask of the live view:
 * send the split config again, show the time picker, show or hide waiting, a PTZ action, close.
 */
public interface DeviceConfigCallback {
    void sendSplitConfig();

    void showNumberPicker(int start, int end, boolean getSections);

    void onPtzAction(int action, boolean stop);

    void hideLoading();

    void dismissLoading();

    void closePage();
}
