/*
 * Reads and writes the main-stream and sub-stream encode settings inside the config object that
 * BaseConfig keeps from the device reply. Getters go through format and video, which use peek, so
 * a missing MainFormat, ExtraFormat or Video reads as empty values (empty string, 0, false) and
 * leaves data unchanged. Setters go through formatToSet and videoToSet, which use child to create
 * and attach any missing object, so getSendMsg carries the new value.
 */
package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * Simplify.Encode of one channel: the main stream in MainFormat and the sub stream in
 * ExtraFormat, each with AudioEnable, VideoEnable and a Video object (Resolution, FPS, Quality).
 */
public class EncodeConfigSimplify extends BaseConfig {
    /**
     * Keys of the two stream objects in data; pass one of them as the stream argument.
     */
    public static final String MAIN = "MainFormat";
    public static final String EXTRA = "ExtraFormat";

    public EncodeConfigSimplify(String configName) {
        super(configName);
    }

    /** The stream's format ("MainFormat" or "ExtraFormat") for reading. */
    public JSONObject format(String stream) {
        return peek(data, stream);
    }

    /**
     * When the stream's format is missing, this looks up Video in an empty unattached object, so
     * reading never adds keys to data.
     */
    public JSONObject video(String stream) {
        return peek(format(stream), "Video");
    }

    /** The stream's format for writing. */
    public JSONObject formatToSet(String stream) {
        return child(data, stream);
    }

    /**
     * Creates the format first, then its Video, so setting the sub-stream resolution on data
     * without ExtraFormat yields {"ExtraFormat":{"Video":{"Resolution":...}}}.
     */
    public JSONObject videoToSet(String stream) {
        return child(formatToSet(stream), "Video");
    }

    public String getResolution() {
        return video(MAIN).optString("Resolution");
    }

    public void setResolution(String resolution) {
        put(videoToSet(MAIN), "Resolution", resolution);
    }

    public int getFPS() {
        return video(MAIN).optInt("FPS");
    }

    public void setFPS(int fps) {
        put(videoToSet(MAIN), "FPS", fps);
    }

    public int getQuality() {
        return video(MAIN).optInt("Quality");
    }

    public void setQuality(int quality) {
        put(videoToSet(MAIN), "Quality", quality);
    }

    public boolean isAudioEnable() {
        return format(MAIN).optBoolean("AudioEnable");
    }

    public void setAudioEnable(boolean enable) {
        put(formatToSet(MAIN), "AudioEnable", enable);
    }

    public String getEX_Resolution() {
        return video(EXTRA).optString("Resolution");
    }

    public void setEX_Resolution(String resolution) {
        put(videoToSet(EXTRA), "Resolution", resolution);
    }

    public int getEX_FPS() {
        return video(EXTRA).optInt("FPS");
    }

    public void setEX_FPS(int fps) {
        put(videoToSet(EXTRA), "FPS", fps);
    }

    public int getEX_Quality() {
        return video(EXTRA).optInt("Quality");
    }

    public void setEX_Quality(int quality) {
        put(videoToSet(EXTRA), "Quality", quality);
    }

    public boolean isEX_AudioEnable() {
        return format(EXTRA).optBoolean("AudioEnable");
    }

    public void setEX_AudioEnable(boolean enable) {
        put(formatToSet(EXTRA), "AudioEnable", enable);
    }

    public boolean isEX_VideoEnable() {
        return format(EXTRA).optBoolean("VideoEnable");
    }

    public void setEX_VideoEnable(boolean enable) {
        put(formatToSet(EXTRA), "VideoEnable", enable);
    }
}
