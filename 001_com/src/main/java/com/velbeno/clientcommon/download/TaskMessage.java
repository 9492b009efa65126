package com.velbeno.clientcommon.download;

/**
 * What a DownloadTask posts to the DownloadManager's handler: the task, its URL and a result
 * (the file on success, {received, total} on progress).
 */
class TaskMessage {
    final DownloadTask task;
    final String url;
    final Object result;

    TaskMessage(DownloadTask task, String url, Object result) {
        this.task = task;
        this.url = url;
        this.result = result;
    }

    long getDownloaded() {
        return ((long[]) result)[0];
    }

    long getTotal() {
        return ((long[]) result)[1];
    }
}
