/*
 * Binds each subclass activity to DownloadService for the activity's lifetime and registers it as
 * a download listener once the binder arrives. The listener methods are empty, so subclasses
 * override only the events they need. On connection the service's silent mode is set from
 * keepDownloading and the service is also started, so it keeps running after the activity unbinds.
 */
package com.velbeno.store.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.velbeno.store.service.DownloadService;

import java.io.File;

public abstract class BaseDownloadActivity extends BaseActivity implements ServiceConnection,
        DownloadService.DownloadListener {

    protected DownloadService downloadService;
    /**
     * Read only in onServiceConnected, so a change made after the connection does not reach the
     * service from here.
     */
    protected boolean keepDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, DownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadService != null) {
            // The listener is removed before unbinding so that the service no longer calls into a
            // destroyed activity.
            downloadService.removeListener(this);
        }
        unbindService(this);
    }

    public DownloadService getDownloadService() {
        return downloadService;
    }

    @Override
    public void onFailed(String path) {

    }

    @Override
    public void onPaused(String path) {

    }

    @Override
    public void onProgress(String path, long size, long totalProgress) {

    }

    @Override
    public void onCancelled(String path) {

    }

    @Override
    public void onCompleted(String path, File downloadedFile) {

    }

    @Override
    public void onRemoved(String path) {

    }

    @Override
    public void onStarted(String path) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        downloadService = ((DownloadService.DownloadBinder) service).getService();
        downloadService.addListener(this);
        DownloadService.setSilentMode(keepDownloading);
        // Starting the service as well as binding it means it is not destroyed when the last
        // client unbinds.
        startService(new Intent(this, DownloadService.class));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
    }
}
