// Stand-in for the device SDK's C struct SDK_CONFIG_NORMAL (held by the app but not read; no fields needed).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_CONFIG_NORMAL implements Serializable {

    public SDK_CONFIG_NORMAL() {
    }
}
