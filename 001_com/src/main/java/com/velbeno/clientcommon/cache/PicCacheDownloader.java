package com.velbeno.clientcommon.cache;

import android.content.Context;
import android.util.Log;

import com.velbeno.clientcommon.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into its CacheFiles path, blocking: first into a temporary file that is
 * renamed when complete, so that a cached file is always whole.
 */
public class PicCacheDownloader {
    private final Context context;
    private final String url;
    private final String dir;
    private volatile boolean cancelled;

    public PicCacheDownloader(Context context, String url, String dir) {
        this.context = context;
        this.url = url;
        this.dir = dir;
    }

    public void cancel() {
        cancelled = true;
    }

    /** The local path, or null when the download failed or was cancelled. */
    public String download() {
        File target = new File(CacheFiles.getCachePath(context, dir, url));
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = HttpManager.getInstance().getClient().open(new URL(url));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (cancelled) return null;
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(target) ? target.getPath() : null;
        } catch (Exception e) {
            Log.w("PicCacheDownloader", url + ": " + e);
            return null;
        } finally {
            temp.delete();
            if (conn != null) conn.disconnect();
        }
    }
}
