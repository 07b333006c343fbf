package app.login;

/**
 * How the user is signed in. Types: 0 none, 1 cloud account, 2 local (devices kept on the phone),
 * 3 direct connection to one device over its Wi-Fi, 4 WeChat, 5 and 6 other cloud sign-ins. Cloud types have
 * the cloud flag set.
 */
public class LoginState {
    public int type;
    public boolean cloud;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLoginType() {
        return getType();
    }

    public void setLoginType(int type) {
        setType(type);
    }

    /** Connect mode 3 is the direct Wi-Fi connection. */
    public int getConnectMode() {
        return type;
    }

    public int getMode() {
        return getConnectMode();
    }

    /** Alarm pushes go the way of the sign-in type. */
    public int getPushMode() {
        return type;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public boolean isCloudLogin() {
        return isCloud();
    }

    /** Type 4: signed in through WeChat, whose pushes come through WeChat too. */
    public boolean isWechatLogin() {
        return type == 4;
    }

    /** Signed in to a cloud account. */
    public boolean isLoggedIn() {
        return isCloud();
    }

    public void setLoggedIn(boolean loggedIn) {
        setCloud(loggedIn);
    }

    public boolean isLoginByUser() {
        return type == 1;
    }

    /** Alarms come from the cloud, so they are offered only when signed in there. */
    public boolean isAlarmEnabled() {
        return cloud;
    }

    /**
     * Whether a device list is kept that must hear of added devices: not signed in at all, or the
     * one device of a direct connection, keep none.
     */
    public boolean isUpdateBroadcastEnabled() {
        return type != 0 && type != 3;
    }

    public boolean isEnabled() {
        return isUpdateBroadcastEnabled();
    }
}
