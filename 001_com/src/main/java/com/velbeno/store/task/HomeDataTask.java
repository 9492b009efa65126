/*
 * Fetches the start info first. If that request has an HTTP error, the task switches to the IP
 * host, retries once and reports which host failed. It then loads the home blocks, falls back to
 * or merges with the cached copy, and publishes the result on the application. The big data URL
 * decides whether the reporter is initialized. A local broadcast always ends the run, even after
 * an exception.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.loader.BigDataLoader;
import com.velbeno.store.loader.HomeLoader;
import com.velbeno.store.request.ListBlockByVersionRequest;
import com.velbeno.store.request.ObtainStartInfoRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.HomeDataCache;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.utils.UrlChecker;
import com.velbeno.store.utils.UrlConfig;

public class HomeDataTask implements Runnable {
    private static String TAG = "GetHomeDataTask";
    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        BigDataLoader loader = new BigDataLoader(context);
        ObtainStartInfoRequest req = new ObtainStartInfoRequest(context, loader);
        req.execute();
        // The first HTTP error enables the IP host in UrlConfig and retries with a fresh loader
        // and request.
        if (loader.isHttpError()) {
            Log.i(TAG, "openReserveHost");
            UrlConfig.enableIpAddress();
            loader = new BigDataLoader(context);
            req = new ObtainStartInfoRequest(context, loader);
            req.execute();
            // A second failure is judged by a reachability check. If the outside URL answers, the
            // reserve host is reported; if not, only a network error is logged.
            if (loader.isHttpError()) {
                if (UrlChecker.isUrlReachable("http://www.qq.com/")) {
                    Log.i(TAG, "Reserve Host is unavailable");
                    AnalyticsEvents.reportDnsError("203.0.113.10");
                } else {
                    Log.e(TAG, "net error!");
                }
            } else {
                // Success on the retry means only the primary host failed, so the primary host is
                // reported.
                Log.i(TAG, "Host is unavailable");
                AnalyticsEvents.reportDnsError("www.appshop.example");
            }
        }

        // HomeData
        HomeLoader homeLoader = new HomeLoader(context);
        ListBlockByVersionRequest homeReq = new ListBlockByVersionRequest(context, homeLoader);
        homeReq.execute();
        HomeData data = homeLoader.getHomeData();

        try {
            // Null data falls back to the cache. Empty tabs get the cached tabs appended in place,
            // without saving. Only data with tabs, or with null tabs, is saved back to the cache.
            if (data == null) {
                data = HomeDataCache.readHomeData(context);
            } else if (data.getTabs() != null && data.getTabs().size() == 0) {
                HomeData oldData = HomeDataCache.readHomeData(context);
                if (oldData != null && oldData.getTabs() != null) {
                    data.getTabs().addAll(oldData.getTabs());
                    Log.i(TAG, "load homedata in cache!");
                }
            } else {
                HomeDataCache.saveHomeDataAsync(context, data);
            }

            BaseApplication.getInstance().setHomeData(data);
            // The reporter is on unless the URL is exactly "off". For example, "off" disables it,
            // while "" or any other value enables it.
            if (TextUtils.isEmpty(loader.getBigDataUrl()) || !TextUtils.equals("off", loader.getBigDataUrl())) {
                AnalyticsEvents.reportInitOnOff(true);
                SkyReporter.init(BaseApplication.getInstance());
                SkyReporter.setInitialized(true);
            } else {
                AnalyticsEvents.reportInitOnOff(false);
                SkyReporter.setInitialized(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The update broadcast is sent from finally, so listeners hear of the refresh even
            // when the cache or reporter code throws.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velbeno.store.intent.action.http_home_data_update"));
        }
    }
}
