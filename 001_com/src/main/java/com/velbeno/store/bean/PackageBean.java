/*
 * Gson model carrying only a package name, read from the packageName key.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 包信息
 */
public class PackageBean {
    @SerializedName("packageName")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
