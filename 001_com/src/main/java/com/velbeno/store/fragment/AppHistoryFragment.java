/*
 * Shows the downloadable versions of one app as a focus-driven grid and drives each item's
 * download through the host activity's DownloadService. The app is identified by the appID,
 * packageName, name and icon strings. loadDownloads fetches the list on a background thread and
 * hands it to refreshList on the UI thread. refreshList merges running tasks, rebuilds positionMap
 * from APK URL to list position and recreates the adapter. DownloadListener callbacks then use
 * positionMap to find an item and update its visible view, while clicks start, pause, restart or
 * install depending on the item's status. The host activity must be a BaseDownloadActivity.
 */
package com.velbeno.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.BaseResult;
import com.velbeno.clientcommon.PackageUtils;
import com.velbeno.clientcommon.RequestManager;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.BaseDownloadActivity;
import com.velbeno.store.adapter.DownloadAdapter;
import com.velbeno.store.bean.DownloadInfo;
import com.velbeno.store.listener.FocusAnimatable;
import com.velbeno.store.listener.FocusAnimator;
import com.velbeno.store.listener.OnItemClickListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.loader.DownloadListLoader;
import com.velbeno.store.result.DownloadListResult;
import com.velbeno.store.service.DownloadService.DownloadListener;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.widget.AppHistoryItemView;
import com.velbeno.store.widget.MetroLayoutManager;
import com.velbeno.store.widget.MetroRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.welrevio.R;

public class AppHistoryFragment extends SmartBaseFragment implements DownloadListener {

    /**
     * Request id taken once when the class loads and shared by every instance; onLoadFinished
     * ignores results that carry any other id.
     */
    private static final int taskId = DownloadManager.nextRequestId();

    protected RequestManager app;
    /**
     * The four identifying strings default to empty and are saved under the same keys they are
     * read from. They are filled from the arguments in onAttach and onFragmentShow, or from saved
     * state in onCreate.
     */
    String appId = "";
    String appName = "";
    String packageName = "";
    String appIcon = "";
    /**
     * Null when the host activity is not FocusAnimatable, in which case the move listener does
     * nothing.
     */
    FocusAnimator moveHandler;
    DownloadService downloadService;
    /**
     * The current list, assigned only on the UI thread: loads and refreshList replace it, and
     * loadDownloads clears it in place, so index lookups must check its size.
     */
    List<DownloadInfo> downloadInfos;
    private MetroRecyclerView recyclerView;
    private DownloadAdapter adapter;
    /**
     * Maps each APK URL to its list position and is rebuilt in refreshList. If two items share a
     * URL the later index wins, and callbacks for URLs not in the map are dropped.
     */
    private Map<String, Integer> positionMap;
    private View progressView;
    private TextView noVersionView;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_app_history, container, false);
    }

    @Override
    protected final String getTitle() {
        return null;
    }

    /**
     * Each download callback pushes a fixed status code to the item view: queued 9, started 1,
     * complete 2, failed 3, completed 5, paused 4. Progress forces 1 and an upgrade reset uses 0.
     */
    @Override
    public final void onDownloadQueued(String url) {
        // Callbacks that arrive after the fragment is destroyed are ignored.
        if (!isDestroyed()) {
            updateItemStatus(url, 9);
        }
    }

    @Override
    public final void onDownloadStarted(String url) {
        if (!isDestroyed()) {
            updateItemStatus(url, 1);
        }
    }

    @Override
    public final void onDownloadComplete(String url, File file) {
        if (!isDestroyed()) {
            updateItemStatus(url, 2);
        }
    }

    @Override
    public final void onDownloadFailed(String url) {
        if (!isDestroyed()) {
            updateItemStatus(url, 3);
        }
    }

    @Override
    public final void onDownloadCompleted(String url) {
        if (!isDestroyed()) {
            updateItemStatus(url, 5);
        }
    }

    @Override
    public final void onDownloadPaused(String url) {
        if (!isDestroyed()) {
            updateItemStatus(url, 4);
        }
    }

    @Override
    public final void onDownloadProgress(String url, long downloadedSize, long totalSize) {
        if (!isDestroyed()) {
            // The division is done in double, so 512 of 2048 bytes gives 0.25. A totalSize of 0
            // gives Infinity, or NaN when nothing has been downloaded yet.
            float progress = (float) ((double) downloadedSize / totalSize);
            if (positionMap != null) {
                int position;
                Integer posInt = positionMap.get(url);
                // Skips URLs with no mapped position, and positions past the end of the current
                // list, such as after a reload shrank it.
                if (posInt != null && (position = posInt) < downloadInfos.size()) {
                    // The fraction is stored in the model even when no view is bound. A bound view
                    // is also set to status 1, because progress arrives only while the download
                    // runs.
                    downloadInfos.get(position).setProgress(progress);
                    if (!isDestroyed()) {
                        AppHistoryItemView appHistoryItemView = (AppHistoryItemView) recyclerView.getItemView(position);
                        if (appHistoryItemView != null) {
                            appHistoryItemView.setDownloadStatus(1);
                            appHistoryItemView.setProgress(progress);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onUpgradeStarted(String packageName) {
        if (!isDestroyed()) {
            // Only upgrades of the app this fragment shows are handled.
            if (!TextUtils.equals(packageName, this.packageName)) {
                return;
            }
            if (downloadInfos != null && adapter != null) {
                // Finds the first item whose version code equals the installed one, resets its
                // status and progress to 0 and stops; if no item matches, nothing changes. The
                // installed version is re-read for each item.
                for (int i = 0; i < downloadInfos.size(); i++) {
                    DownloadInfo downloadInfo = downloadInfos.get(i);
                    if (PackageUtils.getVersionCode(BaseApplication.getInstance(), packageName) != downloadInfo.getAppCode()) {
                        continue;
                    }
                    downloadInfo.setDownloadStatus(0);
                    downloadInfo.setProgress(0.0f);
                    updateItemStatus(downloadInfo.getApkUrl(), 0);
                    AppHistoryItemView appHistoryItemView = (AppHistoryItemView) recyclerView.getItemView(i);
                    if (appHistoryItemView != null) {
                        // Rebinds the visible view to this item's package and version and clears
                        // its progress bar.
                        appHistoryItemView.setTag(packageName, downloadInfo.getAppCode());
                        appHistoryItemView.setProgress(0.0f);
                    }
                    break;
                }
            }
        }

    }

    @Override
    public final void onPackageChanged(String packageName) {
        if (!isDestroyed()) {
            if (!TextUtils.equals(packageName, this.packageName)) {
                return;
            }
            if (downloadInfos != null && adapter != null) {
                // Any change to this fragment's package redraws every item rather than a single
                // one.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 基础组件初始化
     */
    @Override
    protected final void initViews() {
        super.initViews();
        // The focus animator is optional, but the cast to BaseDownloadActivity below is not: any
        // other host throws ClassCastException.
        if (activity instanceof FocusAnimatable) {
            moveHandler = ((FocusAnimatable) activity).getFocusAnimator();
        }
        downloadService = ((BaseDownloadActivity) activity).getDownloadService();
        // Created here because loadDownloads, called at the end, clears it.
        positionMap = new HashMap<String, Integer>();
        progressView = rootView.findViewById(R.id.small_progress);
        noVersionView = (TextView) rootView.findViewById(R.id.id_no_version_info);
        recyclerView = (MetroRecyclerView) rootView
                .findViewById(R.id.id_detail_recyclerview);
        final MetroLayoutManager layoutManager = new MetroLayoutManager(activity, 4, 1);
        layoutManager.setup();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollType(0);
        recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View view, float scale, int alpha,
                          int rotation, boolean smooth) {
                if (moveHandler != null) {
                    moveHandler.moveTo(view, scale, alpha, rotation, smooth);
                }
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes downloadInfos directly, which holds because refreshList builds
                // the adapter from this same list.
                DownloadInfo downloadInfo = downloadInfos.get(position);
                // start, pause or install depending on the item's download status
                switch (downloadInfo.getDownloadStatus()) {
                    // If the installed version already equals this item's version, the item is
                    // marked 10 and nothing downloads; otherwise its download starts and it is
                    // marked 7. For example, installed code 120 and item code 120 gives 10, while
                    // item code 118 starts a download.
                    case 0:
                        int versionCode = downloadInfo.getAppCode();
                        if (PackageUtils.isInstalled(BaseApplication.getInstance(), packageName)
                                && PackageUtils.getVersionCode(BaseApplication.getInstance(), packageName) == versionCode) {
                            downloadInfo.setDownloadStatus(10);
                        } else {
                            downloadService.startDownload(downloadInfo);
                            downloadInfo.setDownloadStatus(7);
                        }
                        break;
                    // Installs the file downloaded for this item's package and version.
                    case 2:
                        DownloadService.install(activity, downloadInfo.getAppPkg(), downloadInfo.getAppCode(),
                                downloadInfo.getDownloadFile(BaseApplication.getInstance()).getAbsolutePath());
                        break;
                    // Statuses 1 and 9 pause and 3, 4 and 5 restart, both marking the item 7. Any
                    // other status, such as 7 or 10, changes nothing, and the item view is not
                    // refreshed here.
                    case 1:
                    case 9:
                        downloadService.pauseDownload(downloadInfo);
                        downloadInfo.setDownloadStatus(7);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        downloadService.startDownload(downloadInfo);
                        downloadInfo.setDownloadStatus(7);
                        break;
                }
                // The analytics event is sent on every click, whatever the status.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("event", "download_app");
                MobclickAgent.onEvent(activity, "low_app_download", map);
            }
        });
        // First load. onFragmentShow loads again when arguments are present, and whichever
        // background load finishes last sets the list.
        loadDownloads();
    }

    /**
     * Changes only the item's view, not its DownloadInfo, and only when the recycler returns a
     * view for that position. Unknown URLs, positions beyond the list and null entries are
     * ignored.
     */
    private void updateItemStatus(String url, int downloadStatus) {
        if (positionMap != null) {
            Integer posInt = positionMap.get(url);
            int position;
            if (posInt == null || (position = posInt) >= downloadInfos.size()) {
                return;
            }
            DownloadInfo downloadInfo = downloadInfos.get(position);
            if (downloadInfo == null) {
                return;
            }
            if (!isDestroyed()) {
                AppHistoryItemView appHistoryItemView = (AppHistoryItemView) recyclerView.getItemView(position);
                if (appHistoryItemView != null) {
                    appHistoryItemView.setDownloadStatus(downloadStatus);
                }
            }
        }
    }

    @Override
    public final void onItemSelected(int position) {

    }

    @Override
    public final void onLoadFinished(int taskId, BaseResult runnable) {
        // Results from other requests are ignored; a matching result must be a DownloadListResult.
        if (taskId == AppHistoryFragment.taskId) {
            downloadInfos = ((DownloadListResult) runnable).getDownloadInfos();
            refreshList();
        }
    }

    @Override
    public final void onLoadFailed(int taskId, BaseResult runnable) {
        // Unlike onLoadFinished, this has no task id check: any failure empties the list, and
        // refreshList then shows the no-version text.
        progressView.setVisibility(View.GONE);
        if (downloadInfos != null) {
            downloadInfos.clear();
        }
        refreshList();
    }

    protected final void refreshList() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (downloadService != null) {
            // Folds the service's running tasks into the loaded list, and the returned list
            // becomes the current one.
            downloadInfos = downloadService.mergeRunningTasks(downloadInfos);
        }
        // A null or empty list shows the no-version text and makes the grid unfocusable and
        // hidden; otherwise every item's position is reindexed.
        if ((downloadInfos != null) && (!downloadInfos.isEmpty())) {
            positionMap.clear();
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadInfo downloadInfo = downloadInfos.get(i);
                positionMap.put(downloadInfo.getApkUrl(), i);
            }
            noVersionView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(true);

        } else {
            noVersionView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(false);
            recyclerView.setVisibility(View.GONE);
        }
        // A new adapter is built on every refresh, even for an empty or null list, so all item
        // views are rebound.
        adapter = new DownloadAdapter(activity, downloadInfos);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onFragmentShow() {
        super.onFragmentShow();
        if (!isDestroyed()) {
            // Replaces the map, then re-reads the arguments and reloads; without arguments nothing
            // reloads.
            positionMap = new HashMap<>();
            Bundle bundle = arguments;
            if (bundle != null) {
                appId = bundle.getString("appID", "");
                packageName = bundle.getString("packageName", "");
                appName = bundle.getString("extra_app_name", "");
                appIcon = bundle.getString("extra_app_icon", "");
                loadDownloads();
            }
        }
    }

    private void loadDownloads() {
        // Shows the spinner and hides the unfocusable grid until the new list arrives.
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setFocusable(false);
        positionMap.clear();
        // Clears the current list in place, the same list the adapter holds, before the new one
        // arrives.
        if (downloadInfos != null) {
            downloadInfos.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadListResult result = new DownloadListResult(activity, appName, appIcon);
                // Runs the loader synchronously on this background thread, and it fills the
                // result's download list.
                new DownloadListLoader(activity, result, appId).executeSync();
                final List<DownloadInfo> loadedInfos = result.getDownloadInfos();
                if (loadedInfos != null) {
                    for (DownloadInfo info : loadedInfos) {
                        // Each item's status is restored before the list reaches the UI thread.
                        DownloadService.restoreStatus(info);
                    }
                }
                // The list is handed over only if the fragment and its activity still exist, and
                // only on the UI thread.
                if (!isDestroyed() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadInfos = loadedInfos;
                            refreshList();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retries the lookup when initViews got no service.
        if (downloadService == null) {
            downloadService = ((BaseDownloadActivity) activity).getDownloadService();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads commonConfig through the base class's activity field rather than the parameter,
        // and the application must be a BaseApplication.
        app = ((BaseApplication) this.activity.getApplication()).commonConfig;
        Bundle bundle = arguments;
        // Arguments are read first; onCreate, which runs after onAttach, overrides them with saved
        // state when restoring.
        if (bundle != null) {
            appId = bundle.getString("appID", "");
            appName = bundle.getString("extra_app_name", "");
            packageName = bundle.getString("packageName", "");
            appIcon = bundle.getString("extra_app_icon", "");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appID", "");
            appName = savedInstanceState.getString("extra_app_name", "");
            packageName = savedInstanceState.getString("packageName", "");
            appIcon = savedInstanceState.getString("extra_app_icon", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the arguments, so onCreate can read either source the same way.
        outState.putString("appID", appId);
        outState.putString("extra_app_name", appName);
        outState.putString("packageName", packageName);
        outState.putString("extra_app_icon", appIcon);
    }
}
