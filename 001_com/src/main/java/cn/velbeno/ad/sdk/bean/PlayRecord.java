/*
 * Represents one stored ad play as sent in a report, with each field serialized by Gson under its
 * SerializedName key. PlayRecordDao.query builds these from database rows, setting the ids, space
 * code, type, time, regionId and cityId. The mac, channel, model and version fields are left for
 * the caller to set before the record is serialized.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 播放记录
 */
public class PlayRecord {
    @SerializedName("materialId")
    private String materialId;

    @SerializedName("scheduleId")
    private String scheduleId;

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("spaceCode")
    private String spaceCode;

    @SerializedName("time")
    private long time;

    @SerializedName("type")
    private String type;

    /**
     * Filled by PlayRecordDao.query from the pro_code column, and cityId below from city_code.
     */
    @SerializedName("regionId")
    private String regionId;

    @SerializedName("cityId")
    private String cityId;

    @SerializedName("mac")
    private String mac;

    @SerializedName("channelType")
    private String channelType;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("modelId")
    private String modelId;

    @SerializedName("version")
    private String version;

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSpaceCode() {
        return spaceCode;
    }

    public void setSpaceCode(String spaceCode) {
        this.spaceCode = spaceCode;
    }

    /**
     * Holds the play_time value of the row this record came from. PlayRecordDao.delete needs this
     * exact value, together with the material id, schedule id and space code, to remove that row.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
