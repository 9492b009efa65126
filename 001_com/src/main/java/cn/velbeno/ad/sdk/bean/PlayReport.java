/*
 * Carries a play report as a Gson-mapped object: the target url, a playTime long and the device
 * ip. Each field has a getter and a setter, so callers fill it before serialization.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 上报播放量bean
 */
public class PlayReport {
    @SerializedName("url")
    private String url;

    @SerializedName("playTime")
    private long playTime;

    @SerializedName("ip")
    private String ip;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getPlayTime() {
        return this.playTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
