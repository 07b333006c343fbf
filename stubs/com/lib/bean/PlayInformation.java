// Stand-in for the device SDK's bean: the channels of a device chosen for playing.
package com.lib.bean;

import java.util.HashMap;

/**
 * Which channels of one device are chosen for playing: the map holds an entry for each of the 64
 * possible channels (false until chosen), and selectMain marks the device itself.
 */
public class PlayInformation {
    public static final int MAX_CHANNELS = 64;

    public String devId;
    public HashMap<Integer, Boolean> hashMap = new HashMap<>();
    public boolean selectMain;

    public PlayInformation(String devId) {
        this.devId = devId;
        for (int i = 0; i < MAX_CHANNELS; i++) {
            hashMap.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getHashMap() {
        return hashMap;
    }

    public boolean isSelectMain() {
        return selectMain;
    }

    public void setSelectMain(boolean selectMain) {
        this.selectMain = selectMain;
    }
}
