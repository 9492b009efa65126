/*
 * Fetches a screenshot, either from the "screenshot" cache category or through PicCacheDownloader.
 * On the main thread it then reports the original file path through onDownloaded, writes a scaled
 * JPEG copy under a hashed name in the same directory, and reports that copy's path through
 * onSaved. Listeners sit in a static map keyed by URL, so one URL has a single listener across all
 * tasks. inProgress marks URLs that are currently being downloaded.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velbeno.clientcommon.cache.CacheFiles;
import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScreenshotDownloadTask implements Runnable {

    public interface ScreenshotListener {
        public void onSaved(String path);

        public void onDownloaded(String path);
    }

    private static final String TAG = "PicDownloadTask";

    // 同时下载的链接标记
    private static ConcurrentLinkedQueue<String> inProgress = new ConcurrentLinkedQueue<String>();

    /**
     * An entry is removed after onSaved is delivered, or when the download fails, which lets a
     * later task register a new listener for that URL.
     */
    private static ConcurrentHashMap<String, ScreenshotListener> callbacks = new ConcurrentHashMap<String, ScreenshotDownloadTask.ScreenshotListener>();

    private String url;
    private String category;

    private Context context;

    /**
     * Only the first task for a URL registers its callback. Later tasks null their URL, so their
     * run() returns at once. The entry is removed after onSaved is posted, or when the download fails.
     */
    public ScreenshotDownloadTask(String url, ScreenshotListener callback) {
        context = BaseApplication.getInstance();
        this.url = url;
        this.category = "screenshot";

        if (callbacks.get(url) != null) {
            this.url = null;
        } else {
            callbacks.put(this.url, callback);
        }
    }

    @Override
    public void run() {
        if (ParamUtils.isEmpty(url)) {
            return;
        }

        try {

            // If this URL is already marked as downloading, the task returns without downloading
            // again.
            if (inProgress.contains(url)) {
                return;
            }
            inProgress.add(url);

            Log.i(TAG, "download pic start:" + url);
            downloadPic();

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the listener is dropped, so it gets no further calls.
            callbacks.remove(url);
        } finally {
            inProgress.remove(url);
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

        // An empty path means the download failed; the listener is removed without being called.
        if (!ParamUtils.isEmpty(path)) {
            cacheBitmap(path);
        } else {
            callbacks.remove(url);
        }
    }

    private void cacheBitmap(final String path) {
        // onDownloaded is posted before scaling, so the listener gets the original path before the
        // scaled copy is written.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The listener is looked up when the runnable runs; if the entry is already gone,
                // nothing is called.
                ScreenshotListener callback = callbacks.get(url);
                if (callback != null) {
                    callback.onDownloaded(path);
                }
            }
        });

        File screencap = new File(path);
        // The copy's name is a hash of the original file name in the same directory; an existing
        // copy is reused and not scaled again.
        String anotherName = HashUtils.hash(screencap.getName());
        final String newPath = screencap.getParent() + "/" + anotherName;
        if (!new File(newPath).exists()) {
            FileOutputStream fout = null;
            try {
                Bitmap bitmap = scaleBitmap(path);
                fout = new FileOutputStream(newPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ParamUtils.close(fout);
            }

        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ScreenshotListener callback = callbacks.get(url);
                if (callback != null) {
                    callback.onSaved(newPath);
                    // The entry is removed right after onSaved, so each listener receives onSaved
                    // once.
                    callbacks.remove(url);
                }

            }
        });
    }

    private Bitmap scaleBitmap(String path) {
        Bitmap ret = BitmapFactory.decodeFile(path);
        // factor = target width in pixels / image width; with a 720 px target, a 1080x1920 image
        // scales by about 0.667 to 720x1280, keeping its aspect ratio.
        float factor = (float) context.getResources().getDimensionPixelOffset(
                AppResourceIds.DimenRes.screen_image_width)
                / ret.getWidth();
        if (factor != 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(factor, factor);
            Bitmap big = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(),
                    ret.getHeight(), matrix, true);
            // The original is recycled once the scaled bitmap exists; a factor of exactly 1
            // returns the decoded bitmap unchanged.
            ret.recycle();
            ret = big;
        }

        return ret;
    }

}
