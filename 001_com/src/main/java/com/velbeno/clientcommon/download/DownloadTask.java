package com.velbeno.clientcommon.download;

import android.util.Log;

import com.velbeno.clientcommon.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into its DownloadFiles file, going on from a partial file with a Range
 * request, and checks the MD5 when one is given. It posts its events to DownloadManager's
 * handler: 1 started, 2 progress, 3 success, 4 failed, 6 removed, 7 paused.
 */
class DownloadTask implements Runnable {
    final String url;
    final String md5;
    final DownloadCallback callback;
    private volatile int stopWhat;

    DownloadTask(String url, String md5, DownloadCallback callback) {
        this.url = url;
        this.md5 = md5;
        this.callback = callback;
    }

    /** Stops a running download: 7 pauses it, 6 removes it with its file. */
    void stop(int what) {
        stopWhat = what;
    }

    private void post(int what, Object result) {
        DownloadManager manager = DownloadManager.getInstance();
        manager.handler.sendMessage(manager.handler.obtainMessage(what, new TaskMessage(this, url, result)));
    }

    @Override
    public void run() {
        DownloadManager manager = DownloadManager.getInstance();
        File file = DownloadFiles.getFileByUrl(manager.context, url);
        post(1, null);
        HttpURLConnection conn = null;
        try {
            long done = file.exists() ? file.length() : 0;
            conn = manager.urlFactory.open(new URL(url));
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL && !(code == 416 && done > 0)) {
                throw new Exception("HTTP " + code);
            }
            if (code != 416) {
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : done + length;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, done > 0);
                try {
                    byte[] buf = new byte[16384];
                    long posted = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (stopWhat != 0) break;
                        if (done - posted >= 256 * 1024 || done == total) {
                            posted = done;
                            post(2, new long[]{done, total});
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            if (stopWhat != 0) {
                if (stopWhat == 6) file.delete();
                post(stopWhat, null);
                return;
            }
            if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(HashUtils.getFileMd5(file))) {
                file.delete();
                throw new Exception("MD5 mismatch");
            }
            post(3, file);
        } catch (Exception e) {
            Log.w("DownloadTask", url + ": " + e);
            post(4, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
