package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *  申请添加新的人脸信息体
 */
public class FaceImport {
    private String Name;			//录入用户的名字
    private String Sex;			    //用户性别
    /**
     * CameraActivity stores the birth year read from its intent here, with a default of 1900.
     */
    private int Age;				//用户年龄
    private String PictureType;	    //图片格式，如”jpg”
    private String Action;			//动作，如”add”增加
    /**
     * CameraActivity never sets this, so requests built there send the int default 0.
     */
    private int FaceID;				//人脸ID
    /**
     * CameraActivity takes this from its viewTypes array by step index.
     */
    private String ViewType;			//人脸朝向, "main":正脸,"left":左侧脸,"right":右侧脸

    /**
     * Explicit names keep every JSON key capitalized, matching the field names rather than
     * fastjson's lowercase bean names.
     */
    @JSONField(name = "Action")
    public String getAction() {
        return Action;
    }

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

    @JSONField(name = "Action")
    public void setAction(String action) {
        Action = action;
    }

    @JSONField(name = "Age")
    public void setAge(int age) {
        Age = age;
    }

    @JSONField(name = "FaceID")
    public void setFaceID(int faceID) {
        FaceID = faceID;
    }

    @JSONField(name = "Name")
    public void setName(String name) {
        Name = name;
    }

    @JSONField(name = "PictureType")
    public void setPictureType(String pictureType) {
        PictureType = pictureType;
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
