package cn.velbeno.ad.sdk.bean;

/**
 * Stand-in for the vendor ad SDK's record of one ad play, as PlayRecordDao stores it.
 */
public class AdPlayInfo {
    private String materialId;
    private String scheduleId;
    private String orderNo;
    private String spaceCode;
    private String adType;
    private String proCode;
    private String cityCode;
    private long playTime;

    public String getMaterialId() {
        return materialId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSpaceCode() {
        return spaceCode;
    }

    public String getAdType() {
        return adType;
    }

    public String getProCode() {
        return proCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public long getPlayTime() {
        return playTime;
    }
}
