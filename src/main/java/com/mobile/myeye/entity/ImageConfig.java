package com.mobile.myeye.entity;

/**
 * Camera.Param: picture flip and mirror (the device sends them as hex strings, 0 or 1). The
 * optional device and channel record which player the config was read for.
 */
public class ImageConfig extends BaseConfig {
    public String devSn;
    public int chn;

    public ImageConfig(String configName) {
        super(configName);
    }

    public ImageConfig(String configName, String devSn, int chn) {
        super(configName);
        this.devSn = devSn;
        this.chn = chn;
    }

    public String getDevSn() {
        return devSn;
    }

    public int getChn() {
        return chn;
    }

    public int getPictureFlip() {
        return (int) toLong(data.opt("PictureFlip"), 0);
    }

    public void setPictureFlip(int flip) {
        putNumber(data, "PictureFlip", flip);
    }

    public int getPicureMirror() {
        return (int) toLong(data.opt("PictureMirror"), 0);
    }

    public void setPicureMirror(int mirror) {
        putNumber(data, "PictureMirror", mirror);
    }
}
