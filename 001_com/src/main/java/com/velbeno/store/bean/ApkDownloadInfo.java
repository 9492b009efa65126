/*
 * Mutable record of one APK download: progress against a total, a state code, a paused flag, the
 * ApkInfo it belongs to and a list position. Values are set and read through plain accessors, and
 * nothing here checks them against each other.
 */
package com.velbeno.store.bean;

public class ApkDownloadInfo {

    /**
     * Defaults to -1, not 0, until setPosition assigns a value.
     */
    private int position = -1;
    private int progress;
    private int total;
    private int state;
    private ApkInfo apkInfo;
    private boolean paused;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
