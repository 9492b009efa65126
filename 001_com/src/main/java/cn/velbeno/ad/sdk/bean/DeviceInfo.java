/*
 * Collects device identity and location values into a Gson-serializable object. The constructor
 * stores the channel and model ids passed to it and reads the MAC address through DeviceUtils. It
 * also sets version and channelType to fixed strings. proCode, cityCode and ip stay null until
 * their setters are called.
 */
package cn.velbeno.ad.sdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.clientcommon.device.DeviceUtils;

/**
 * 设备信息
 */
public class DeviceInfo {
    @SerializedName("proCode")
    private String proCode;

    @SerializedName("cityCode")
    private String cityCode;

    @SerializedName("channelType")
    private String channelType;

    @SerializedName("ip")
    private String ip;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("modelId")
    private String modelId;

    @SerializedName("version")
    private String version;

    @SerializedName("mac")
    private String mac;

    /**
     * The Context is used only for the MAC lookup and is not stored in the object.
     */
    public DeviceInfo(Context context, String channelId, String modelId) {

        this.channelId = channelId;
        this.modelId = modelId;
        this.version = "10001";
        this.mac = DeviceUtils.getMac(context);
        this.channelType = "0";
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getVersion() {
        return version;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

}
