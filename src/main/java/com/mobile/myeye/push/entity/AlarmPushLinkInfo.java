/*
 * Row entity for the ALARM_PUSH_LINK_INFO table, read and written by AlarmPushLinkInfoDao. It
 * holds a device id, a token, push mode and type, a time, and link, delete and unlink-failure
 * flags. The nine-argument constructor rebuilds a stored row in column order. The six-argument one
 * leaves id null so an insert assigns it, with isDelete and isUnLinkFailed false.
 */
package com.mobile.myeye.push.entity;

public class AlarmPushLinkInfo {
    /**
     * A boxed Long, so null means "not stored yet": the DAO's hasKey tests for null, and
     * updateKeyAfterInsert writes the new row id back here.
     */
    private Long id;

    /**
     * 链接的设备ID
     */
    private String devId;

    /**
     * 推送链接的Token
     */
    private String tokenId;

    /**
     * 是否是双推模式
     */
    private boolean isDoublePush;

    /**
     * 推送类型
     */
    private int pushType;

    /**
     * 获得链接的时间
     */
    private long times;

    /**
     * 是否链接成功
     */
    private boolean isLink;


    /**
     * Argument order must match the DAO's readEntity column order 0 to 8; swapping same-typed
     * arguments compiles but mixes up columns.
     */
    public AlarmPushLinkInfo(Long id, String devId, String tokenId, boolean isDoublePush, int pushType, long times, boolean isLink, boolean isDelete, boolean isUnLinkFailed) {
        this.id = id;
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.times = times;
        this.isLink = isLink;
        this.isDelete = isDelete;
        this.isUnLinkFailed = isUnLinkFailed;
    }

    /**
     * Leaves id null for auto-assignment on insert, and isDelete and isUnLinkFailed false.
     */
    public AlarmPushLinkInfo(String devId, String tokenId, boolean isDoublePush, int pushType, long times, boolean isLink) {
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.times = times;
        this.isLink = isLink;
    }

    /**
     * Needed when the DAO fills an existing instance through setters in readEntity(cursor, entity,
     * offset).
     */
    public AlarmPushLinkInfo() {
    }

    /**
     * 是否处于删除状态
     */
    private boolean isDelete = false;

    /**
     * 反链失败
     */
    private boolean isUnLinkFailed;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * The getIs/setIs names are what the DAO calls; renaming these accessors breaks
     * AlarmPushLinkInfoDao.
     */
    public boolean getIsDoublePush() {
        return this.isDoublePush;
    }

    public void setIsDoublePush(boolean isDoublePush) {
        this.isDoublePush = isDoublePush;
    }

    public int getPushType() {
        return this.pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    /**
     * Stored as a long in the TIMES column; this class fixes no unit or clock for it.
     */
    public long getTimes() {
        return this.times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public boolean getIsLink() {
        return this.isLink;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getIsUnLinkFailed() {
        return this.isUnLinkFailed;
    }

    public void setIsUnLinkFailed(boolean isUnLinkFailed) {
        this.isUnLinkFailed = isUnLinkFailed;
    }
}
