// Stand-in for the device SDK's bean: a point of a rule line or area.
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** A vertex of a rule line or area, in the device's rule coordinates. */
public class Points {
    private int x;
    private int y;

    public Points() {
    }

    public Points(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @JSONField(name = "X")
    public int getX() {
        return x;
    }

    @JSONField(name = "X")
    public void setX(int x) {
        this.x = x;
    }

    @JSONField(name = "Y")
    public int getY() {
        return y;
    }

    @JSONField(name = "Y")
    public void setY(int y) {
        this.y = y;
    }
}
