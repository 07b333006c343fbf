// Stand-in for the device SDK's C struct CONFIG_IPAddress (an IPv4 address; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class CONFIG_IPAddress implements Serializable {
    public byte[] st_0_ip = new byte[4];

    public CONFIG_IPAddress() {
    }

    /** The address as dotted text, e.g. "192.168.1.10". */
    public String getIp() {
        return (st_0_ip[0] & 0xFF) + "." + (st_0_ip[1] & 0xFF) + "." + (st_0_ip[2] & 0xFF) + "." + (st_0_ip[3] & 0xFF);
    }
}
