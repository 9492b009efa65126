/*
 * Shows an empty-search message and, when the related-videos request returns items, a grid of
 * those items under a heading. On the first resume it queues one RelatedVodRequest through the
 * activity's request manager. onDataLoaded or onDataError then marks the data as loaded and calls
 * showData, which shows the grid only for a non-empty list. On each later resume, dataLoaded and
 * pageLoaded decide whether to request again, redraw, or do nothing. Item clicks open the
 * play-list dialog for the chosen video, and grid movement is forwarded to the host's flow
 * controller.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.activity.PlayListActivityDialog;
import com.velbeno.store.adapter.MixedItemAdapter;
import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.FlowController.FlowControllerProvider;
import com.velbeno.store.loader.PagedAppLoader;
import com.velbeno.store.request.RelatedVodRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class SearchVodEmptyFragment extends SmartBaseFragment implements
        OnItemClickListener, OnMoveToListener {
    private MetroRecyclerView recyclerView;
    private View recText;
    private View emptyText;
    /**
     * Callbacks whose id differs from this value are ignored.
     */
    private int requestId;
    private MixedItemAdapter<ListEntry> adapter;
    private List<ListEntry> dataList;
    /**
     * Set once a response or an error has arrived for requestId, so onResume stops requesting
     * again.
     */
    private boolean dataLoaded = false;
    /**
     * True only after a non-empty list was bound to the adapter. An empty or failed result leaves
     * it false, so each later onResume calls showData again instead of reloading.
     */
    private boolean pageLoaded = false;
    private FlowController listener;

    @Override
    protected String getPageName() {
        // Page name that SmartBaseFragment's onResume and onPause report to the analytics agent.
        return "SearchAppEmptyFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.search_app_empty_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listener stays null when the hosting activity provides no flow controller; onMoveTo
        // forwards to it.
        if (activity instanceof FlowControllerProvider) {
            listener = ((FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        recText = rootView.findViewById(AppResourceIds.ViewIds.rec_text);
        emptyText = rootView.findViewById(AppResourceIds.ViewIds.empty_text);

        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.recycler_view);

        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(
                rootView.getContext(), 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);

        // All three views start hidden, and showData decides which of them appear once a result
        // arrives.
        recyclerView.setVisibility(View.GONE);
        recText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded) {
            loadData();
        } else if (!pageLoaded) {
            showData();
        }
    }

    @Override
    protected void loadData() {
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        PagedAppLoader dataLoader = new PagedAppLoader(getContext());
        RelatedVodRequest request = new RelatedVodRequest(getContext(), dataLoader);
        RequestTask loadRequestTask = new RequestTask(getContext(), request, this, requestId);
        // The task runs on the activity's request manager and reports back to this fragment's
        // onDataLoaded, onDataError or onRequestCancelled with requestId.
        dataCallback.addTask(loadRequestTask);
    }

    @Override
    protected void showData() {
        // Results can arrive after the fragment was detached, and its views are then left alone.
        if (isNotAttached()) {
            return;
        }

        progressView.setVisibility(View.GONE);
        // The empty-search message shows in every outcome; only the recommendation grid and its
        // heading depend on the data.
        emptyText.setVisibility(View.VISIBLE);

        if (dataList != null && dataList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recText.setVisibility(View.VISIBLE);
            adapter = new MixedItemAdapter<ListEntry>(getContext(), dataList, 1);
            recyclerView.setAdapter(adapter);
            recyclerView.setFocusable(true);
            pageLoaded = true;
        } else {
            hideResults();
        }
    }

    private void hideResults() {
        if (isNotAttached()) {
            return;
        }

        recyclerView.setVisibility(View.GONE);
        recText.setVisibility(View.GONE);
    }

    @Override
    public void onDataLoaded(int requestId, ClientResponse result) {
        if (requestId == this.requestId) {
            dataLoaded = true;
            // The response object is the loader passed into the request, so its items are read by
            // casting back to PagedAppLoader.
            dataList = ((PagedAppLoader) result).getItems();
            showData();
        }
    }

    @Override
    public void onDataError(int requestId, ClientResponse result) {
        if (requestId == this.requestId) {
            // dataList keeps its earlier value, null on a first failure, so showData falls through
            // to hideResults and only the empty message stays.
            dataLoaded = true;
            showData();
        }
    }

    @Override
    public void onRequestCancelled(int requestId) {
    }

    @Override
    public void onItemClick(View v, View lastView, int position) {
        AnalyticsEvents.reportOpenVodFrom("empty");
        // Positions index the adapter built in showData, which exists only after a non-empty list
        // was shown.
        PlayListActivityDialog.launch(activity, adapter.getItem(position).getVideoId());
    }

    @Override
    public void onMoveTo(View sender, float mDx, int direction, int distance, boolean smooth) {
        listener.scrollToView(sender, mDx, direction, distance, smooth);
    }
}
