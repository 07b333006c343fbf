/*
 * Holds one message's sender, sequence number, integer and string arguments and byte payload, and
 * renders them all as a single bracketed debug string.
 */
package com.lib;

import java.util.Arrays;

import config.ByteConverter;

public class MsgContent {
    public int arg3;
    public byte[] pData;
    public int sender;
    public int seq;
    public String str;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MsgContent [sender=");
        builder.append(this.sender);
        builder.append(", arg3=");
        builder.append(this.arg3);
        builder.append(", str=");
        builder.append(this.str);
        builder.append(", pData=");
        // A null or empty payload goes to Arrays.toString, giving "null" or "[]". Any non-empty
        // payload is formatted by ByteConverter instead.
        if (this.pData == null || this.pData.length <= 0) {
            builder.append(Arrays.toString(this.pData));
        } else {
            builder.append(ByteConverter.bytesToString(this.pData));
        }
        builder.append(", seq=");
        builder.append(this.seq);
        builder.append("]");
        return builder.toString();
    }
}
