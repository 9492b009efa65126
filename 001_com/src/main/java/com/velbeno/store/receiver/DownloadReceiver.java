/*
 * Installs an APK when it receives the upgrade-download action, taking the path from the intent's
 * file_path extra. createUpgradeFilter builds the matching filter for registering this receiver at
 * runtime.
 */
package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velbeno.clientcommon.install.InstallHelper;

/**
 * 下载通知
 */
public class DownloadReceiver extends BroadcastReceiver {

    public static IntentFilter createUpgradeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbeno.store.ACTION_UPGRADE_DOWNLOAD");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (TextUtils.equals(intent.getAction(), "com.velbeno.store.ACTION_UPGRADE_DOWNLOAD")) {
            InstallHelper.installApk(context, intent.getStringExtra("file_path"));
        }
    }
}
