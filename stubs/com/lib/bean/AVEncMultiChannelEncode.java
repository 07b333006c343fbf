// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** AVEnc.MultiChannelEncode: the encoding of the device's split (multi-channel) stream. */
public class AVEncMultiChannelEncode {
    private Video video = new Video();
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    /** The Video part (the name keeps the SDK's spelling). */
    @JSONField(name = "Video")
    public Video getVidoe() {
        return video;
    }

    @JSONField(name = "Video")
    public void setVidoe(Video video) {
        this.video = video;
    }

    public static class Video {
        private String resolution;
        private String compression;
        private int quality;
        private int gop;
        private int fps;
        private int bitRate;
        /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
        @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
        public Map<String, Object> extra = new LinkedHashMap<>();

        @JSONField(name = "Resolution")
        public String getResolution() {
            return resolution;
        }

        @JSONField(name = "Resolution")
        public void setResolution(String value) {
            this.resolution = value;
        }

        @JSONField(name = "Compression")
        public String getCompression() {
            return compression;
        }

        @JSONField(name = "Compression")
        public void setCompression(String value) {
            this.compression = value;
        }

        @JSONField(name = "Quality")
        public int getQuality() {
            return quality;
        }

        @JSONField(name = "Quality")
        public void setQuality(int value) {
            this.quality = value;
        }

        @JSONField(name = "GOP")
        public int getGOP() {
            return gop;
        }

        @JSONField(name = "GOP")
        public void setGOP(int value) {
            this.gop = value;
        }

        @JSONField(name = "FPS")
        public int getFPS() {
            return fps;
        }

        @JSONField(name = "FPS")
        public void setFPS(int value) {
            this.fps = value;
        }

        @JSONField(name = "BitRate")
        public int getBitRate() {
            return bitRate;
        }

        @JSONField(name = "BitRate")
        public void setBitRate(int value) {
            this.bitRate = value;
        }
    }
}
