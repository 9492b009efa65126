package com.velbeno.clientcommon.download;

import java.io.File;

/**
 * How a download of DownloadManager ends or moves on, told on the main thread. The engine calls
 * the short names; each hands on to the download event it stands for.
 */
public interface DownloadCallback {

    void onDownloadStarted(String url);

    void onDownloadPaused(String url);

    void onDownloadProgress(String url, long receivedBytes, long totalBytes);

    void onDownloadCompleted(String url, File file);

    void onDownloadFailed(String url);

    void onDownloadCancelled(String url);

    void onDownloadRemoved(String url);

    void onDownloadDeleted(String url);

    default void onQueued(String url) {}

    default void onStarted(String url) { onDownloadStarted(url); }

    default void onProgress(String url, long received, long total) { onDownloadProgress(url, received, total); }

    default void onSuccess(String url, Object result) { onDownloadCompleted(url, (File) result); }

    default void onFailed(String url) { onDownloadFailed(url); }

    default void onFinished(String url) {}

    default void onCancelled(String url) { onDownloadRemoved(url); }

    default void onPaused(String url) { onDownloadPaused(url); }
}
