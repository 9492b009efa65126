package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * When a storage volume holding APK files (at its top or one folder down) is mounted, opens the
 * APK manager so they can be installed. Ejecting needs nothing here: an open APK manager rescans
 * on its own receiver.
 */
public class UsbDeviceChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Uri data = intent.getData();
        if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || data == null || data.getPath() == null) {
            return;
        }
        final File root = new File(data.getPath());
        final PendingResult result = goAsync();
        new Thread("UsbApkCheck") {
            @Override
            public void run() {
                try {
                    if (hasApk(root, 1)) {
                        Intent open = new Intent().setClassName(context,
                                "com.velbeno.store.activity.ApkManagerActivity");
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(open);
                    }
                } finally {
                    result.finish();
                }
            }
        }.start();
    }

    private static boolean hasApk(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
                return true;
            }
            if (depth > 0 && f.isDirectory() && hasApk(f, depth - 1)) {
                return true;
            }
        }
        return false;
    }
}
