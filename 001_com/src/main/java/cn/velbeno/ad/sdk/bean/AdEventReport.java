/*
 * Carries one click or display event report as a Gson-mapped object: each field is written under
 * the JSON key in its SerializedName annotation, and callers fill it through setters before
 * serialization. Only url and time can be read back from Java; the location, device and channel
 * fields are write-only here and reach their consumer only through the serialized JSON.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 上报点击或展示事件bean
 */
public class AdEventReport {
	
	/**
	 * 上报地址
	 */
	@SerializedName("url")
	private String url;
	
	@SerializedName("spaceCode")
	private String spaceCode;
	
	/**
	 * 上报动作发生的时间
	 */
	@SerializedName("time")
	private long time;
	
	/**
	 * Serialized as regionId, the same key PlayRecord uses, which PlayRecordDao fills from its
	 * pro_code column.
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setSpaceCode(String spaceCode) {
		this.spaceCode = spaceCode;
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

	public void setTime(long time) {
		this.time = time;
	}
}
