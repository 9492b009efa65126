/*
 * Shows an empty-state message together with a short list of recommended apps loaded through
 * HotSearchAppsRequest. initViews hides everything first. onResume starts the load until some
 * response has arrived. Success and failure both set loadFinished and call showData, which turns
 * the list on only when apps were returned. Clicking an app opens its details. The title and
 * subtitle callbacks re-tag the on-screen item of the app whose package changed.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.adapter.AppDetailAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.AppListLoader;
import com.velbeno.store.request.HotSearchAppsRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class SearchAppEmptyFragment extends SmartBaseFragment implements OnItemClickListener, OnMoveToListener {

    /**
     * Passed to CommonUtils.trimToCount on the loaded list before it is displayed.
     */
    private static final int REC_APP_COUNT = 8;
    private View recTextView;
    private View emptyTextView;
    private MetroRecyclerView recyclerView;
    private AppDetailAdapter<AppInfo> adapter;
    private List<AppInfo> appList;
    private FlowController listener;
    /**
     * Stays at its default of 0 in the shown code. The request is tagged with it, and responses
     * carrying any other id are ignored.
     */
    private int requestId;
    /**
     * Set by both success and failure so that later resumes stop re-requesting. A cancel leaves it
     * false, so the next onResume requests again.
     */
    private boolean loadFinished = false;
    /**
     * Becomes true only after a non-empty list is bound. While it is false, each resume after
     * loading calls showData again.
     */
    private boolean adapterShown = false;

    @Override
    protected String getPageName() {
        return SearchAppEmptyFragment.class.getSimpleName();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.search_app_empty_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity field kept by the base class. listener stays null when that activity
        // does not provide a FlowController.
        if (activity instanceof FlowController.FlowControllerProvider) {
            this.listener = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        recTextView = rootView.findViewById(AppResourceIds.ViewIds.rec_text);
        emptyTextView = rootView.findViewById(AppResourceIds.ViewIds.empty_text);
        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager glm = new MetroRecyclerView.MetroGridLayoutManager(rootView.getContext(), 1, 0);
        recyclerView.setLayoutManager(glm);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        // All three views start hidden, and only showData decides which of them to reveal.
        recyclerView.setVisibility(View.GONE);
        recTextView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either starts the load, or re-runs showData when an earlier response could not be shown,
        // for example because the fragment was detached at the time.
        if (!loadFinished) {
            loadData();
        } else if (!adapterShown) {
            showData();
        }
    }

    @Override
    protected void loadData() {
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        AppListLoader loader = new AppListLoader(getContext());
        HotSearchAppsRequest request = new HotSearchAppsRequest(getContext(), loader);
        // This fragment is the callback, and the response returns through onRequestSuccess or
        // onRequestFail with requestId as their first argument.
        RequestTask rt = new RequestTask(getContext(), request, SearchAppEmptyFragment.this, requestId);
        dataCallback.execute(rt);
    }

    @Override
    protected void showData() {
        // Nothing changes while detached, and adapterShown stays false, so the next onResume
        // retries the display.
        if (isNotAttached()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        // The empty message is shown whether or not apps were found; only the list and its heading
        // depend on the data.
        emptyTextView.setVisibility(View.VISIBLE);
        if (appList != null && appList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recTextView.setVisibility(View.VISIBLE);
            // A new adapter is built over appList on every successful display, which keeps
            // positions in onItemClick aligned with appList.
            adapter = new AppDetailAdapter<AppInfo>(getContext(), appList, 1);
            recyclerView.setAdapter(adapter);
            recyclerView.setFocusable(true);
            adapterShown = true;
        } else {
            hideList();
        }
    }

    private void hideList() {
        if (isNotAttached()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        recTextView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSuccess(int totalSize, ClientResponse response) {
        // The first parameter carries the request id here and is compared with the one the request
        // was tagged with.
        if (totalSize == requestId) {
            loadFinished = true;
            AppListLoader resp = (AppListLoader) response;
            appList = resp.getAppList();
            CommonUtils.trimToCount(appList, REC_APP_COUNT);
            showData();
        }
    }

    @Override
    public void onRequestFail(int totalSize, ClientResponse response) {
        // A failure still marks loading as finished, so the empty message appears without
        // recommendations and resumes do not retry.
        if (totalSize == requestId) {
            loadFinished = true;
            showData();
        }
    }

    @Override
    public void onRequestCancel(int totalSize) {

    }

    @Override
    public void onItemClick(View parent, View view, int position) {

        // 统计热门按钮
        AnalyticsEvents.reportOpenAppFrom("empty");

        // Indexes appList directly, which matches the adapter built from the same list in
        // showData.
        AppInfo appInfo = appList.get(position);
        AppDetailsActivity.startFrom(activity, appInfo.getDisplayId(), 1, null);
    }

    @Override
    public void onMoveTo(View view, float ratio, int offsetX, int offsetY, boolean canFocus) {
        if (listener != null) {
            // Offsets are passed through unchanged, and nothing is forwarded when the host
            // supplied no controller.
            listener.scrollToView(view, ratio, offsetX, offsetY, canFocus);
        }
    }

    @Override
    public void onTitleChanged(String packageName) {
        super.onTitleChanged(packageName);
        // Finds the first app with the given package name and re-tags its item view with that
        // package and version code, if the view currently exists. The search stops at the first
        // match.
        if (appList == null || appList.size() == 0) {
            return;
        }
        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = appList.get(i);
            if (TextUtils.equals(info.getPackageName(), packageName)) {
                AppDetailItemView view = (AppDetailItemView) recyclerView.getItemView(i);
                if (view != null) {
                    view.setTag(info.getPackageName(), info.getVersionCode());
                }
                return;
            }
        }
    }

    @Override
    public void onSubtitleChanged(String packageName) {
        // Performs the same lookup and re-tagging as onTitleChanged, for subtitle changes.
        super.onSubtitleChanged(packageName);
        if (appList == null || appList.size() == 0) {
            return;
        }
        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = appList.get(i);
            if (TextUtils.equals(info.getPackageName(), packageName)) {
                AppDetailItemView view = (AppDetailItemView) recyclerView.getItemView(i);
                if (view != null) {
                    view.setTag(info.getPackageName(), info.getVersionCode());
                }
                return;
            }
        }
    }
}
