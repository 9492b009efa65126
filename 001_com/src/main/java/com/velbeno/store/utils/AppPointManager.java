package com.velbeno.store.utils;

import android.text.TextUtils;

import com.velbeno.store.bean.ApkDownloadInfo;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.bean.AppPointResponse.AppPointItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that reward points ("mibi") for being opened: up to three rewards each, pointStatus
 * counting those already gained.
 */
public class AppPointManager {

    private static final AppPointManager INSTANCE = new AppPointManager();

    private List<AppPointItem> appPoints = new ArrayList<AppPointItem>();

    public static AppPointManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAppPoints(List<AppPointItem> points) {
        appPoints = points == null ? new ArrayList<AppPointItem>() : new ArrayList<AppPointItem>(points);
    }

    /** The next reward of this app has been gained. */
    public synchronized void markPointGained(String appId) {
        for (AppPointItem item : appPoints) {
            if (TextUtils.equals(appId, item.getAppId())) {
                item.setPointStatus(item.getPointStatus() + 1);
            }
        }
    }

    /**
     * Tags an installed app with its rewards: the three points, the next one's index as position
     * (-1 when none is left) and the store app id. True when a reward is still to be gained.
     */
    public synchronized boolean isPriority(ApkDownloadInfo info) {
        ApkInfo apk = info.getApkInfo();
        info.setPosition(-1);
        for (AppPointItem item : appPoints) {
            if (apk != null && TextUtils.equals(apk.getPackageName(), item.getPackageName())) {
                apk.setAppId(item.getAppId());
                info.setProgress(item.getFirstPoint());
                info.setTotal(item.getSecondPoint());
                info.setState(item.getThirdPoint());
                int next = item.getPointStatus();
                int[] points = {item.getFirstPoint(), item.getSecondPoint(), item.getThirdPoint()};
                if (next >= 0 && next < points.length && points[next] > 0) {
                    info.setPosition(next);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
