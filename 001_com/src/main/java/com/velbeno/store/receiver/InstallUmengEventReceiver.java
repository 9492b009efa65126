/*
 * Turns the store's own install-progress broadcasts into analytics events. registerActions must be
 * called with a Context before any broadcast can arrive. onReceive ignores any broadcast whose
 * extra_from_package is not this app's package. It then maps extra_installing_type to a report:
 * the prepare action reports codes 101, 100 and 103, and the finished action reports only 102.
 */
package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velbeno.store.utils.AnalyticsEvents;

/**
 * 根据安装的类型上报事件
 */
public class InstallUmengEventReceiver extends BroadcastReceiver {
    /**
     * Registers this same instance for both actions, so these action strings must match the ones
     * compared in onReceive.
     */
    public void registerActions(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbeno.store.intent.APP_INSTALL_PREPARE");
        filter.addAction("com.velbeno.store.intent.APP_INSTALL_FINISHED");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String fromPackage = intent.getStringExtra("extra_from_package");
        boolean fromSelf = TextUtils.equals(context.getPackageName(), fromPackage);

        if (fromSelf) {// 只接收自己发的广播消息
            // A missing extra reads as -1, which matches no branch, so nothing is reported.
            int installingType = intent.getIntExtra("extra_installing_type", -1);
            if (TextUtils.equals(intent.getAction(), "com.velbeno.store.intent.APP_INSTALL_PREPARE")) {

                if (installingType == 101) { // 系统安装
                    AnalyticsEvents.reportSystemInstall();
                } else if (installingType == 100) { // 普通安装
                    AnalyticsEvents.reportNormalInstall();
                } else if (installingType == 103) { // oem后门安装
                    AnalyticsEvents.reportOemBackdoorInstall();
                }
            } else {
                // Any other action, or a finished broadcast with a code other than 102, reports
                // nothing.
                if (TextUtils.equals(intent.getAction(), "com.velbeno.store.intent.APP_INSTALL_FINISHED")) {
                    if (installingType == 102) { // adb
                        // 安装
                        AnalyticsEvents.reportAdbInstall();
                    }
                }
            }
        }
    }
}
