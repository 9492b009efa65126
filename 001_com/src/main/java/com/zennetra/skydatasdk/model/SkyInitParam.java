package com.zennetra.skydatasdk.model;

/**
 * The app's identity that the SDK sends with its base info.
 */
public class SkyInitParam {
    private int appId;
    private String appKey;
    private String channel;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
