// Stand-in for the device SDK (native in the real app): the DSS (cloud relay) client.
package com.lib.XmDss;

import com.lib.SdkBridge;

public class XmDssClient {
    /** Asks the relay to publish a device's stream: answered with 7005 (arg1 0, or -1 if unknown). */
    public static int PublicDevInfo(int user, String sn, int seq) {
        SdkBridge.reply(user, 7005, SdkBridge.hasDevice(sn) ? 0 : -1, 0, sn, null, seq, 0);
        return 0;
    }
}
