/*
 * Outgoing record of one app's version and install result, filled through setters. It exposes no
 * getters; each value is tied to the JSON key named on its field.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class AppVersionReport {

    /**
     * Uses the lowercase key appid, unlike the camel-case keys of the other fields.
     */
    @SerializedName("appid")
    private String appId;

    @SerializedName("date")
    private String date;

    /**
     * Every value, the version code included, is a String, so numbers are carried as JSON strings.
     */
    @SerializedName("versionCode")
    private String versionCode;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("flag")
    private String flag;

    @SerializedName("msg")
    private String msg;

    @SerializedName("installType")
    private String installType;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

}
