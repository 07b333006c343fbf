// Stand-in for the device SDK (native in the real app): the cloud storage directory client.
// The cloud keeps a short video for each alarm of a device.
package com.lib.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.SdkBridge;

public class CloudDirectory {
    private static int nextHandle = 1;

    /** The days of a month with cloud media (6202, str {"Date": [{"Time": "yyyy-MM-dd"}]}). */
    public static int SearchMediaByMoth(int user, String sn, int channel, String stream, int time, int seq) {
        JSONArray dates = new JSONArray();
        for (String d : SdkBridge.alarmDays(sn, time)) {
            JSONObject o = new JSONObject();
            o.put("Time", d);
            dates.add(o);
        }
        JSONObject root = new JSONObject();
        root.put("Date", dates);
        SdkBridge.reply(user, 6202, SdkBridge.hasDevice(sn) ? 0 : -1, 0, root.toJSONString(), null, seq, 0);
        return 0;
    }

    /** Thumbnail of a cloud video into the folder path (5536 when done, seq handed back). */
    public static int DownloadThumbnail(int user, String sn, String fileName, String path, int width, int height, int seq) {
        int handle = nextHandle++;
        boolean ok = SdkBridge.hasDevice(sn)
                && SdkBridge.writePicture(path + java.io.File.separator + Math.abs(fileName.hashCode()) + ".jpg");
        SdkBridge.reply(user, ok ? 5536 : 5534, ok ? 0 : -1, 0, path, null, seq, 0);
        return handle;
    }

    public static int StopDownloadThumbnail() {
        return 0;
    }

    public static int SetDownloadThumbnailMaxQueue(int size) {
        return 0;
    }
}
