/*
 * Holds one store app entry as Gson reads it from JSON keys such as "appid", "biconPath" and
 * "apkUrl", and passes it between Android components as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two lists must change
 * together. Through RankingItem it exposes its icon URL and name as getImageUrl and getName, which
 * return the same fields as getIconUrl and getTitle. The inner UpdateInfo carries version and
 * download data for an update response.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppInfo implements Parcelable, RankingItem {
    @SerializedName("id")
    private String contentId;
    @SerializedName("appid")
    private String appId;
    @SerializedName("name")
    private String name;
    @SerializedName("biconPath")
    private String iconPath;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("versionName")
    private String versionName;
    private String subtitle;
    private String tagline;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("downloadNum")
    private long downloadNum;
    @SerializedName("visualDownloadNum")
    private long visualDownloadNum;
    @SerializedName("apkSize")
    private long apkSize;
    @SerializedName("apkUrl")
    private String apkUrl;
    @SerializedName("apkMd5")
    private String apkMd5;

    @SerializedName("updateTime")
    private String updateTime;

    private int rank;
    private int ratingCount;
    /**
     * Gson fills objects made through the no-argument constructor, so a response with no "rating"
     * key leaves this at -1, which sets it apart from a real zero rating.
     */
    private float rating = -1;

    // check whether the application is selected, by default, it's not.
    private boolean selected;

    private String promoText;

    @SerializedName("description")
    private String description;

    @SerializedName("controlStyle")
    private String controlStyle;

    @SerializedName("preiconPaths")
    private ArrayList<String> preIconPaths;

    @SerializedName("safecert")
    private String safeCert;

    @SerializedName("review")
    private String review;

    @SerializedName("shortDesc")
    private String shortDesc;

    /**
     * 度币价格
     */
    @SerializedName("beeCoin")
    private String beeCoin;

    public AppInfo() {
    }

    /**
     * Rebuilds an entry from a Parcel. Each read must match the type and position of its write in
     * writeToParcel, or every later field gets shifted bytes; for example, reading versionCode
     * with readLong instead of readInt would misread all fields after it.
     */
    protected AppInfo(Parcel in) {
        contentId = in.readString();
        appId = in.readString();
        name = in.readString();
        iconPath = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        subtitle = in.readString();
        tagline = in.readString();
        packageName = in.readString();
        downloadNum = in.readLong();
        visualDownloadNum = in.readLong();
        apkSize = in.readLong();
        apkUrl = in.readString();
        apkMd5 = in.readString();
        updateTime = in.readString();
        promoText = in.readString();
        description = in.readString();
        controlStyle = in.readString();
        // createStringArrayList mirrors writeStringList, so a null list written there comes back
        // as null.
        preIconPaths = in.createStringArrayList();
        safeCert = in.readString();
        review = in.readString();
        shortDesc = in.readString();
        rank = in.readInt();
        ratingCount = in.readInt();
        rating = in.readFloat();
        // The boolean travels as a byte: 1 for true and 0 for false, and any non-zero byte reads
        // as true.
        selected = in.readByte() != 0;
        beeCoin = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int, float and byte fields rank, ratingCount, rating and selected go after all the
        // strings and the list, matching the constructor, and beeCoin comes last.
        dest.writeString(contentId);
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(iconPath);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(subtitle);
        dest.writeString(tagline);
        dest.writeString(packageName);
        dest.writeLong(downloadNum);
        dest.writeLong(visualDownloadNum);
        dest.writeLong(apkSize);
        dest.writeString(apkUrl);
        dest.writeString(apkMd5);
        dest.writeString(updateTime);
        dest.writeString(promoText);
        dest.writeString(description);
        dest.writeString(controlStyle);
        dest.writeStringList(preIconPaths);
        dest.writeString(safeCert);
        dest.writeString(review);
        dest.writeString(shortDesc);
        dest.writeInt(rank);
        dest.writeInt(ratingCount);
        dest.writeFloat(rating);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(beeCoin);
    }

    /**
     * Android uses this creator to rebuild AppInfo objects, and arrays of them, from a Parcel; it
     * always makes a plain AppInfo, never a subclass.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Returns the visualDownloadNum key, which is kept apart from downloadNum; nothing in this
     * class derives one from the other.
     */
    public long getVisualDownloadNum() {
        return visualDownloadNum;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getReview() {
        return review;
    }

    public String getSafeCert() {
        return safeCert;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this entry and in
     * later parcels.
     */
    public ArrayList<String> getPreIconPaths() {
        return preIconPaths;
    }

    public String getControlStyle() {
        return controlStyle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Serves RankingItem's image with the same iconPath value that getIconUrl returns.
     */
    @Override
    public String getImageUrl() {
        return iconPath;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 获取度币价格
     */
    public String getBeeCoin() {
        return beeCoin;
    }

    /**
     * Picks the first non-empty id: appId wins, else contentId, and if both are empty it returns
     * appId as is, which may be null or "". Example: appId "" and contentId "42" yield "42"; appId
     * "7" yields "7" whatever contentId holds.
     */
    public String getDisplayId() {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        } else if (!TextUtils.isEmpty(contentId)) {
            return contentId;
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Same value as getName; both read name.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTagline() {
        return tagline;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Declared as a non-static inner class. Its versionCode and apkSize are strings and its
     * updateTime a long, unlike the outer fields with those names.
     */
    public class UpdateInfo extends BaseResponse {
        @SerializedName("versionName")
        private String versionName;
        @SerializedName("versionCode")
        private String versionCode;
        @SerializedName("updateTime")
        private long updateTime;
        @SerializedName("apkSize")
        private String apkSize;
        @SerializedName("updateDesc")
        private String updateDesc;
        @SerializedName("apkUrl")
        private String apkUrl;
        @SerializedName("adFlag")
        private String adFlag;
        @SerializedName("developer")
        private String developer;

        public String getVersionName() {
            return versionName;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getApkSize() {
            return apkSize;
        }

        public String getUpdateDesc() {
            return updateDesc;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public String getDeveloper() {
            return developer;
        }

        public String getAdFlag() {
            return adFlag;
        }
    }
}
