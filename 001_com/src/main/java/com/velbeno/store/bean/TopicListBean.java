package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The player apps able to play one video.
 */
public class TopicListBean extends BaseResponse {

    @SerializedName("list")
    private List<VideoInfo> videos;

    public List<VideoInfo> getVideos() {
        return videos;
    }

    /**
     * A player app: its APK to download, and the intent (launchInfo) that plays the video in it.
     */
    public static class VideoInfo {
        @SerializedName("appId")
        private String appId;
        @SerializedName("name")
        private String name;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("iconPath")
        private String iconPath;
        @SerializedName("apkUrl")
        private String apkUrl;
        @SerializedName("apkSize")
        private long apkSize;
        @SerializedName("versionCode")
        private int versionCode;
        @SerializedName("versionName")
        private String versionName;
        @SerializedName("minVersionCode")
        private int minVersionCode;
        @SerializedName("launchInfo")
        private RecommendResponse.RecommendItem launchInfo;

        public String getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public long getApkSize() {
            return apkSize;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }

        public RecommendResponse.RecommendItem getLaunchInfo() {
            return launchInfo;
        }
    }
}
