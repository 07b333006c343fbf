package settingcontract;

/**
 * View side of the advanced device settings screen: which entries are offered, and the busy
 * state while the device is asked.
 */
public interface AdvancedSettingView {
    void setVoiceVisible(boolean isVisible);

    void setNetVisible(boolean isVisible);

    void setPeripheralVisible(boolean isVisible);

    void showBusy();

    void setBusyVisible(boolean isVisible);

    /** Ends the busy state; success keeps it to show message. */
    void showResult(boolean isSuccess, String message);
}
