/*
 * Carries the identity of a clicked app (id, name, package, version, version code and two category
 * strings) for nesting inside the tracers. It is filled either from an AppInfo bean or field by
 * field through the setters. CREATOR uses the setters when it restores an instance from a Parcel,
 * reading in the order writeToParcel writes. toJson always emits the five identity fields and adds
 * the two category fields only when they have content.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.CommonUtils;

/**
 * 点击App的相关信息
 */
public class AppTraceInfo implements Parcelable {

    private String id = null;
    private String name = null;
    private String packageName = null;
    private String version = null;
    private String versionCode = null;
    private String cateId = null;
    private String cateName = null;

    public static final Creator<AppTraceInfo> CREATOR = new Creator<AppTraceInfo>() {

        @Override
        public AppTraceInfo createFromParcel(Parcel in) {
            AppTraceInfo appInfo = new AppTraceInfo();
            appInfo.setId(in.readString());
            appInfo.setName(in.readString());
            appInfo.setPackageName(in.readString());
            appInfo.setVersion(in.readString());
            appInfo.setVersionCode(in.readString());
            appInfo.setCateId(in.readString());
            appInfo.setCateName(in.readString());
            return appInfo;
        }

        @Override
        public AppTraceInfo[] newArray(int size) {
            return new AppTraceInfo[size];
        }
    };

    public AppTraceInfo() {
    }

    /**
     * Maps the bean onto the trace fields: the subtitle becomes cateId and the tagline becomes
     * cateName, both routed through the setters so their line feeds are stripped. The numeric
     * version code is stored as text, so 42 becomes "42".
     */
    public AppTraceInfo(AppInfo appInfo) {
        this.id = appInfo.getDisplayId();
        this.name = appInfo.getTitle();
        this.packageName = appInfo.getPackageName();
        this.version = appInfo.getVersionName();
        this.versionCode = String.valueOf(appInfo.getVersionCode());
        this.setCateId(appInfo.getSubtitle());
        this.setCateName(appInfo.getTagline());
    }

    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("id", this.id));
        json.append(", ");
        json.append(CommonUtils.toJsonField("name", this.name));
        json.append(", ");
        json.append(CommonUtils.toJsonField("packageName", this.packageName));
        json.append(", ");
        json.append(CommonUtils.toJsonField("version", this.version));
        json.append(", ");
        json.append(CommonUtils.toJsonField("versionCode", this.versionCode));
        // cateId and cateName are skipped when ParamUtils.isEmpty reports them empty, so the
        // object has five to seven keys. The comma is appended inside each branch so that the
        // separators stay valid whichever fields are present.
        if (!ParamUtils.isEmpty(this.cateId)) {
            json.append(", ");
            json.append(CommonUtils.toJsonField("cateId", this.cateId));
        }
        if (!ParamUtils.isEmpty(this.cateName)) {
            json.append(", ");
            json.append(CommonUtils.toJsonField("cateName", this.cateName));
        }
        json.append('}');

        return json.toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setCateId(String cateId) {
        // Removes every line feed, so "Games\nPuzzle" is stored as "GamesPuzzle"; null stays null
        // and carriage returns are left in place.
        this.cateId = cateId != null ? cateId.replace("\n", "") : cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName != null ? cateName.replace("\n", "") : cateName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings in a fixed order. CREATOR reads them back in the same order, so cateId and
        // cateName pass through the stripping setters a second time, which changes nothing.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeString(this.version);
        dest.writeString(this.versionCode);
        dest.writeString(this.cateId);
        dest.writeString(this.cateName);
    }
}
