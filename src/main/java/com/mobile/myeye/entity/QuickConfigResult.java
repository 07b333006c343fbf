package com.mobile.myeye.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import java.util.Random;

/**
 * Where the quick-config result screen puts the icon of one found device: x / y margins around
 * the countdown text, on its left (cross) or right and above (vertical) or below, picked at
 * random; common is the device found.
 */
public class QuickConfigResult {

    private static final Random RANDOM = new Random();

    private int x;
    private int y;
    private boolean cross;
    private boolean vertical;
    private SDK_CONFIG_NET_COMMON_V2 common;

    public QuickConfigResult(int x, int y) {
        this.x = x;
        this.y = y;
        this.cross = RANDOM.nextBoolean();
        this.vertical = RANDOM.nextBoolean();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isCross() {
        return cross;
    }

    public boolean isVertical() {
        return vertical;
    }

    public SDK_CONFIG_NET_COMMON_V2 getCommon() {
        return common;
    }

    public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
        this.common = common;
    }

    /** Equal when the icon lands on the same place. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuickConfigResult)) {
            return false;
        }
        QuickConfigResult other = (QuickConfigResult) o;
        return x == other.x && y == other.y && cross == other.cross && vertical == other.vertical;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + (cross ? 1 : 0)) * 31 + (vertical ? 1 : 0);
    }
}
