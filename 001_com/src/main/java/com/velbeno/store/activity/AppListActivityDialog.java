/*
 * Shows, in a dialog-styled screen, the apps of one topic named by the topicCode intent extra, and
 * finishes at once when that extra is missing. Once the download service connects, loadData
 * requests the first ten entries; onDataResult refreshes each entry's state from files, merges the
 * entries with the service's cached ones into appList and binds them. A click launches an
 * installed app, or otherwise starts, pauses or installs it according to its rank. Download
 * callbacks redraw the row whose APK URL matches, but only after loaded is set, and package add or
 * remove events reset the matching row to rank 0.
 */
package com.velbeno.store.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.adapter.AppDownloadAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.loader.AppListLoader2;
import com.velbeno.store.request.AlbumDetailRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.io.File;
import java.util.List;

public class AppListActivityDialog extends BaseDownloadActivity implements MetroRecyclerView.OnScrollBarStatusListener,
        OnItemClickListener, OnMoveToListener {
    private View arrowView;
    private FlowView flowView;
    private TextView titleText;


    private MetroRecyclerView recyclerView;
    private TextView errorText;
    private String topicCode;
    private List<AppInfo> appList;
    private String listTitle;

    /**
     * Taken once per activity and passed with the request so that its callbacks can be tied to it.
     */
    private int requestId = DownloadManager.nextRequestId();
    private AppDownloadAdapter adapter;
    /**
     * Set once appList is bound; download callbacks that arrive before that are ignored because no
     * rows exist yet.
     */
    private boolean loaded = false;

    @Override
    protected String getPageName() {
        return "AppListActivityDialog";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topicCode = getIntent().getStringExtra("topicCode");
        listTitle = getIntent().getStringExtra("listTitle");
        if (topicCode == null) {
            finish();
        } else {
            setContentView(R.layout.activity_dialog_play_list);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Replaces the base loading view with this layout's small progress view, which later show
        // and hide calls use.
        loadingView = findViewById(R.id.small_progress);
        flowView = (FlowView) findViewById(R.id.flow_view);
        errorText = (TextView) findViewById(R.id.error_text);
        arrowView = findViewById(R.id.img_arrow);
        titleText = (TextView) findViewById(R.id.title);
        if ( !ParamUtils.isEmpty(listTitle)) {
            titleText.setText(listTitle);
        } else {
            titleText.setText("");
        }

        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1, 0);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);

        recyclerView.setOnScrollBarStatusListener(this);

        recyclerView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        AlbumDetailRequest.AlbumDetailParams params = new AlbumDetailRequest.AlbumDetailParams();
        params.setTopicCode(topicCode);
        params.setStart(0);
        // Only the first ten entries of the topic are requested.
        params.setCount(10);

        AppListLoader2 loader = new AppListLoader2(appContext);
        AlbumDetailRequest request = new AlbumDetailRequest(appContext, loader, params);

        RequestTask task = new RequestTask(appContext, request, this, requestId);
        appHelper.execute(task);
    }

    @Override
    protected void bindData()
    {
        loadingView.setVisibility(View.GONE);

        if ((appList == null) || (appList.size() <= 0)) {
            errorText.setText(R.string.app_list_empty);
            errorText.setVisibility(View.VISIBLE);
        } else {
            adjustListMargin();

            recyclerView.setFocusable(true);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.requestFocus();

            adapter = new AppDownloadAdapter(appContext, appList);
            recyclerView.setAdapter(adapter);
            // The arrow starts visible above three rows; after that, scroll-bar status changes
            // take over.
            if (appList.size() > 3) {
                arrowView.setVisibility(View.VISIBLE);
            }

            loaded = true;
        }
    }

    // Shifts a short list to the right so its items appear centred
    private void adjustListMargin() {
        // One row adds a full item width plus the item's left spacing, and two rows add half a
        // width plus the spacing; three or more rows keep the layout margin.
        if (appList.size() == 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.leftMargin += getResources().getDimensionPixelSize(
                    R.dimen.metro_grid_item_common_width)
                    + getResources().getDimensionPixelSize(R.dimen.app_list_item_space_left);
            recyclerView.setLayoutParams(params);
        } else if (appList.size() == 2) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.leftMargin += getResources().getDimensionPixelSize(
                    R.dimen.metro_grid_item_common_width)
                    / 2
                    + getResources().getDimensionPixelSize(R.dimen.app_list_item_space_left);
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onDataResult(int requestId, ClientResponse response) {
        // The response is expected to be the AppListLoader2 given to the request in loadData.
        AppListLoader2 loader = (AppListLoader2) response;
        List<AppInfo> list = loader.getAppList();
        for (AppInfo info : list) {
            DownloadService.updateStateFromFile(info);
        }

        // appList becomes the service's merge result rather than the parsed list, so the rank
        // changes in handleItemAction act on the merged objects.
        appList = downloadService.mergeCachedInfos(list);
        bindData();
    }

    @Override
    public void onDataError(int requestId, ClientResponse response) {
        // On failure the title hides and the error text shows whatever it already holds.
        titleText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollBarStatusChanged(boolean forward, boolean visible) {
        if (visible) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View parent, View child, int position) {
        AppInfo info = appList.get(position);

        // Installed apps are opened and reported; others go to handleItemAction.
        if (InstallHelper.isInstalled(appContext, info.getPackageName())) {
            AnalyticsEvents.reportAppListOpen(info.getTitle());
            CommonUtils.launchApp(info.getPackageName());
        } else {
            handleItemAction(info);
        }
    }

    /**
     * Redraws the status of the first row whose APK URL equals url; no match or a null item view
     * does nothing.
     */
    private void refreshItemByUrl(String url) {
        int index = -1;
        for (int i=0; i<appList.size(); i++) {
            if (TextUtils.equals(url, appList.get(i).getApkUrl())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            AppInfo info = appList.get(index);
            DownloadDetailItemView itemView = (DownloadDetailItemView) recyclerView.getItemView(index);
            if (itemView != null) {
                itemView.setDownloadStatus(info.getRank());
            }
        }
    }

    /**
     * Sets the first row with this package back to rank 0 and re-tags its view with package and
     * version, so an installed or removed app shows the initial state.
     */
    private void resetItemByPackage(String pkgName) {
        int index = -1;
        for (int i=0; i<appList.size(); i++) {
            if (TextUtils.equals(pkgName, appList.get(i).getPackageName())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            AppInfo info = appList.get(index);
            info.setRank(0);

            DownloadDetailItemView itemView = (DownloadDetailItemView) recyclerView.getItemView(index);
            if (itemView != null) {
                itemView.setTag(info.getPackageName(), info.getVersionCode());
                itemView.setDownloadStatus(0);
            }
        }
    }

    /**
     * Acts on the rank: 0, 3, 4 and 5 report and start a download, 1 and 9 pause it, and both
     * groups then set rank 7; rank 2 installs the file named from the APK URL if it exists; other
     * ranks, 7 included, do nothing.
     */
    private void handleItemAction(final AppInfo info) {
        if ((appList == null) || (appList.size() == 0)) {
            return;
        }

        int rank = info.getRank();
        switch (rank) {
            case 0:
            case 3:
            case 4:
            case 5:
                AnalyticsEvents.reportAppListDownload(info.getTitle());

                downloadService.download(info);
                info.setRank(7);
                break;

            case 1:
            case 9:
                downloadService.pauseDownload(info);
                info.setRank(7);
                break;

            case 2: {
                File file = DownloadFiles.getFile(BaseApplication.getInstance(),
                        DownloadFiles.getFileName(info.getApkUrl()));
                if (file != null) {
                    InstallHelper.install(appContext, file, info.getPackageName());
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onMoveTo(View child, float translationX, int scrollDis, int offsetY, boolean forwardDirection) {
        flowView.moveTo(child, translationX, scrollDis, offsetY, forwardDirection);
    }

    @Override
    protected void onPackageAdded(String pkgName) {
        super.onPackageAdded(pkgName);
        resetItemByPackage(pkgName);
    }

    @Override
    protected void onPackageRemoved(String pkgName) {
        super.onPackageRemoved(pkgName);
        resetItemByPackage(pkgName);
    }

    @Override
    public void onLoadStart(int actionId) {}

    @Override
    public void onFailed(String url) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onPaused(String url) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onProgress(String url, long total, long now) {
        // Progress marks the row as status 1 and shows the item's rating as progress, not the
        // total and now values passed in.
        if (loaded) {
            int index = -1;
            for (int i=0; i<appList.size(); i++) {
                if (TextUtils.equals(url, appList.get(i).getApkUrl())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                AppInfo info = appList.get(index);
                DownloadDetailItemView itemView = (DownloadDetailItemView) recyclerView.getItemView(index);
                if (itemView != null) {
                    itemView.setDownloadStatus(1);
                    itemView.setProgress(info.getRating());
                }
            }
        }
    }

    @Override
    public void onCancelled(String url) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onCompleted(String url, File file) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onRemoved(String url) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onStarted(String url) {
        if (loaded) {
            refreshItemByUrl(url);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Data loads only after the service binds, because onDataResult merges through
        // downloadService.
        loadData();
    }
}
