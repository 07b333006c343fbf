// Stand-in for the device SDK's JSON bean UartPTZControlCmd (the device's "Uart.PTZControlCmd" picture flip/mirror, parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UartPTZControlCmd {
    /** Whether the flip/mirror values below have been set (otherwise the defaults apply). */
    @JSONField(name = "ModifyCfg")
    private boolean modifyCfg;
    @JSONField(name = "FlipOperation")
    private boolean flipOperation;
    @JSONField(name = "MirrorOperation")
    private boolean mirrorOperation;

    public UartPTZControlCmd() {
    }

    public boolean isModifyCfg() {
        return modifyCfg;
    }

    public void setModifyCfg(boolean modifyCfg) {
        this.modifyCfg = modifyCfg;
    }

    public boolean isFlipOperation() {
        return flipOperation;
    }

    public void setFlipOperation(boolean flipOperation) {
        this.flipOperation = flipOperation;
    }

    public boolean isMirrorOperation() {
        return mirrorOperation;
    }

    public void setMirrorOperation(boolean mirrorOperation) {
        this.mirrorOperation = mirrorOperation;
    }
}
