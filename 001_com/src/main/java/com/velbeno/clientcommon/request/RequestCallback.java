package com.velbeno.clientcommon.request;

import com.velbeno.clientcommon.http.ClientResponse;

/**
 * Told on the main thread how a RequestTask ended. RequestTask calls onRequestSuccess or
 * onRequestFailed, then onRequestFinished; a cancelled task gets onTaskCancelled instead of a
 * result. The screens implement these under other names too; each default hands on to those
 * names, so whichever a screen overrides runs.
 */
public interface RequestCallback {

    default void onRequestSuccess(int id, ClientResponse response) {
        onSuccess(id, response);
        onDataLoaded(id, response);
        onDataResult(id, response);
        onLoadSuccess(id, response);
        onDetailLoaded(id, response);
        onTaskSuccess(id, response);
        onItemsLoaded(id, response);
        onLoadStart(id, response);
    }

    default void onRequestFailed(int id, ClientResponse response) {
        onRequestFail(id, response);
        onFailure(id, response);
        onError(id, response);
        onDataError(id, response);
        onDataFailed(id, response);
        onLoadFailed(id, response);
        onDetailFailed(id, response);
        onTaskFailed(id, response);
        onLoadError(id, response);
        onLoadEnd(id, response);
        onLoadError(id);
    }

    default void onRequestFinished(int id) {
        onStart(id);
        onProgress(id);
        onLoading(id);
        onLoadComplete(id);
        onLoadStart(id);
        onTaskProgress(id);
    }

    /** Told only when the task is cancelled, before onRequestFinished. */
    default void onTaskCancelled(int id) {
        onRequestCanceled(id);
        onRequestCancelled(id);
        onRequestCancel(id);
        onLoadCancelled(id);
    }

    default void onSuccess(int id, ClientResponse response) {}
    default void onDataLoaded(int id, ClientResponse response) {}
    default void onDataResult(int id, ClientResponse response) {}
    default void onLoadSuccess(int id, ClientResponse response) {}
    default void onDetailLoaded(int id, ClientResponse response) {}
    default void onTaskSuccess(int id, ClientResponse response) {}
    default void onItemsLoaded(int id, ClientResponse response) {}
    default void onLoadStart(int id, ClientResponse response) {}

    default void onRequestFail(int id, ClientResponse response) {}
    default void onFailure(int id, ClientResponse response) {}
    default void onError(int id, ClientResponse response) {}
    default void onDataError(int id, ClientResponse response) {}
    default void onDataFailed(int id, ClientResponse response) {}
    default void onLoadFailed(int id, ClientResponse response) {}
    default void onDetailFailed(int id, ClientResponse response) {}
    default void onTaskFailed(int id, ClientResponse response) {}
    default void onLoadError(int id, ClientResponse response) {}
    default void onLoadEnd(int id, ClientResponse response) {}

    default void onRequestCanceled(int id) {}
    default void onRequestCancelled(int id) {}
    default void onRequestCancel(int id) {}
    default void onStart(int id) {}
    default void onProgress(int id) {}
    default void onLoading(int id) {}
    default void onLoadComplete(int id) {}
    default void onLoadStart(int id) {}
    default void onTaskProgress(int id) {}
    default void onLoadCancelled(int id) {}
    default void onLoadError(int id) {}
}
