package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * One alarm record of a device, either parsed from the JSON the alarm server returns
 * ({"ID":..., "AlarmInfo":{"Channel", "Event", "ExtInfo", "StartTime", "Status"}, "PicInfo":
 * {"PicSize"}, "VideoInfo":{...}}) or filled in from a push message.
 */
public class AlarmInfo {

    private String id;
    private String sn;
    private int channel;
    private String event;
    private String eventEx;
    private String startTime;
    private String status;
    private long picSize;
    private boolean videoInfo;
    /** The JSON text this record was parsed from; the picture download sends it back. */
    private String originJson;

    /**
     * Fills the fields from one alarm record. Text that is not JSON leaves the fields as they
     * were; missing keys give empty / zero values.
     */
    public boolean onParse(String json) {
        originJson = json;
        try {
            JSONObject obj = new JSONObject(json);
            id = obj.optString("ID");
            JSONObject info = obj.optJSONObject("AlarmInfo");
            if (info != null) {
                channel = info.optInt("Channel");
                event = info.optString("Event");
                eventEx = info.optString("ExtInfo");
                startTime = info.optString("StartTime");
                status = info.optString("Status");
            }
            JSONObject pic = obj.optJSONObject("PicInfo");
            if (pic != null) {
                picSize = pic.optLong("PicSize");
            }
            videoInfo = obj.has("VideoInfo");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getChannel() {
        return channel;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventEx() {
        return eventEx;
    }

    public void setEventEx(String eventEx) {
        this.eventEx = eventEx;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public long getPicSize() {
        return picSize;
    }

    public boolean isVideoInfo() {
        return videoInfo;
    }

    public String getOriginJson() {
        return originJson;
    }
}
