/*
 * Adds to the AppInfo record three fields that are set and read through plain accessors: a
 * Drawable icon, a path string and a checked flag.
 */
package com.velbeno.store.bean;

import android.graphics.drawable.Drawable;

public class ApkInfo extends AppInfo {
    private Drawable icon;
    private String path;
    /**
     * Starts false; only setChecked changes it.
     */
    private boolean checked = false;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
