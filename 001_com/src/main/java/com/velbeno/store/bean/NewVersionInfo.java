/*
 * Describes an available update of this app: current and new version codes and names, the status
 * and level flags, and where the package can be downloaded, with its size and md5. isUpgradable
 * decides from status and the two version codes whether to offer the update, and getAppInfo turns
 * the same data into an AppInfo for this app's own package the first time it is asked and caches
 * it. The object can be passed in a Parcel, whose writer and CREATOR handle the same fields in the
 * same order.
 */
package com.velbeno.store.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.store.AppResourceIds;

public class NewVersionInfo implements Parcelable {

    /**
     * Starts at 0 and changes only through setUpgradeType.
     */
    private int upgradeType = 0;
    private int status;
    private int currVersion;
    private String currVersionName;
    private int newVersion;
    private String newVersionName;
    private int level;
    private String time;

    private long size;
    private String url;
    private String desc;
    private String md5;

    private String cachePath;
    /**
     * Changed only through setThirdPartyUpgrade and read by toString.
     */
    private boolean thirdPartyUpgrade = false;

    /**
     * Cached by getAppInfo; null until the first call.
     */
    private AppInfo appInfo;


    public NewVersionInfo() {
    }


    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurrVersion(int currVersion) {
        this.currVersion = currVersion;
    }


    public String getCurrVersionName() {
        return currVersionName;
    }


    public void setCurrVersionName(String currVersionName) {
        this.currVersionName = currVersionName;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * True only when status is 0 and the new code is strictly higher, e.g. currVersion 12 with
     * newVersion 13 gives true, while equal codes or any non-zero status give false.
     */
    public boolean isUpgradable() {
        return (status == 0 && newVersion > currVersion);
    }

    /**
     * Only level 0 counts as normal; any other value, negative included, returns false.
     */
    public boolean isLevelNormal() {
        return (level == 0);
    }


    public void setThirdPartyUpgrade(boolean value) {
        thirdPartyUpgrade = value;
    }

    /**
     * Fills an AppInfo that points at this app itself: the name comes from the app's string
     * resources and the package from the Context, while url, newVersion, newVersionName, size and
     * md5 come from this object; appId is set to an empty string.
     */
    private void buildAppInfo(Context context) {
        appInfo = new AppInfo();
        appInfo.setAppId("");
        appInfo.setApkUrl(url);
        appInfo.setName(context.getString(AppResourceIds.StringIds.app_name));
        appInfo.setVersionCode(Integer.valueOf(newVersion).intValue());
        appInfo.setVersionName(newVersionName);
        appInfo.setPackageName(context.getPackageName());
        appInfo.setApkSize(Long.valueOf(size).longValue());
        appInfo.setApkMd5(md5);
    }

    /**
     * Builds the AppInfo only on the first call and then returns the same object, so setters
     * called later, such as setUrl or setMd5, do not reach an AppInfo already returned.
     */
    public AppInfo getAppInfo(Context context) {
        if (appInfo == null) {
            buildAppInfo(context);
        }
        return appInfo;
    }

    @Override
    public String toString() {
        return "NewVersionInfo [upgradeType=" + upgradeType + ", status=" + status + ", currVersion=" + currVersion + ", currVersionName="
                + currVersionName + ", newVersion=" + newVersion + ", newVersionName=" + newVersionName + ", level=" + level + ", time=" + time
                + ", size=" + size + ", url=" + url + ", desc=" + desc + ", md5=" + md5 + ", cachePath=" + cachePath + ", isThirdPartyUpgrade="
                + thirdPartyUpgrade + "]";
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These thirteen values are the whole parcel; thirdPartyUpgrade and the cached appInfo are
        // not written, so a copy read back has them at false and null.
        dest.writeInt(upgradeType);
        dest.writeInt(status);
        dest.writeInt(currVersion);
        dest.writeString(currVersionName);
        dest.writeInt(newVersion);
        dest.writeString(newVersionName);
        dest.writeInt(level);
        dest.writeString(time);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeString(desc);
        dest.writeString(md5);
        dest.writeString(cachePath);
    }

    public static final Creator<NewVersionInfo> CREATOR = new Creator<NewVersionInfo>() {
        @Override
        public NewVersionInfo createFromParcel(Parcel source) {
            // Reads through the setters in exactly the order writeToParcel wrote the values;
            // reordering either side shifts every later field.
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            newVersionInfo.setUpgradeType(source.readInt());
            newVersionInfo.setStatus(source.readInt());
            newVersionInfo.setCurrVersion(source.readInt());
            newVersionInfo.setCurrVersionName(source.readString());
            newVersionInfo.setNewVersion(source.readInt());
            newVersionInfo.setNewVersionName(source.readString());
            newVersionInfo.setLevel(source.readInt());
            newVersionInfo.setTime(source.readString());
            newVersionInfo.setSize(source.readLong());
            newVersionInfo.setUrl(source.readString());
            newVersionInfo.setDesc(source.readString());
            newVersionInfo.setMd5(source.readString());
            newVersionInfo.setCachePath(source.readString());
            return newVersionInfo;
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            return new NewVersionInfo[size];
        }
    };
}
