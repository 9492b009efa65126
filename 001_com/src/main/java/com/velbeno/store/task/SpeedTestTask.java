/*
 * Measures download throughput by streaming URLs popped from the given stack and reporting bytes
 * per second to the listener about every half second. A URL that downloads fully is pushed back
 * and streamed again, so measuring goes on until stop clears running. A failed URL is dropped and
 * the next one is tried, and onTestFailed fires when an error occurs with the stack empty. run
 * works on the caller's thread; the volatile running flag lets stop and isRunning be used from
 * other threads.
 */
package com.velbeno.store.task;

import android.util.Log;

import com.velbeno.clientcommon.http.HttpManager;
import com.velbeno.clientcommon.util.ParamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

public class SpeedTestTask implements Runnable {

    public interface SpeedTestListener {
        /**
         * 测速更新
         * 
         * @param bps Bytes per second
         */
        public void onSpeedUpdate(long bps);

        /**
         * 测速失败（指全部下载端点失败）
         */
        public void onTestFailed();
    }

    private Stack<String> urls;
    private SpeedTestListener listener;
    private volatile boolean running;
    private int maxTries;

    public SpeedTestTask(Stack<String> urls, SpeedTestListener listener) {
        this.urls = urls;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (urls == null || urls.size() == 0) {
            return;
        }

        InputStream in = null;
        HttpURLConnection conn = null;
        running = true;
        int tries = 0;
        // With 3 URLs there are 6 attempts; full repeats of one URL give their attempt back and do
        // not count.
        maxTries = urls.size() * 2;

        long bytes = 0;
        // A start time of 0 makes the first elapsed value huge, so the first read reports a speed
        // of about 0 and sets the real time base.
        long startTs = 0;

        // A response other than 200 or 206 leaves in null, and the loop moves on to the next URL;
        // popping an empty stack throws into the catch below.
        while (running && in == null && tries++ < maxTries) {
            try {
                String url = urls.pop();

                Log.i("SpeedTestTask", "testURL:" + url);

                conn = HttpManager.getInstance().getClient()
                        .open(new URL(url));
                conn.setDoInput(true);
                conn.setRequestMethod("GET");

                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK
                        || code == HttpURLConnection.HTTP_PARTIAL) {
                    in = conn.getInputStream();

                    int len = 0;
                    long total = 0;
                    byte[] buf = new byte[4096];
                    long length = ParamUtils.parseLong(conn
                            .getHeaderField("Content-Length"));

                    while (running && (len = in.read(buf)) != -1) {
                        total += len;

                        bytes += len;
                        long timeElapsed = System.currentTimeMillis() - startTs;
                        if (running && timeElapsed > 500) {
                            // bytes * 1000 / ms gives bytes per second: 600,000 bytes in 600 ms
                            // reports 1,000,000.
                            listener.onSpeedUpdate(bytes * 1000 / timeElapsed);

                            bytes = 0;
                            startTs = System.currentTimeMillis();
                        }
                    }

                    if (running) {
                        // 下载完整时重新下载同一链接，继续测速
                        if (length == total && length != 0) {
                            in = null;
                            // Undoing the increment and pushing the URL back makes the next pass
                            // re-read the same URL without using up an attempt.
                            tries--;

                            urls.push(url);
                        } else {
                            // A stream shorter than Content-Length, or one with a length of 0,
                            // ends the loop without onTestFailed.
                            break;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

                // While URLs remain, the loop goes on to the next one; once none remain, failure
                // is reported and the task stops.
                if (urls.isEmpty()) {
                    running = false;
                    listener.onTestFailed();
                    return;
                }
            } finally {
                // The stream and connection are closed after every attempt, repeats included.
                ParamUtils.close(in);

                ParamUtils.close(conn);

            }
        }
    }
}
