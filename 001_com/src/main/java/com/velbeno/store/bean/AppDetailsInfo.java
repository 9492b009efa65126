/*
 * Holds the full detail record of one store app and can pass it between components as a
 * Parcelable. Every field is written to a Parcel and read back by CREATOR in one fixed order,
 * through the setters. getDownloadInfo turns the detail fields into a DownloadInfo on first use
 * and keeps that object for later calls. The cached DownloadInfo is not part of the parcel, so a
 * copy read from a Parcel builds its own on first request.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsInfo implements Parcelable {
    private String id;
    private String name;
    private String pkName;
    private String version;
    /**
     * Kept as text, but getDownloadInfo parses it with Integer.valueOf, so it must then hold a
     * decimal integer.
     */
    private String versionCode;
    /**
     * Written and read as an int in the parcel.
     */
    private int appStatus;
    private String cateName;
    private String cateId;
    /**
     * Kept as text, but getDownloadInfo parses it with Long.valueOf, so it must then hold a
     * decimal number.
     */
    private String size;
    private String description;
    private String iconUrl;
    private String minVersion;
    private String developer;
    private String updateTime;
    private String type;
    private String age;
    private String ratingInfo;
    private String price;
    private int rating;
    private int downloadNum;
    private int reviewNum;
    private int searchNum;
    private int upgradeType;
    private String apkUrl;
    /**
     * Both flags start false and travel through the parcel as one byte each, 1 for true and 0 for
     * false.
     */
    private boolean isShowStrategy = false;
    private boolean isFirstRelease = false;
    private String controlStyle;
    private String strategyUrl;
    /**
     * Both flags start true, so a record whose setters are never called reports true for each.
     */
    private boolean isLike = true;
    private boolean isHate = true;
    private String reportJson;

    /**
     * Lazily built cache. It is not written to the parcel and not rebuilt when the fields it was
     * made from change later.
     */
    private DownloadInfo downloadInfo;

    /**
     * Parcelled as a string list. A copy read back from a Parcel always holds an ArrayList here,
     * never null.
     */
    private List<String> screenShots;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRatingInfo() {
        return ratingInfo;
    }

    public void setRatingInfo(String ratingInfo) {
        this.ratingInfo = ratingInfo;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public void setSearchNum(int searchNum) {
        this.searchNum = searchNum;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setShowStrategy(boolean isShowStrategy) {
        this.isShowStrategy = isShowStrategy;
    }

    public void setFirstRelease(boolean isFirstRelease) {
        this.isFirstRelease = isFirstRelease;
    }

    public String getControlStyle() {
        return controlStyle;
    }

    public void setControlStyle(String controlStyle) {
        this.controlStyle = controlStyle;
    }

    public void setStrategyUrl(String strategyUrl) {
        this.strategyUrl = strategyUrl;
    }

    public List<String> getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(List<String> screenShots) {
        this.screenShots = screenShots;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public boolean isHate() {
        return isHate;
    }

    public void setHate(boolean isHate) {
        this.isHate = isHate;
    }

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
	
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	/**
	 * Builds the DownloadInfo once from the current fields and returns the same object on every
	 * later call. Setters called after the first call do not reach the cached object.
	 * Integer.valueOf and Long.valueOf throw NumberFormatException when versionCode or size is
	 * null or not a number, and in that case nothing is cached.
	 */
	public DownloadInfo getDownloadInfo() {
		if (downloadInfo == null) {
            // version fills both the current and the new version slots, and the downloaded size
            // starts at 0.
            downloadInfo = new DownloadInfo(this.iconUrl, 
                    this.apkUrl, this.name, 
                    Integer.valueOf(this.versionCode), 
                    this.version, this.version, 
                    this.pkName, Long.valueOf(this.size), 0);
            // The app id is not a constructor argument, so it is copied in separately.
            downloadInfo.setAppId(this.id);
        }
        return downloadInfo;
	}

    public String getReportJson() {
        return reportJson;
    }

    public void setReportJson(String reportJson) {
        this.reportJson = reportJson;
    }

    /**
     * No file descriptors are written, so the flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in CREATOR. Adding, removing or moving a field on one
     * side without the other shifts every later value, for example making an int field read bytes
     * that belong to a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pkName);
        dest.writeString(version);
        dest.writeString(versionCode);
        dest.writeInt(appStatus);
        dest.writeString(cateName);
        dest.writeString(cateId);
        dest.writeString(size);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(minVersion);
        dest.writeString(developer);
        dest.writeString(updateTime);
        dest.writeString(type);
        dest.writeString(age);
        dest.writeString(ratingInfo);
        dest.writeString(price);
        dest.writeInt(rating);
        dest.writeInt(downloadNum);
        dest.writeInt(reviewNum);
        dest.writeInt(searchNum);
        dest.writeInt(upgradeType);
        dest.writeString(apkUrl);
        // Booleans have no fixed order of their own here. They sit between the other fields and
        // are read back with != 0, so any non-zero byte reads as true.
        dest.writeByte((byte) (isShowStrategy ? 1 : 0));
        dest.writeByte((byte) (isFirstRelease ? 1 : 0));
        dest.writeString(controlStyle);
        dest.writeString(strategyUrl);
        // The list is written between the strategy URL and the like flag, and CREATOR reads it at
        // that same spot.
        dest.writeStringList(screenShots);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeByte((byte) (isHate ? 1 : 0));
        dest.writeString(reportJson);
    }

    /**
     * A raw Creator is used, so createFromParcel returns Object. The declared type still lets
     * Parcel callers receive an AppDetailsInfo.
     */
    public static final Parcelable.Creator<AppDetailsInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            // The copy is filled through the setters in the exact order writeToParcel wrote the
            // values. It starts with no cached DownloadInfo.
            AppDetailsInfo appDetailsInfo = new AppDetailsInfo();
            appDetailsInfo.setId(source.readString());
            appDetailsInfo.setName(source.readString());
            appDetailsInfo.setPkName(source.readString());
            appDetailsInfo.setVersion(source.readString());
            appDetailsInfo.setVersionCode(source.readString());
            appDetailsInfo.setAppStatus(source.readInt());
            appDetailsInfo.setCateName(source.readString());
            appDetailsInfo.setCateId(source.readString());
            appDetailsInfo.setSize(source.readString());
            appDetailsInfo.setDescription(source.readString());
            appDetailsInfo.setIconUrl(source.readString());
            appDetailsInfo.setMinVersion(source.readString());
            appDetailsInfo.setDeveloper(source.readString());
            appDetailsInfo.setUpdateTime(source.readString());
            appDetailsInfo.setType(source.readString());
            appDetailsInfo.setAge(source.readString());
            appDetailsInfo.setRatingInfo(source.readString());
            appDetailsInfo.setPrice(source.readString());
            appDetailsInfo.setRating(source.readInt());
            appDetailsInfo.setDownloadNum(source.readInt());
            appDetailsInfo.setReviewNum(source.readInt());
            appDetailsInfo.setSearchNum(source.readInt());
            appDetailsInfo.setUpgradeType(source.readInt());
            appDetailsInfo.setApkUrl(source.readString());
            appDetailsInfo.setShowStrategy(source.readByte() != 0);
            appDetailsInfo.setFirstRelease(source.readByte() != 0);
            appDetailsInfo.setControlStyle(source.readString());
            appDetailsInfo.setStrategyUrl(source.readString());
            // readStringList fills a list the caller supplies, so a fresh ArrayList is made for
            // each copy.
            ArrayList<String> screenShots = new ArrayList<String>();
            source.readStringList(screenShots);
            appDetailsInfo.setScreenShots(screenShots);
            appDetailsInfo.setLike(source.readByte() != 0);
            appDetailsInfo.setHate(source.readByte() != 0);
            appDetailsInfo.setReportJson(source.readString());
            return appDetailsInfo;
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a real AppDetailsInfo array, so callers can cast it to AppDetailsInfo[].
            return new AppDetailsInfo[size];
        }

    };

    /**
     * Shows the cached downloadInfo only if getDownloadInfo has already built it; otherwise it
     * prints null.
     */
    @Override
    public String toString() {
        return "AppDetailsInfo [id=" + id + ", name=" + name + ", pkName="
                + pkName + ", version=" + version + ", versionCode="
                + versionCode + ", appStatus=" + appStatus + ", cateName="
                + cateName + ", cateId=" + cateId + ", size=" + size
                + ", description=" + description + ", iconUrl=" + iconUrl
                + ", minVersion=" + minVersion + ", developer=" + developer
                + ", updateTime=" + updateTime + ", type=" + type + ", age="
                + age + ", ratingInfo=" + ratingInfo + ", price=" + price
                + ", rating=" + rating + ", downloadNum=" + downloadNum
                + ", reviewNum=" + reviewNum + ", searchNum=" + searchNum
                + ", upgradeType=" + upgradeType + ", apkUrl=" + apkUrl
                + ", isShowStrategy=" + isShowStrategy + ", isFirstrelease="
                + isFirstRelease + ", controlStyle=" + controlStyle
                + ", strategyUrl=" + strategyUrl + ", isLike=" + isLike
                + ", isHate=" + isHate + ", downloadInfo=" + downloadInfo
                + ", screenShots=" + screenShots + "]";
    }
    
}
