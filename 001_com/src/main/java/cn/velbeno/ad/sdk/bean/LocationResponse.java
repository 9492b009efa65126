/*
 * Maps the location reply. On top of status and msg from BaseResponse it carries proCode, cityCode
 * and ip, each left null when absent from the JSON.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 获取设备地址http请求返回bean
 */
public class LocationResponse extends BaseResponse {

    @SerializedName("proCode")
    private String proCode;

    @SerializedName("cityCode")
    private String cityCode;   

    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    public String getProCode() {
        return proCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
