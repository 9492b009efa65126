package com.velbeno.clientcommon.install;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background install service. start() finds out once per process whether this device can
 * install silently (SilentInstallHelper) and starts the service that keeps the app's process
 * alive while queued installs run.
 */
public class AppInstallService extends Service {
    private static boolean started;

    public static synchronized void start(Context context) {
        if (started) return;
        started = true;
        new SilentInstallHelper(context).checkAndInstall();
        context.startService(new Intent(context, AppInstallService.class));
    }

    /** Forgets the check, so that the next start() runs it again. */
    public static synchronized void init() {
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
