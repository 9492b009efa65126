/*
 * Maps the schedule reply. Besides status and msg it carries a time long and two AdSchedule lists
 * under the keys appScreenSaver and appBoot, each null when its key is absent.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告排期http返回bean
 */
public class ScheduleResponse extends BaseResponse {
	@SerializedName("time")
    private long time;
	@SerializedName("appScreenSaver")
    private List<AdSchedule> appScreenSaverList;
	@SerializedName("appBoot")
    private List<AdSchedule> appBootList;

	public long getTime() {
		return time;
	}

	public List<AdSchedule> getAppScreenSaverList() {
		return appScreenSaverList;
	}

	public List<AdSchedule> getAppBootList() {
		return appBootList;
	}
}
