package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *  一个录入成功的用户信息实体
 */
public class FaceAIUser {
    private int Age;
    private int FaceID;
    private String Name;
    private String PictureType;
    private String Sex;
    private String ViewType;
    /**
     * The three UI flags below are excluded from fastjson output, so only the six capitalized
     * fields ever reach the JSON.
     */
    @JSONField(serialize = false)
    private boolean hasDownload;    // 是否已下载
    @JSONField(serialize = false)
    private boolean isDownloading;  // 是否正在下载
    @JSONField(serialize = false)
    private boolean select;         // 是否被选中

    /**
     * Each accessor names its key explicitly so the JSON uses the capitalized field names;
     * fastjson's default bean naming would turn getAge into "age".
     */
    @JSONField(name = "Age")
    public int getAge() {
        return Age;
    }

    @JSONField(name = "FaceID")
    public int getFaceID() {
        return FaceID;
    }

    @JSONField(name = "Name")
    public String getName() {
        return Name;
    }

    @JSONField(name = "PictureType")
    public String getPictureType() {
        return PictureType;
    }

    @JSONField(name = "Sex")
    public String getSex() {
        return Sex;
    }

    @JSONField(name = "ViewType")
    public String getViewType() {
        return ViewType;
    }

    /**
     * Excluded on the accessors as well, or fastjson would emit "downloading", "hasDownload" and
     * "select" from the getters.
     */
    @JSONField(serialize = false)
    public boolean isDownloading() {
        return isDownloading;
    }

    @JSONField(serialize = false)
    public boolean isHasDownload() {
        return hasDownload;
    }

    @JSONField(serialize = false)
    public boolean isSelect() {
        return select;
    }

    /**
     * Setters carry the same names so parsing a device reply fills these fields from the
     * capitalized keys.
     */
    @JSONField(name = "Age")
    public void setAge(int age) {
        Age = age;
    }

    @JSONField(serialize = false)
    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    @JSONField(name = "FaceID")
    public void setFaceID(int faceID) {
        FaceID = faceID;
    }

    @JSONField(serialize = false)
    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    @JSONField(name = "Name")
    public void setName(String name) {
        Name = name;
    }

    @JSONField(name = "PictureType")
    public void setPictureType(String pictureType) {
        PictureType = pictureType;
    }

    @JSONField(serialize = false)
    public void setSelect(boolean select) {
        this.select = select;
    }

    @JSONField(name = "Sex")
    public void setSex(String sex) {
        Sex = sex;
    }

    @JSONField(name = "ViewType")
    public void setViewType(String viewType) {
        ViewType = viewType;
    }
}
