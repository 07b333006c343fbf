package app.playback.listener;

/**
 * Reports the results of the WeChat alarm and push link requests (see WxAlarmController).
 */
public interface OnControlStateListener {
    void onWxBindResult(boolean bound);

    /**
     * The WeChat alarm state: whether the state is known at all, and whether the alarm is on.
     */
    void onWxAlarmState(boolean supported, boolean enabled);

    void onWxAlarmOpened(boolean success);

    void onWxAlarmClosed(boolean success);

    void onUnlinkResult(boolean success);

    void onLinkResult(boolean success);
}
