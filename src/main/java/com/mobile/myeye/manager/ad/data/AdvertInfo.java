/*
 * Data holder shaped as an advert envelope: a status code, a message and one nested DataBean
 * describing a single advert, plus a separate display time. DataBean carries the advert's metadata
 * and a list of AdvertResourcePosBean entries, each with a resource URL and image dimensions kept
 * as strings. Every member is a plain getter or setter with no validation, so unset fields keep
 * Java defaults: 0, false or null.
 */
package com.mobile.myeye.manager.ad.data;

import java.util.List;

public class AdvertInfo {

    /**
     * Not part of the code/data/msg group; it stays 0 until setAdDisplayTime is called, and this
     * class fixes no unit for it.
     */
    private long adDisplayTime;

    public long getAdDisplayTime() {
        return adDisplayTime;
    }

    public void setAdDisplayTime(long adDisplayTime) {
        this.adDisplayTime = adDisplayTime;
    }

    /**
     * code defaults to 0, while data and msg stay null until set, so callers must null-check
     * getData() before reading advert fields.
     */
    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, so a DataBean can be created and filled without any enclosing
     * AdvertInfo instance.
     */
    public static class DataBean {
        private String adVersionCode;
        private String adVersionName;
        private String adUse;
        private String adTargetUrl;
        private String advertDesc;
        private String advertType;
        private String appkey;
        private int id;
        private long modifyTime;
        /**
         * timeInterval and timeLong are plain ints with no unit stated here; both read 0 when
         * never set.
         */
        private int timeInterval;
        private int timeLong;
        private String uuid;
        /**
         * May be null when never set; the getter returns this same list reference, so changes made
         * through it alter this bean.
         */
        private List<AdvertResourcePosBean> advertResourcePos;
        //否继续显示广告的开关
        private boolean advertShow;

        public String getAdTargetUrl() {
            return adTargetUrl;
        }

        public String getAdUse() {
            return adUse;
        }

        public String getAdVersionCode() {
            return adVersionCode;
        }

        public String getAdVersionName() {
            return adVersionName;
        }

        public String getAdvertDesc() {
            return advertDesc;
        }

        public List<AdvertResourcePosBean> getAdvertResourcePos() {
            return advertResourcePos;
        }

        public String getAdvertType() {
            return advertType;
        }

        public String getAppkey() {
            return appkey;
        }

        public int getId() {
            return id;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public int getTimeInterval() {
            return timeInterval;
        }

        public int getTimeLong() {
            return timeLong;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * Uses the "is" prefix for the boolean getter; reads false until setAdvertShow(true) is
         * called.
         */
        public boolean isAdvertShow() {
            return advertShow;
        }

        public void setAdTargetUrl(String adTargetUrl) {
            this.adTargetUrl = adTargetUrl;
        }

        public void setAdUse(String adUse) {
            this.adUse = adUse;
        }

        public void setAdVersionCode(String adVersionCode) {
            this.adVersionCode = adVersionCode;
        }

        public void setAdVersionName(String adVersionName) {
            this.adVersionName = adVersionName;
        }

        public void setAdvertDesc(String advertDesc) {
            this.advertDesc = advertDesc;
        }

        /**
         * Stores the given list reference as is, including null; later edits to the caller's list
         * show through getAdvertResourcePos().
         */
        public void setAdvertResourcePos(
                List<AdvertResourcePosBean> advertResourcePos) {
            this.advertResourcePos = advertResourcePos;
        }

        public void setAdvertShow(boolean advertShow) {
            this.advertShow = advertShow;
        }

        public void setAdvertType(String advertType) {
            this.advertType = advertType;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setTimeInterval(int timeInterval) {
            this.timeInterval = timeInterval;
        }

        public void setTimeLong(int timeLong) {
            this.timeLong = timeLong;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * One resource entry of an advert: an id, a resource URL and a width and height.
         */
        public static class AdvertResourcePosBean {

            private int id;
            /**
             * Height and width are strings, so callers must parse them before numeric use, and
             * parsing fails on empty or non-numeric text.
             */
            private String imgHeight;
            private String imgWidth;
            private String resourceUrl;

            public int getId() {
                return id;
            }

            public String getImgHeight() {
                return imgHeight;
            }

            public String getImgWidth() {
                return imgWidth;
            }

            public String getResourceUrl() {
                return resourceUrl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImgHeight(String imgHeight) {
                this.imgHeight = imgHeight;
            }

            public void setImgWidth(String imgWidth) {
                this.imgWidth = imgWidth;
            }

            public void setResourceUrl(String resourceUrl) {
                this.resourceUrl = resourceUrl;
            }
        }
    }
}
