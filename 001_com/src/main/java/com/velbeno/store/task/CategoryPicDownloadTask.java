/*
 * Downloads one category background image, or reuses its cached copy, and then broadcasts the file
 * path together with the list position it was given. A static set of URLs that are being fetched
 * keeps two tasks from downloading the same URL at once. The URL is marked in that set before the
 * download starts and unmarked in the finally block, so the mark is cleared even when the download
 * throws.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbeno.clientcommon.cache.CacheFiles;
import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载图片任务
 * 
 */
public class CategoryPicDownloadTask implements Runnable {

    private static final String TAG = "PicDownloadTask";

    // 同时下载的链接标记
    private static ConcurrentLinkedQueue<String> inProgress = new ConcurrentLinkedQueue<String>();

    private String url;
    private int position;
    private String category;

    private Context context;

    public CategoryPicDownloadTask(String url, int position) {
        context = BaseApplication.getInstance();
        this.url = url;
        this.position = position;
        // The category is fixed, so every image from this task is cached under the same category
        // as the lookup in downloadPic.
        this.category = "category_background";
    }

    @Override
    public void run() {
        Log.i(TAG, "download pic start:" + url);
        if (ParamUtils.isEmpty(url)) {
            return;
        }

        boolean added = false;
        try {

            // The contains check and the add run under one lock so that two tasks cannot both see
            // the URL as free and both download it.
            synchronized (inProgress) {
                if (inProgress.contains(url)) {
                    return;
                }
                inProgress.add(url);
                // The flag makes the finally block remove only a mark this task added; a task that
                // returns early must not clear the mark of the task still downloading.
                added = true;
            }

            downloadPic();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (added) {
                inProgress.remove(url);
            }
        }
    }

    // 优先检查是否存在缓存
    // 存在：返回缓存文件路径
    // 不存在：下载完成后返回文件路径
    private void downloadPic() {
        String path = null;
        if (CacheFiles.isCached(context, category, url)) {
            path = CacheFiles.getCachePath(context, category, url);

        } else {
            PicCacheDownloader downloader = new PicCacheDownloader(context,
                    url, category);
            path = downloader.download();

        }

        // An empty path means nothing was cached or downloaded, so no broadcast is sent.
        if (!ParamUtils.isEmpty(path)) {
            sendCacheBroadcast(path);
        }
    }

    protected void sendCacheBroadcast(String path) {
        Intent intent = new Intent("com.velbeno.store.intent.action_notify_file_cache");
        intent.putExtra("extra_file_cache_path", path);
        // The position from the constructor is sent with the path so the receiver gets both
        // together.
        intent.putExtra("extra_download_pic_position", position);
        context.sendBroadcast(intent);
    }

}
