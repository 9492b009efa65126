/*
 * Shows the history versions of one app in a four-column grid and starts a download action when an
 * item is clicked. The app's identity comes from the argument bundle and is kept across state
 * saves. loadData sends a ListHistoryVersionRequest tagged with taskId, and the matching success
 * callback stores the returned apps in appList and calls showData. Three flags work together:
 * loading stops onResume from sending a second request, needsRefresh lets onResume redraw an
 * already fetched list, and dataLoaded, set by showData, makes onResume do nothing until
 * onDestroyView clears it. installedVersionCode records which listed version is on the device, so
 * item status can be reset when that changes.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.R;
import com.velbeno.store.adapter.AppHistoryAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.BatchDownloadLoader;
import com.velbeno.store.request.ListHistoryVersionRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.AppHistoryItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class HistoryAppFragment extends BaseDownloadFragment {
    /**
     * Unique request id for this fragment; every request callback compares against it and ignores
     * responses meant for other requests.
     */
    private int taskId = DownloadManager.nextRequestId();
    private View smallProgressView;
    private TextView noVersionInfoView;

    private AppHistoryAdapter hisAdapter;
    private MetroRecyclerView recyclerView;
    private FlowController moveController;
    private String appId = "";
    private String appVersionCode;
    private String appExtraName = "";
    private String packageName = "";
    private String appIconUrl = "";
    private boolean loading = false;
    /**
     * Set once a response has arrived, so a later onResume only redraws appList instead of
     * requesting again.
     */
    private boolean needsRefresh = false;
    /**
     * Set by showData; while true, onResume neither reads the arguments nor loads.
     */
    private boolean dataLoaded = false;
    /**
     * Version code of the listed package on the device, read from InstallHelper; -1 is the cleared
     * value set by onSubtitleChanged.
     */
    private int installedVersionCode = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInsBundle) {
        return inflater.inflate(R.layout.fragment_app_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof FlowController.FlowControllerProvider) {
            // moveController is only assigned when the hosting activity provides a FlowController.
            moveController = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the same keys the argument bundle uses, so onCreate can restore the fields
        // with the same key names.
        outState.putString("appid", appId);
        outState.putString("appVersionCode", appVersionCode);
        outState.putString("extra_app_name", appExtraName);
        outState.putString("packageName", packageName);
        outState.putString("extra_app_icon", appIconUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appid", "");
            appVersionCode = savedInstanceState.getString("appVersionCode", "");
            appExtraName = savedInstanceState.getString("extra_app_name", "");
            packageName = savedInstanceState.getString("packageName", "");
            appIconUrl = savedInstanceState.getString("extra_app_icon", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once data is shown, returning to the fragment keeps the current list without re-reading
        // arguments.
        if (!dataLoaded) {
            Bundle bundle = getArgs();
            if (bundle != null) {
                appId = bundle.getString("appid", "");
                appVersionCode = bundle.getString("appVersionCode", "");
                appExtraName = bundle.getString("extra_app_name", "");
                packageName = bundle.getString("packageName", "");
                appIconUrl = bundle.getString("extra_app_icon", "");
                // Refreshed on each resume so launchApp and the status handlers compare against
                // the version installed now.
                installedVersionCode = InstallHelper.getInstalledVersionCode(appContext, packageName);
                if (!loading) {
                    // If a response already arrived but the list was not yet shown, it is drawn
                    // from appList without a new request.
                    if (needsRefresh) {
                        showData();
                    } else {
                        loading = true;
                        loadData();
                    }
                }
            }
        }
    }

    @Override
    public void onArgsUpdated() {
        super.onArgsUpdated();
        Bundle args = getArgs();
        // appContext is checked alongside the arguments so the update is only applied once the
        // fragment has a context.
        if (args != null && appContext != null) {
            appId = args.getString("appid", "");
            appVersionCode = args.getString("appVersionCode", "");
            appExtraName = args.getString("extra_app_name", "");
            packageName = args.getString("packageName", "");
            appIconUrl = args.getString("extra_app_icon", "");
            installedVersionCode = InstallHelper.getInstalledVersionCode(appContext, packageName);
            // Resets the screen to the progress state before a new request, hiding the old list
            // and any earlier no-version message.
            smallProgressView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(false);
            recyclerView.setVisibility(View.GONE);
            noVersionInfoView.setVisibility(View.GONE);
            loading = true;
            // Cleared so a resume during this load cannot redraw the list from the previous app.
            needsRefresh = false;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are cleared so the next onResume reads the arguments again and requests fresh
        // data.
        dataLoaded = false;
        needsRefresh = false;
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        smallProgressView = rootView.findViewById(R.id.small_progress);

        noVersionInfoView = (TextView) rootView.findViewById(R.id.id_no_version_info);

        MetroRecyclerView.MetroGridLayoutManager layoutManager =
                new MetroRecyclerView.MetroGridLayoutManager(activity, 4, 1);

        recyclerView = (MetroRecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollType(0);
        recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View view, float dur, int deltaX, int deltaY, boolean effective) {
                // Turns the item move into window coordinates by adding this fragment's x position
                // in the window to deltaX; deltaY is passed unchanged.
                int[] location = new int[2];
                rootView.getLocationInWindow(location);
                moveController.scrollToView(view, dur, location[0] + deltaX, deltaY, effective);
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                // The click position indexes appList, and handleDownloadAction decides what to do
                // with that entry.
                handleDownloadAction(position);
                AnalyticsEvents.reportLowAppDownload();
            }
        });
    }

    @Override
    protected boolean launchApp(int position) {
        // Treats an entry as launchable only when its version code equals the version installed on
        // the device, so other versions in the list go to the download path.
        AppInfo appInfo = appList.get(position);
        int currentVersion =
                InstallHelper.getInstalledVersionCode(appContext, appInfo.getPackageName());
        return appInfo.getVersionCode() == currentVersion;
    }

    @Override
    public void onRequestSuccess(int id, ClientResponse response) {
        if (taskId == id) {
            loading = false;
            needsRefresh = true;
            // The response is the BatchDownloadLoader built in loadData, so the cast matches the
            // request sent with this taskId.
            appList = ((BatchDownloadLoader) response).getApps();
            showData();
        }
    }

    @Override
    public void onRequestFailed(int id, ClientResponse response) {
        if (id == taskId) {
            loading = false;
            smallProgressView.setVisibility(View.GONE);
            // Failure shows the no-version message, while cancellation below hides it and leaves
            // every view hidden.
            noVersionInfoView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(false);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestCanceled(int id) {
        if (id == taskId) {
            loading = false;
            smallProgressView.setVisibility(View.GONE);
            recyclerView.setFocusable(false);
            recyclerView.setVisibility(View.GONE);
            noVersionInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // Hides and unfocuses the list while the request runs so stale items cannot be clicked.
        smallProgressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setFocusable(false);
        BatchDownloadLoader loader =
                new BatchDownloadLoader(activity, appExtraName, appIconUrl);
        ListHistoryVersionRequest req =
                new ListHistoryVersionRequest(activity, loader, appId, appVersionCode);
        RequestTask task = new RequestTask(appContext, req, this, taskId);
        // The request runs through dataCallback and reports back to this fragment's
        // onRequestSuccess, onRequestFailed or onRequestCanceled under taskId.
        dataCallback.execute(task);
    }

    @Override
    protected void showData() {
        super.showData();
        // The response may arrive after the fragment is detached, in which case nothing is drawn
        // and dataLoaded stays false.
        if (isNotAttached()) {
            return;
        }
        smallProgressView.setVisibility(View.GONE);
        // A null or empty list shows the no-version message; the adapter is still rebuilt below
        // with that list.
        if (appList == null || appList.isEmpty()) {
            noVersionInfoView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(false);
            recyclerView.setVisibility(View.GONE);
        } else {
            noVersionInfoView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(true);
        }
        hisAdapter = new AppHistoryAdapter(activity, appList);
        recyclerView.setAdapter(hisAdapter);
        // Marks the list as shown so onResume stops reloading until the view is destroyed.
        dataLoaded = true;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void notifyItemChanged(int position) {
        // Only the upper bound is checked against the list size.
        if (appList == null || position >= appList.size()) {
            return;
        }

        AppInfo appInfo = appList.get(position);

        // When the grid has no view for this position, the entry's fields are left as they are.
        AppHistoryItemView view = (AppHistoryItemView) recyclerView.getItemView(position);
        if (view != null) {
            view.setDownloadStatus(appInfo.getRank());
            // When rank is 0 and rating is exactly 1, rating is reset to -1 before it is used as
            // the item's progress value.
            if (appInfo.getRank() == 0 && appInfo.getRating() == 1) {
                appInfo.setRating(-1.0f);
            }
            view.setProgress(appInfo.getRating());
            // Tags the view with the package name and version code so the item reflects the entry
            // it now shows.
            view.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
        }
    }

    @Override
    public void onTitleChanged(String pkgName) {
        // Nothing to match before the list is loaded or after the fragment is detached.
        if (isNotAttached() || appList == null || appList.size() == 0) {
            return;
        }

        for (int i = 0; i < appList.size(); i++) {
            AppInfo appInfo = appList.get(i);
            if (TextUtils.equals(appInfo.getPackageName(), pkgName)) {
                // Among entries with this package, the first whose version code equals the
                // installed version is recorded as installed, set to rank 0 and redrawn.
                int currentVersion =
                        InstallHelper.getInstalledVersionCode(appContext, pkgName);
                if (currentVersion == appInfo.getVersionCode()) {
                    installedVersionCode = appInfo.getVersionCode();
                    appInfo.setRank(0);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onSubtitleChanged(String pkgName) {
        if (isNotAttached() || appList == null || appList.size() == 0) {
            return;
        }

        for (int i = 0; i < appList.size(); i++) {
            AppInfo appInfo = appList.get(i);
            if (TextUtils.equals(appInfo.getPackageName(), pkgName)) {
                // Only the entry matching the recorded installed version is reset;
                // installedVersionCode goes back to -1, so a repeat call with the same package
                // matches nothing.
                if (installedVersionCode == appInfo.getVersionCode()) {
                    installedVersionCode = -1;
                    appInfo.setRank(0);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the list that the adapter and the download handling share, not a copy.
     */
    public List<AppInfo> getAppList() {
        return appList;
    }
}
