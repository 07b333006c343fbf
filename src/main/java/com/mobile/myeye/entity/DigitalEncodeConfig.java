package com.mobile.myeye.entity;

/** NetUse.DigitalEncode: the encode settings of a digital (IPC) channel, same form as Simplify.Encode. */
public class DigitalEncodeConfig extends EncodeConfigSimplify {

    public DigitalEncodeConfig(String configName) {
        super(configName);
    }
}
