/*
 * Keeps fisheye frame parameters per device serial in one process-wide map and mirrors the whole
 * map to a JSON file of the form {"appver":…, "frames":[…]}. init stores the file path and app
 * version and then loads the file on a background thread, so getFishFrame can return null for a
 * known serial until that load has finished. setFishFrame updates the map and rewrites the file on
 * a new thread, while delete and clear rewrite it on the calling thread. load, save and
 * setFishFrame lock on the map itself. init must come first, because load and save both read the
 * path and version it sets.
 */
package com.mobile.myeye.data.fisheye;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;

import app.util.FileUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FishEyeParamsCache {
    /**
     * These match the literal type codes that toJsonObj writes and toParam reads: 1 marks a
     * hardware frame and 2 a software frame.
     */
    private static final int FISHEYE_HARDWARE = 1;
    private static final int FISHEYE_SOFTWARE = 2;
    private static FishEyeParamsCache mInstance = null;
    private String mFilePath = null;
    private String mAppVersion = null;
    /**
     * Maps a device serial to its last known frame; entries come from the file, from setFishFrame,
     * or are removed by delete and clear.
     */
    private Map<String, SDK_FishEyeFrame> mFishFrameMap = new HashMap();

    private FishEyeParamsCache() {
    }

    /**
     * Creates the single instance lazily on first use.
     */
    public static FishEyeParamsCache getInstance() {
        if (mInstance == null) {
            mInstance = new FishEyeParamsCache();
        }
        return mInstance;
    }

    /**
     * Each stored frame is rebuilt by toParam, and an entry with an empty serial or a frame that
     * cannot be rebuilt is skipped. A missing file or bad JSON ends the load with a logged
     * exception, and frames already put before the failure stay in the map.
     */
    private void load() {
        synchronized (this.mFishFrameMap) {
            try {
                new FileUtils2();
                String json = new String(FileUtils2.readBytes(this.mFilePath));
                JSONObject jsonObject = new JSONObject(json);
                // Cached frames are only used when written by the same app version
                if (!jsonObject.getString("appver").equals(this.mAppVersion)) {
                    // Nothing is added on a version mismatch, so the map stays as it was, and the
                    // next save overwrites the file under the current version.
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("frames");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String sn = obj.optString("sn");
                    SDK_FishEyeFrame param = toParam(obj);
                    if (sn != null && sn.length() > 0 && param != null) {
                        this.mFishFrameMap.put(sn, param);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the entire file from the map on every call, skipping any entry whose conversion
     * returns null.
     */
    private void save() {
        synchronized (this.mFishFrameMap) {
            try {
                Set<String> keys = this.mFishFrameMap.keySet();
                JSONArray jsonArray = new JSONArray();
                for (String key : keys) {
                    JSONObject jsonObj = toJsonObj(key, this.mFishFrameMap.get(key));
                    if (jsonObj != null) {
                        jsonArray.put(jsonObj);
                    }
                }
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("appver", this.mAppVersion);
                jSONObject.put("frames", jsonArray);
                new FileUtils2();
                FileUtils2.writeString(this.mFilePath, jSONObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A frame of neither subtype is written with only "sn" and no "type". On the next load
     * getInt("type") throws, toParam returns null, and that entry is dropped.
     */
    private JSONObject toJsonObj(String devSn, SDK_FishEyeFrame frame) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sn", devSn);
            if (frame instanceof SDK_FishEyeFrameSW) {
                SDK_FishEyeFrameSW sw = (SDK_FishEyeFrameSW) frame;
                jsonObject.put("type", 2);
                jsonObject.put("st_0_version", sw.st_0_version);
                jsonObject.put("st_1_lensType", sw.st_1_lensType);
                jsonObject.put("st_2_centerOffsetX", sw.st_2_centerOffsetX);
                jsonObject.put("st_3_centerOffsetY", sw.st_3_centerOffsetY);
                jsonObject.put("st_4_radius", sw.st_4_radius);
                jsonObject.put("st_5_imageWidth", sw.st_5_imageWidth);
                jsonObject.put("st_6_imageHeight", sw.st_6_imageHeight);
                jsonObject.put("st_7_viewAngle", sw.st_7_viewAngle);
                jsonObject.put("st_8_viewMode", sw.st_8_viewMode);
            } else if (frame instanceof SDK_FishEyeFrameHW) {
                jsonObject.put("type", 1);
                jsonObject.put("st_0_secene", ((SDK_FishEyeFrameHW) frame).st_0_secene);
            }
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each stored int is narrowed by a cast, so values written from byte and short fields read
     * back unchanged, but an out-of-range value wraps: 300 in a byte field becomes 44. A missing
     * key throws and yields null.
     */
    private SDK_FishEyeFrame toParam(JSONObject jsonObject) {
        try {
            int type = jsonObject.getInt("type");
            if (type == 1) {
                SDK_FishEyeFrameHW hw = new SDK_FishEyeFrameHW();
                hw.st_0_secene = (byte) jsonObject.getInt("st_0_secene");
                return hw;
            } else if (type != 2) {
                return null;
            } else {
                SDK_FishEyeFrameSW sw = new SDK_FishEyeFrameSW();
                sw.st_0_version = (byte) jsonObject.getInt("st_0_version");
                sw.st_1_lensType = (byte) jsonObject.getInt("st_1_lensType");
                sw.st_2_centerOffsetX = (short) jsonObject.getInt("st_2_centerOffsetX");
                sw.st_3_centerOffsetY = (short) jsonObject.getInt("st_3_centerOffsetY");
                sw.st_4_radius = (short) jsonObject.getInt("st_4_radius");
                sw.st_5_imageWidth = (short) jsonObject.getInt("st_5_imageWidth");
                sw.st_6_imageHeight = (short) jsonObject.getInt("st_6_imageHeight");
                sw.st_7_viewAngle = (byte) jsonObject.getInt("st_7_viewAngle");
                sw.st_8_viewMode = (byte) jsonObject.getInt("st_8_viewMode");
                return sw;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empties the map and writes the now-empty frame list on the caller's thread.
     */
    public void clear() {
        this.mFishFrameMap.clear();
        save();
    }

    public void delete(String devSn) {
        this.mFishFrameMap.remove(devSn);
        save();
    }

    /**
     * Only reads the in-memory map; a null or unknown serial gives null.
     */
    public SDK_FishEyeFrame getFishFrame(String devSn) {
        if (devSn == null) {
            return null;
        }
        return this.mFishFrameMap.get(devSn);
    }

    /**
     * The load thread fills the map in the background, so callers cannot tell from this method
     * when the file has been read.
     */
    public void init(String filePath, String appVer) {
        this.mFilePath = filePath;
        this.mAppVersion = appVer;
        new Thread() {
            @Override
            public void run() {
                FishEyeParamsCache.this.load();
            }
        }.start();
    }

    public void setFishFrame(String devSn, SDK_FishEyeFrame fishFrame) {
        SDK_FishEyeFrame oldFishFrame = getFishFrame(devSn);
        // A serial with no entry is always stored; otherwise the frame's equals decides, and an
        // equal frame causes no write at all.
        if (oldFishFrame == null || !oldFishFrame.equals(fishFrame)) {
            synchronized (this.mFishFrameMap) {
                this.mFishFrameMap.put(devSn, fishFrame);
            }
            // Each change starts its own thread to rewrite the file, keeping file I/O off the
            // caller.
            new Thread() {
                @Override
                public void run() {
                    FishEyeParamsCache.this.save();
                }
            }.start();
        }
    }
}
