/*
 * Describes one app download as a Parcelable: where to get the icon and APK, the version and
 * package, sizes, status and progress. Two instances are equal when they share the same APK URL
 * and package name, whatever their progress or status, so an updated record still matches its
 * entry in a set or map. getDownloadFile turns the APK URL into a local File through
 * DownloadFiles. writeToParcel and CREATOR must keep one shared field order.
 */
package com.velbeno.store.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.download.DownloadFiles;

import java.io.File;

public class DownloadInfo implements Parcelable {
    private String iconUrl;
    private String apkUrl;

    private String name;
    private int appCode;
    private String appVersion;
    private String appNewVersion;
    private String appPkg;

    /**
     * Sizes are longs, so they hold values past the int range.
     */
    private long appSize;
    private long downloadedSize;

    /**
     * Both are plain ints. This class gives them no meaning and passes them through the parcel
     * unchanged.
     */
    private int downloadStatus;
    private int downloadType;

    /**
     * Not written to the parcel, so a copy read back from a Parcel has it null.
     */
    private String skyReportJson;
    private String appCateId;
    private String appCateName;
    private String appId;
    private String blockId;

    /**
     * Starts at -1 and keeps that value until setProgress is called. It is parcelled as a float.
     */
    private float progress = -1;
    private String downloadPath;

    /**
     * Used by CREATOR, which fills every parcelled field through the setters.
     */
    public DownloadInfo() {

    }

    /**
     * Sets the app and size fields only. Ids, category, status, type, path and report data keep
     * their defaults, and progress stays -1.
     */
    public DownloadInfo(String iconUrl, String apkUrl, String name,
            int appCode, String appVersion, String appNewVersion,
            String appPkg, long appSize, long downloadedSize) {
        this.iconUrl = iconUrl;
        this.apkUrl = apkUrl;
        this.name = name;
        this.appCode = appCode;
        this.appVersion = appVersion;
        this.appNewVersion = appNewVersion;
        this.appPkg = appPkg;
        this.appSize = appSize;
        this.downloadedSize = downloadedSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppNewVersion(String appVersion) {
        this.appNewVersion = appVersion;
    }

    public String getAppNewVersion() {
        return appNewVersion;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setAppCateId(String appCateId) {
        this.appCateId = appCateId;
    }

    public String getAppCateId() {
        return appCateId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppCateName() {
        return appCateName;
    }

    public void setAppCateName(String appCateName) {
        this.appCateName = appCateName;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    /**
     * Returns null when apkUrl is empty. Otherwise the file name comes from the URL, so two
     * records with the same apkUrl resolve to the same local file.
     */
    public File getDownloadFile(Context context) {
        File downloadFile = null;
        if (!ParamUtils.isEmpty(apkUrl)) {
            String fileName = DownloadFiles.getFileName(apkUrl);
            downloadFile = DownloadFiles.getFile(context, fileName);
        }
        return downloadFile;
    }

    public void setSkyReportJson(String skyReportJson) {
        this.skyReportJson = skyReportJson;
    }

    public String getSkyReportJson() {
        return skyReportJson;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is not the declaration order: the category id and name follow the package
     * name. CREATOR must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(apkUrl);

        dest.writeString(name);
        dest.writeInt(appCode);
        dest.writeString(appVersion);
        dest.writeString(appNewVersion);
        dest.writeString(appPkg);
        dest.writeString(appCateId);
        dest.writeString(appCateName);

        dest.writeLong(appSize);
        dest.writeLong(downloadedSize);

        dest.writeInt(downloadStatus);
        dest.writeInt(downloadType);
        dest.writeString(appId);
        dest.writeString(blockId);

        // Progress and path come last, and CREATOR reads them last.
        dest.writeFloat(progress);
        dest.writeString(downloadPath);
    }

    /**
     * Raw Creator: createFromParcel returns Object and newArray returns a typed DownloadInfo
     * array.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            DownloadInfo downloadInfo = new DownloadInfo();

            downloadInfo.setIconUrl(source.readString());
            downloadInfo.setApkUrl(source.readString());

            downloadInfo.setName(source.readString());
            downloadInfo.setAppCode(source.readInt());
            downloadInfo.setAppVersion(source.readString());
            downloadInfo.setAppNewVersion(source.readString());
            downloadInfo.setAppPkg(source.readString());
            downloadInfo.setAppCateId(source.readString());
            downloadInfo.setAppCateName(source.readString());

            downloadInfo.setAppSize(source.readLong());
            downloadInfo.setDownloadedSize(source.readLong());

            downloadInfo.setDownloadStatus(source.readInt());
            downloadInfo.setDownloadType(source.readInt());
            downloadInfo.setAppId(source.readString());
            downloadInfo.setBlockId(source.readString());

            downloadInfo.setProgress(source.readFloat());
            downloadInfo.setDownloadPath(source.readString());

            return downloadInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Only apkUrl and appPkg decide equality. Two nulls count as equal, and a subclass instance
     * never equals a DownloadInfo because the classes are compared.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        DownloadInfo other = (DownloadInfo) object;
        // Each field check handles null on this side first, so equals never calls a method on a
        // null field.
        if (apkUrl == null) {
            if (other.apkUrl != null)
                return false;
        } else if (!apkUrl.equals(other.apkUrl))
            return false;
        if (appPkg == null) {
            if (other.appPkg != null)
                return false;
        } else if (!appPkg.equals(other.appPkg))
            return false;
        return true;
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike. With both fields null the
     * result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apkUrl == null) ? 0 : apkUrl.hashCode());
        result = prime * result + ((appPkg == null) ? 0 : appPkg.hashCode());
        return result;
    }

    /**
     * Prints a subset of the fields for logging. The category, size and progress details beyond
     * those listed do not appear.
     */
    @Override
    public String toString() {
        return "DownloadInfo [iconUrl=" + iconUrl + ", apkUrl=" + apkUrl
                + ", name=" + name + ", appCode=" + appCode + ", appVersion="
                + appVersion + ", appNewVersion=" + appNewVersion + ", appPkg="
                + appPkg + ", appSize=" + appSize + ", downloadedSize="
                + downloadedSize + ", downloadStatus=" + downloadStatus
                + ", downloadType=" + downloadType + ", appId=" + appId
                + ", blockId=" + blockId
                + ", skyResportJson: " + skyReportJson + "]";
    }
}
