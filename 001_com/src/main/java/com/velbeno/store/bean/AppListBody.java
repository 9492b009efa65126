/*
 * Request body for reporting installed apps: callers fill AppListEntry objects through setters,
 * collect them in an ArrayList and pass it to setAppList, and Gson writes the list under the
 * lowercase key applist.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * App信息上报Bean
 */
public class AppListBody {
    @SerializedName("applist")
    private ArrayList<AppListEntry> appList;

    public void setAppList(ArrayList<AppListEntry> appList) {
        this.appList = appList;
    }

    /**
     * One app, described by its package name, signature SHA-1 string and version code, each set by
     * the caller before serializing.
     */
    public static class AppListEntry {
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("signatureSha1")
        private String signatureSha1;
        @SerializedName("versionCode")
        private int versionCode;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSignatureSha1(String signatureSha1) {
            this.signatureSha1 = signatureSha1;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }
}
