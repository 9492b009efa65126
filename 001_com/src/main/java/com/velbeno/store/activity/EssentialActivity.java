/*
 * Shows a pageable list of recommended apps for a topic and can download or install the visible
 * page in one go. Loading starts only when the download service connects: loadData sends a
 * RequestTask tagged with requestId, onLoadSuccess filters the result through
 * CommonUtils.removeInstalled, and bindData builds the DownloadPagerAdapter that paging, item
 * clicks and the install-all loop all read. The install-all loop runs on its own thread over the
 * shared downloadList, reading each AppInfo's rank and writing rank 7 back after handing an app to
 * the download service. updateItemView copies rank and rating into the matching item views.
 */
package com.velbeno.store.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.adapter.DownloadPagerAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.loader.AppListLoader2;
import com.velbeno.store.request.AlbumDetailByIdRequest;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.InstallRequestQueue;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DownloadItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.io.File;

public class EssentialActivity extends SimpleDownloadActivity {

    private static final String TAG = EssentialActivity.class.getSimpleName();

    /**
     * Both fields draw fresh ids from DownloadManager.nextRequestId; requestId tags the list
     * request so the load callbacks ignore other responses, and pageSize serves as the id of the
     * background image task and is what getDownloadPosition returns.
     */
    private int pageSize = DownloadManager.nextRequestId();
    private int requestId = DownloadManager.nextRequestId();

    private MetroRecyclerView appList = null;
    private TextView downloadButton = null;
    private TextView changeButton;
    private FlowView flowView;
    private DownloadPagerAdapter adapter = null;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TCL devices cannot install directly: finished downloads are queued on
        // InstallRequestQueue instead of installed (see startDownloadLoop).
        if (CommonUtils.isTclDevice()) {
            // Set before super.onCreate so the flag already holds while the base class's creation
            // code runs.
            keepDownloading = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(com.velbeno.store.AppResourceIds.LayoutIds.activity_essential);
    }

    @Override
    protected void initViews() {
        super.initViews();
        flowView = (FlowView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.flow_view);
        downloadButton = (TextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.tv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadLoop();
            }
        });
        downloadButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the change button, the download button moves the highlight only when it
                // gains focus.
                if (hasFocus) {
                    flowView.moveTo(v, 1);
                }
            }
        });
        changeButton = (TextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.tv_change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
        changeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                flowView.moveTo(v, 1);
            }
        });
        appList = (MetroRecyclerView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.recyview_applist);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 5, 1);
        appList.setLayoutManager(layoutManager);
        appList.setScrollType(0);

        appList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View reyclerView, View view, int pos) {
                AnalyticsEvents.reportClickOneEvent();
                // pos is a position in the page shown; the adapter maps it to the index in
                // downloadList that handleItemAction receives.
                int realIndex = adapter.getItemIndex(pos);
                EssentialActivity.this.handleItemAction(realIndex);
            }
        });
        appList.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View oldView, float oldF, int direction, int newIndex, boolean isInside) {
                flowView.moveTo(oldView, oldF, direction, newIndex, isInside);
            }
        });
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.background_drawee_view);
        super.applyBackground();
    }

    @Override
    public void onLoadSuccess(int reqId, ClientResponse response) {
        if (reqId == requestId) {
            // The cursor field of this response carries the background image file name.
            AppListLoader2 loader2 = (AppListLoader2) response;
            String backgroundFileName = loader2.getNextCursor();
            loadBackground(backgroundFileName);
            downloadList = loader2.getAppList();
            // The list is filtered through CommonUtils.removeInstalled before bindData, so the
            // adapter and its page indexes are built on the filtered list.
            CommonUtils.removeInstalled(downloadList);
            bindData();
        }
    }

    @Override
    public void onLoadFailed(int reqId, ClientResponse response) {
        if (reqId == requestId) {
            showErrorTip();
        }
    }

    @Override
    public void onLoadStart(int reqId) {
    }

    /**
     * Refreshes the visible item views showing the app at the given index.
     */
    @Override
    protected void updateItemView(int index) {

        // An index past the end or a null list leaves the views untouched. Only the first ten item
        // views are scanned, and one is updated only when its tag equals the app's package name;
        // rank is shown as the download status and rating as the progress.
        if (downloadList != null && index < downloadList.size()) {
            AppInfo rootAppInfo = downloadList.get(index);
            for (int i = 0; i < 10; i++) {
                DownloadItemView itemView = (DownloadItemView) appList.getItemView(i);
                if (itemView != null && rootAppInfo != null) {
                    if (TextUtils.equals((String) itemView.getTag(), rootAppInfo.getPackageName())) {
                        itemView.setDownloadStatus(rootAppInfo.getRank());
                        itemView.setProgress(rootAppInfo.getRating());
                        itemView.setTag(rootAppInfo.getPackageName(), rootAppInfo.getVersionCode());
                    }
                }
            }
        }
    }

    private void startDownloadLoop() {
        AnalyticsEvents.reportInstallAllEvent();
        new Thread() {
            @Override
            public void run() {
                // Page bounds are read once when the thread starts, so paging while the loop runs
                // does not change which items it visits.
                int i = adapter.getStartIndex();
                int pageStart = adapter.getStartIndex();
                int pageEnd = adapter.getEndIndex();
                // Walks the current page once, wrapping around the end of the list
                while (true) {
                    // i keeps growing past the list size, so i % size wraps to the front of the
                    // list.
                    AppInfo appInfo = downloadList.get(i % downloadList.size());
                    i++;
                    // The end index is exclusive: with start 0 and end 10 it handles 0 to 9; for a
                    // list of 15 with start 10 and end 5 it handles 10 to 14, then 0 to 4, and
                    // returns on reaching index 5. Equal start and end take the wrap branch and
                    // cover the whole list once.
                    if (pageStart < pageEnd ? i > pageEnd : i > downloadList.size() + pageEnd) {
                        return;
                    }

                    // Apps whose rank is not 0, 3, 4 or 5 are never sent to download here; among
                    // them only rank 2, with the app missing or older than versionCode, gets its
                    // downloaded file installed or queued, and the rest are skipped.
                    if (appInfo.getRank() != 3
                            && appInfo.getRank() != 4
                            && appInfo.getRank() != 5
                            && appInfo.getRank() != 0) {
                        if (appInfo.getRank() == 2
                                && (!InstallHelper.isInstalled(appContext, appInfo.getPackageName())
                                || InstallHelper.getInstalledVersionCode(appContext, appInfo.getPackageName()) < appInfo
                                        .getVersionCode())) {
                            File appFile = DownloadFiles.getDownloadedFile(BaseApplication.getInstance(),
                                    DownloadFiles.getFileName(appInfo.getApkUrl()));
                            // A null file means nothing was found under the APK URL's file name,
                            // so the app is left as is.
                            if (appFile != null) {
                                if (keepDownloading) {
                                    InstallRequestQueue.enqueue(appFile.getAbsolutePath());
                                    continue;
                                }
                                InstallHelper.install(appContext, appFile.getAbsolutePath(),
                                        appInfo.getPackageName());
                            }
                        }
                        continue;
                    }

                    // For the ranks that may download, an installed version at least as new as
                    // versionCode skips the app.
                    if (InstallHelper.isInstalled(appContext, appInfo.getPackageName())
                            && InstallHelper.getInstalledVersionCode(appContext, appInfo.getPackageName()) >= appInfo
                                    .getVersionCode()) {
                        continue;
                    }
                    if (appInfo.getRank() == 0) {
                        // (i - 1) is the index this appInfo was read from, since i was already
                        // advanced; only rank 0 goes through startTracedDownload before the plain
                        // download call.
                        startTracedDownload((i - 1) % downloadList.size(), appInfo, true);
                    }
                    downloadService.download(appInfo);
                    // Rank 7 is written back into the shared list, the same field updateItemView
                    // shows as the status.
                    appInfo.setRank(7);
                }
            }
        }.start();
    }

    private void refreshList() {
        // Advances the adapter's page and redraws; the list itself is not reloaded.
        adapter.nextPage();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            showErrorTip();
            return;
        }
        // The topicCode extra is passed as the id to AlbumDetailByIdRequest; a blank or missing
        // value shows the error tip instead of requesting.
        String essentialUrl = intent.getStringExtra("topicCode");
        if (!ParamUtils.isBlank(essentialUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            AppListLoader2 appLoader2 = new AppListLoader2(appContext);
            AlbumDetailByIdRequest albumDetailRequest = new AlbumDetailByIdRequest(appContext, appLoader2,
                    essentialUrl);

            // requestId ties the response back to onLoadSuccess and onLoadFailed.
            RequestTask task = new RequestTask(appContext, albumDetailRequest, this, requestId);
            appHelper.execute(task);
        } else {
            showErrorTip();
        }
    }

    @Override
    protected int getDownloadPosition() {
        // Returns the same id handed to CategoryPicDownloadTask in loadBackground.
        return pageSize;
    }

    private void loadBackground(String backgroundFileName) {
        if (!ParamUtils.isBlank(backgroundFileName)) {
            String url = UrlConfig.buildMainUrl(backgroundFileName);
            CategoryPicDownloadTask task = new CategoryPicDownloadTask(url, pageSize);
            TaskExecutor.execute(task);
        } else {
            Log.w(TAG, "loag background invalid url: " + backgroundFileName);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        // super.bindData runs first; if the activity has stopped by the time data arrives, no
        // views are touched.
        if (!isStopped()) {
            loadingView.setVisibility(View.GONE);
            if (downloadList != null && downloadList.size() > 0) {
                downloadButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "fillData list size:" + downloadList.size());
                // The change button appears only when there are more than ten apps: 12 apps show
                // it, 10 hide it.
                if (downloadList.size() > 10) {
                    changeButton.setVisibility(View.VISIBLE);
                } else {
                    changeButton.setVisibility(View.GONE);
                }

                // A new adapter is created on every bind; startDownloadLoop, refreshList and item
                // clicks all read this field, so they depend on a bind with a non-empty list.
                adapter = new DownloadPagerAdapter(appContext, downloadList);
                appList.setAdapter(adapter);
                appList.requestFocus();
            } else {
                showEmptyTip();
            }
        }
    }

    @Override
    protected void showEmptyTip() {
        // Hides the download button so install-all is not offered on an empty list.
        downloadButton.setVisibility(View.GONE);
        super.showEmptyTip();
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder service) {
        super.onServiceConnected(arg0, service);
        // Data is loaded only after the download service is bound, because the install-all loop
        // calls downloadService.
        loadData();
    }

}
