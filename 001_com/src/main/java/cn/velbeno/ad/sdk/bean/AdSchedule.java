/*
 * Holds one boot or screen-saver ad schedule as parsed by Gson from a ScheduleResponse list. It
 * carries the time window, delivery speed and limit, order and schedule ids, space code, materials
 * and monitor URL. The fields are read-only apart from deliveryLimit, which callers may overwrite
 * after parsing. The time and delivery values are stored exactly as received, with no conversion
 * in this class.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 开机屏保广告列表
 */
public class AdSchedule {
	
	@SerializedName("startTime")
    private long startTime;
	
	@SerializedName("endTime")
    private long endTime;
	
	@SerializedName("deliverySpeed")
    private int deliverySpeed;
	
	@SerializedName("deliveryLimit")
    private int deliveryLimit;
	
	@SerializedName("orderNo")
    private String orderNo;
	
	@SerializedName("scheduleId")
    private String scheduleId;
	
	@SerializedName("spaceCode")
    private String spaceCode;
	
	@SerializedName("materialList")
    private List<MaterialInfo> materialList;
	
	@SerializedName("monitorUrl")
    private String monitorUrl;

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getDeliverySpeed() {
		return deliverySpeed;
	}

	public int getDeliveryLimit() {
		return deliveryLimit;
	}
	
	public void setDeliveryLimit(int deliveryLimit) {
		this.deliveryLimit = deliveryLimit;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public List<MaterialInfo> getMaterialList() {
		return materialList;
	}

	public String getSpaceCode() {
		return spaceCode;
	}

	public String getMonitorUrl() {
		return monitorUrl;
	}

}
