/*
 * Detail reply for one app: the app itself, its version info, related apps and text fields such as
 * summary, developer, update log and tags. The three flag strings are stored as given and turned
 * into booleans by isRecommended, isFeatured and isNew, each true only for the exact string "1".
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppDetailInfo extends BaseResponse {

    @SerializedName("app")
    private AppInfo app;

    @SerializedName("appversion")
    private AppInfo.UpdateInfo appVersion;

    /**
     * These fields carry no SerializedName, so Gson maps them by their own field names.
     */
    private String summary;
    private String developer;
    private String updateLog;
    private ArrayList<String> tags;

    /**
     * Raw flag strings; only "1" counts as set, so "true", "01" or null all read as false.
     */
    private String recommendedFlag;
    private String featuredFlag;
    private String newFlag;
    private String iconUrl;

    @SerializedName("relativeApps")
    private ArrayList<AppInfo> relativeApps;

    public AppInfo.UpdateInfo getAppVersion() {
        return appVersion;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setRecommendedFlag(String recommendedFlag) {
        this.recommendedFlag = recommendedFlag;
    }

    public void setFeaturedFlag(String featuredFlag) {
        this.featuredFlag = featuredFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isRecommended() {
        // Calling equals on the constant returns false for a null flag instead of throwing.
        return "1".equals(recommendedFlag);
    }

    public boolean isFeatured() {
        return "1".equals(featuredFlag);
    }

    public boolean isNew() {
        return "1".equals(newFlag);
    }

    public ArrayList<AppInfo> getRelativeApps() {
        return relativeApps;
    }

}
