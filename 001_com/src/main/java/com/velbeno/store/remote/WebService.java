/*
 * Hosts the remote-install WebServer on a background daemon thread. onCreate picks the port by
 * package name, the same rule RemoteInstallActivity uses to show the address. Each start command
 * launches a thread only if the server is not yet started, and onDestroy stops it. Binding returns
 * null.
 */
package com.velbeno.store.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * html远程安装web后台服务类
 */
public class WebService extends Service {

    private WebServer server;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (TextUtils.equals(getApplication().getPackageName(), "baofeng.market")) {
            server = new WebServer(1123);
        } else {
            server = new WebServer(1122);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!server.isStarted()) {
            Thread thread = new Thread(server);
            // Marked daemon so the thread does not hold the process open.
            thread.setDaemon(true);
            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        server.stop();

        super.onDestroy();
    }

}
