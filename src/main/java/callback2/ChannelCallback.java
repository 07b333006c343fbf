package callback2;

/**
 * The device settings menu as its presenter drives it: the login-password dialog and the face item.
 */
public interface ChannelCallback {

    void showLoginDialog(int callbackId, int focusType);

    void setFaceItemVisible(boolean visible);

}
