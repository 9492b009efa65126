/*
 * Started service that caches images: each request with a URL and cache directory starts a
 * PicDownloadTask, with or without an adapter position. Message 1 on the handler broadcasts the
 * cached file path, plus the position when it is not negative. pendingTasks holds the in-flight
 * records under its own lock, and onDestroy cancels all of them. The service stops itself with the
 * latest start id once no record is pending.
 */
package com.velbeno.store.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.cache.PicCacheDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片缓存下载服务：每个任务下载完后通知重新获取缓存文件
 */
public class DownloadPicService extends Service {

    /**
     * The latest start id, because stopSelf(startId) stops the service only if no newer start
     * request has arrived since.
     */
    private int startId;

    List<PicDownloadRecord> pendingTasks;

    /**
     * An empty URL returns without starting the service, and onStartCommand later rejects an empty
     * cache directory.
     */
    public static void startDownload(
            Context context, String downLoadUrl, String cacheDir, int adapterPosition) {
        String msg = "pic downloadUrl:" + downLoadUrl;
        if (ParamUtils.isEmpty(downLoadUrl)) {
            return;
        }
        Intent service = new Intent(context, DownloadPicService.class);
        service.putExtra("extra_download_pic_url", downLoadUrl);
        service.putExtra("extra_download_pic_cache_dir", cacheDir);
        service.putExtra("extra_download_pic_position", adapterPosition);
        context.startService(service);
    }

    PicDownloadRecord createRecord(String downLoadUrl, String cacheDir) {
        PicCacheDownloader downloader = new PicCacheDownloader(this, downLoadUrl, cacheDir);
        return new PicDownloadRecord(this, downloader, downLoadUrl);
    }

    /**
     * Requires pendingTasks to exist, which holds only between onCreate and onDestroy.
     */
    void addRecord(PicDownloadRecord record) {
        synchronized (pendingTasks) {
            pendingTasks.add(record);
        }
    }

    void removeRecord(PicDownloadRecord record) {
        if (pendingTasks != null) {
            synchronized (pendingTasks) {
                pendingTasks.remove(record);
            }
        }
    }

    void stopIfIdle() {
        // Stops when no record is pending, or once onDestroy has released the list.
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            stopSelf(startId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pendingTasks = new ArrayList<PicDownloadRecord>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // A null intent, as the system passes when recreating a sticky service, falls through to
        // the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String downLoadUrl = intent.getStringExtra("extra_download_pic_url");
        String cacheFileDir = intent.getStringExtra("extra_download_pic_cache_dir");
        int adapterPositon = intent.getIntExtra("extra_download_pic_position", -1);
        // With a missing URL or directory nothing starts, and the service stops if it is idle.
        if (ParamUtils.isEmpty(downLoadUrl) || ParamUtils.isEmpty(cacheFileDir)) {
            stopIfIdle();
            return super.onStartCommand(intent, flags, startId);
        }
        String msg = "download pic : " + downLoadUrl + ",cacheFile dir : " + cacheFileDir;
        // -1, the default when no position extra was sent, selects the task without a position.
        if (adapterPositon < 0) {
            new PicDownloadTask(this, downLoadUrl, cacheFileDir).start();
        } else {
            new PicDownloadTask(this, downLoadUrl, cacheFileDir, adapterPositon).start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1: a picture has been cached; obj holds its path, arg1 the adapter position
                case 1:
                    String file = (String) msg.obj;
                    if (!ParamUtils.isEmpty(file)) {
                        Intent intent = new Intent("com.velbeno.store.intent.action_notify_file_cache");
                        intent.putExtra("extra_file_cache_path", file);
                        // A negative arg1 means no position, so receivers get only the path.
                        if (msg.arg1 >= 0) {
                            intent.putExtra("extra_download_pic_position",
                                    msg.arg1);
                        }
                        sendBroadcast(intent);
                        // After each delivered file, the service stops if no records remain.
                        stopIfIdle();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending downloader under the lock, then drops the list so later
        // removeRecord calls do nothing.
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            synchronized (pendingTasks) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    pendingTasks.get(i).downloader.cancel();
                }
                pendingTasks.clear();
            }
            pendingTasks = null;
        }
    }

    /**
     * True when any pending record has the same URL; the whole list is scanned under the lock.
     */
    final boolean isDownloading(String url) {
        boolean ret = false;
        synchronized (pendingTasks) {
            for (PicDownloadRecord record : pendingTasks) {
                if (TextUtils.equals(record.url, url)) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
