/*
 * Fetches a topic's apps once and shows them with the topic title in a recycler row. The row stays
 * hidden until data arrives and is hidden again if the list is empty. launch packs the title,
 * topic code, ignore list and focus settings into arguments. loadData reads them and sends an
 * AlbumDetailByIdRequest backed by an AppListLoader2 built with 7 and the ignore list.
 * onDataResult stores the loader's list in appList and calls showData, which builds the adapter
 * and takes focus if asked.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.RecommendAppAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.AppListLoader2;
import com.velbeno.store.request.AlbumDetailByIdRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.DownloadItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;

/**
 * Shows a horizontal row of recommended apps for a topic.
 */
public class AppRecommendFragment extends BaseDownloadFragment implements OnItemClickListener,
        OnMoveToListener {

    private MetroRecyclerView recyclerView;
    private RecommendAppAdapter adapter;

    /**
     * Id the request is sent with; results and errors carrying any other id are ignored.
     */
    private int requestCode;
    /**
     * Set when a response or error for requestCode arrives, not when the request is sent.
     */
    private boolean dataRequested = false;
    /**
     * True once a non-empty list has been shown.
     */
    private boolean dataLoaded = false;
    /** topic code */
    private String topicCode;

    private String title;
    private ArrayList<String> ignoreList;

    private TextView recText;

    private FlowController focusController;
    /**
     * Copied from the arguments in loadData; when true, showData moves focus into the row.
     */
    private boolean requestFocus = false;

    public static void launch(SmartFragmentAdapter adapter, String title, String topicCode,
                              ArrayList<String> ignoreAppIds, int nextFocusUp, boolean requestFocus) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("topicCode", topicCode);
        args.putInt("nextFocusUp", nextFocusUp);
        args.putBoolean("requestFocus", requestFocus);
        args.putStringArrayList("ignoreList", ignoreAppIds);
        // Appending the current time gives each launched fragment its own tag, so repeated
        // launches do not collide.
        adapter.showFragmentWithArgs("AppRecommendFragment" + System.currentTimeMillis(),
                AppRecommendFragment.class.getName(), args);
    }

    @Override
    protected String getPageName() {
        return "AppRecommendFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.fragment_app_recommend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof FlowController.FlowControllerProvider) {
            focusController = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        recText = (TextView) rootView.findViewById(AppResourceIds.ViewIds.rec_text);

        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.app_recommend_recycler_view);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(
                rootView.getContext(), 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setVisibility(View.GONE);
        recText.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests data until some answer arrives. After an answer with no list shown, it redraws
        // from appList instead of requesting again.
        if (!dataRequested) {
            loadData();
        } else if (!dataLoaded) {
            showData();
        }
    }

    @Override
    protected void loadData() {
        Bundle args = getArgs();
        if (args != null) {
            // Arguments are read on every load, including the focus target above the row.
            recyclerView.setNextFocusUpId(args.getInt("nextFocusUp"));
            requestFocus = args.getBoolean("requestFocus");
            topicCode = args.getString("topicCode");
            title = args.getString("title");
            ignoreList = args.getStringArrayList("ignoreList");
        }
        recyclerView.setVisibility(View.GONE);

        // ignoreList stays null when the fragment has no arguments.
        AppListLoader2 appLoader = new AppListLoader2(appContext, 7, ignoreList);
        AlbumDetailByIdRequest task = new AlbumDetailByIdRequest(appContext, appLoader, topicCode);
        RequestTask requestTask = new RequestTask(appContext, task, this, requestCode);
        dataCallback.execute(requestTask);
    }

    @Override
    public void onFocusReset() {
        focusController.show();
        focusController.setSmooth(false);
        recyclerView.requestFocus();
    }

    @Override
    protected void showData() {
        super.showData();
        // The attach check comes after the base class call, so only the view updates below are
        // skipped for a detached fragment.
        if (isNotAttached()) return;

        if (appList != null && appList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recText.setVisibility(View.VISIBLE);
            recText.setText(ParamUtils.toDisplayText(title));

            Log.i("AppRecommendFragment", "fillData list size:" + appList.size());
            adapter = new RecommendAppAdapter(appContext, appList);
            recyclerView.setAdapter(adapter);
            dataLoaded = true;
            // Focus is taken only when launch asked for it, and smooth scrolling is turned off
            // first.
            if (requestFocus) {
                focusController.setSmooth(false);
                recyclerView.requestFocus();
            }
        } else {
            hideList();
        }
    }

    private void hideList() {
        if (isNotAttached()) return;
        recyclerView.setVisibility(View.GONE);
        recText.setVisibility(View.GONE);
    }

    @Override
    public void onDataResult(int requestId, ClientResponse response) {
        if (requestId == requestCode) {
            dataRequested = true;
            // The response is cast to AppListLoader2 to read its app list.
            appList = ((AppListLoader2) response).getAppList();
            showData();
        }
    }

    @Override
    public void onDataError(int requestId, ClientResponse response) {
        if (requestId == requestCode) {
            // An error only marks the request as answered; the row stays hidden.
            dataRequested = true;
        }
    }

    @Override
    public void onLoadComplete(int requestId) {
    }

    @Override
    public void onItemClick(View parent, View child, int position) {
        AnalyticsEvents.reportAppRecommendClick(topicCode);
        // The click is reported with the topic code before the download action for that position
        // runs.
        handleDownloadAction(position);
    }

    @Override
    public void onMoveTo(View v, float ratio, int from, int to, boolean horizontal) {
        focusController.scrollToView(v, ratio, from, to, horizontal);
    }

    @Override
    protected void notifyItemChanged(int pos) {
        // Positions past the end of appList are ignored, and a null item view or app is skipped.
        if (appList != null && pos < appList.size()) {
            AppInfo app = appList.get(pos);
            DownloadItemView itemView = (DownloadItemView) recyclerView.getItemView(pos);
            if (itemView != null && app != null) {
                // Download status is taken from the app's rank and progress from its rating.
                itemView.setDownloadStatus(app.getRank());
                itemView.setTag(app.getPackageName(), app.getVersionCode());
                itemView.setProgress(app.getRating());
            }
        }
    }

}
