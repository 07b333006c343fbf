/*
 * Lazily created shared holder of a device-status int, which shouldRecycle reads to decide whether
 * a screen should be recycled: true while the status is still unset or the device list is null.
 */
package app.status;

import android.content.Context;

import com.mobile.myeye.activity.welcome.view.WelcomeActivity;

import util.StringUtils2;

import app.device2.DeviceManager;

public class DeviceStatusManager {

    public static DeviceStatusManager instance;

    public static DeviceStatusManager getInstance() {
        if (instance == null) instance = new DeviceStatusManager();
        return instance;
    }

    /**
     * Stays -1 until setStatus runs, and shouldRecycle treats -1 as a reason to recycle.
     */
    public int status = -1;

    /**
     * A null context or a WelcomeActivity context always gives false, whatever the status or
     * device list.
     */
    public boolean shouldRecycle(Context context) {
        if (context != null && !StringUtils2.isEqual(WelcomeActivity.class.getName(), context.getClass().getName())) {
            if (this.status == -1) {
                System.out.println("STATUS_RECYCLE");
                return true;
            } else if (DeviceManager.getInstance().getDevices() == null) {
                System.out.println("getDevList is NULL");
                return true;
            }
        }
        return false;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
