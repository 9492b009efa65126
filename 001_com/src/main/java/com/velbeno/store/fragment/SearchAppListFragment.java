/*
 * Searches apps for the "keyword" argument and shows the paged results in a MetroRecyclerView with
 * a "focused/total" counter. onResume and onArgsUpdated compare that argument with the current
 * keyword. A different keyword goes through loadData, which either reuses the results cached in
 * appCache or takes a new request id, registers it for the keyword and requests the first page.
 * The first page fills the cache entry, and showData reads it back. Scrolling to the end requests
 * more pages under the same id, and these are appended straight to the adapter. An empty result is
 * reported to the hosting search activity.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.activity.SearchAppWithoutAVActivity;
import com.velbeno.store.adapter.MixedItemAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppInfoCache;
import com.velbeno.store.bean.PageCursor;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.AppPageLoader;
import com.velbeno.store.request.SearchAppsRequest;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SearchTracer;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;
import java.util.List;

public class SearchAppListFragment extends SmartBaseFragment implements MetroRecyclerView.OnScrollEndListener,
        OnItemClickListener, OnItemFocusListener, OnMoveToListener {

    /**
     * Taken from DownloadManager.nextRequestId for each new search and reused for every further
     * page of that search. Responses from superseded searches fail the id check and are ignored.
     */
    private int requestId;
    /**
     * Reset for each new search. Its total feeds the counter, and advance() decides whether
     * another page may be requested.
     */
    private PageCursor pageInfo;
    /**
     * Cleared on failure, cancel, resetSearch and onDestroy, so the next comparison with the
     * argument keyword differs and forces a reload.
     */
    private String keyword;
    private FlowController listener;
    private MetroRecyclerView recyclerView;
    private TextView positionView;
    private MixedItemAdapter<AppInfo> adapter;
    private View smallProgressView;
    private AppInfoCache<AppInfo> appCache;
    /**
     * True while a next-page request is outstanding. It routes a response to appendNextPage
     * instead of the cache and showData.
     */
    private boolean loadingMore;
    /**
     * Set in requestPage and cleared by showData and by each matched callback. While it is true,
     * onResume shows only the progress view.
     */
    private boolean loading = false;
    /**
     * Starts true and is set again in onDestroyView, so a recreated view is redrawn from the cache
     * on resume. showData clears it.
     */
    private boolean needRefresh = true;
    /**
     * Read from the "isAutoChange" argument and passed on to SearchAppActivity.showAppEmpty.
     */
    private boolean autoChange;

    @Override
    protected String getPageName() {
        return SearchAppListFragment.class.getSimpleName();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.search_app_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof FlowController.FlowControllerProvider) {
            this.listener = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        appCache = new AppInfoCache<AppInfo>();
        pageInfo = new PageCursor();
        smallProgressView = rootView.findViewById(AppResourceIds.ViewIds.small_progress);
        positionView = (TextView) rootView.findViewById(AppResourceIds.ViewIds.tv_apppos);
        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager glm = new MetroRecyclerView.MetroGridLayoutManager(rootView.getContext(), 4, 1);
        recyclerView.setLayoutManager(glm);
        recyclerView.setScrollType(0);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemFocusListener(this);
        recyclerView.setOnScrollEndListener(this);
        // When the list loses focus, the counter falls back to "0/total" with the 0 highlighted.
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    positionView.setText("0" + "/" + pageInfo.getTotal());
                    highlightPosition(0);
                }
            }
        });
        // Kept hidden until showData has items to bind.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before the arguments are checked, and selects tab 0 when the host
        // is a SearchAppActivity.
        notifyActivityLoading();
        Bundle args = getArgs();
        if (args == null) {
            Log.e("SearchAppListFragment", "getArgs is null!");
            return;
        }
        // With a request in flight, the keyword is not compared again; the pending response will
        // call showData itself.
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
            return;
        }
        String keyword = args.getString("keyword");
        autoChange = args.getBoolean("isAutoChange");
        // There are three cases: a new keyword loads, a keyword the cache reports as missing tells
        // the activity the result is empty, and an unchanged keyword with needRefresh set redraws
        // from the cache.
        if (!TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
            loadData();
        } else if (appCache.isMissing(this.keyword)) {
            notifyActivityEmpty();
        } else if (needRefresh) {
            pageInfo.resetOffset();
            showData();
        }
    }

    @Override
    protected void loadData() {
        progressView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        positionView.setVisibility(View.GONE);
        // Resets the cursor for both branches, whether the data is fetched or reused from the
        // cache.
        pageInfo.reset();
        if (!appCache.isLoaded(this.keyword)) {
            // Cancels whatever request still carries the old id before a new id is taken.
            dataCallback.cancel(requestId);
            loadingMore = false;
            requestId = DownloadManager.nextRequestId();
            // Registers the keyword against the new id so that fillEntry and removeEntry, which
            // take only the id, can find its entry later.
            appCache.put(this.keyword, requestId);
            requestPage(requestId);
        } else {
            // A keyword already loaded is shown from the cache without a network request, with its
            // total restored from the cache.
            pageInfo.setTotal(appCache.getCountFor(this.keyword));
            pageInfo.setLabel(keyword);
            showData();
        }
    }

    private void requestPage(int id) {
        loading = true;
        AppPageLoader appLoader = new AppPageLoader(getContext());
        pageInfo.setLabel(this.keyword);
        SearchAppsRequest request = new SearchAppsRequest(getContext(), appLoader, pageInfo);
        RequestTask rt = new RequestTask(getContext(), request, this, id);
        dataCallback.execute(rt);
    }

    @Override
    protected void showData() {
        if (isNotAttached()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        smallProgressView.setVisibility(View.GONE);
        // Items come from the cache entry for the current keyword, never straight from a response.
        List<AppInfo> appInfos = appCache.takeAndPrune(this.keyword);
        if (appInfos != null && appInfos.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // The first display creates the adapter, and later ones swap its items, so
            // onTitleChanged and onItemClick always read the adapter's current list.
            if (adapter == null) {
                adapter = new MixedItemAdapter<AppInfo>(getContext(), appInfos, 1);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(appInfos);
                recyclerView.refresh();
            }
            positionView.setVisibility(View.VISIBLE);

            // The counter starts unfocused, for example "0/37" with the 0 highlighted.
            positionView.setText("0/" + pageInfo.getTotal());
            highlightPosition(0);
            // 只有当appList与Visibility都有内容时，才获取焦点
            recyclerView.setFocusable(true);
        } else {
            // An empty result is handed to the activity and the list stays hidden.
            notifyActivityEmpty();

        }
        // Both branches clear these flags, so a later resume neither waits on a request nor
        // redraws again.
        loading = false;
        needRefresh = false;
    }

    private void appendNextPage(List<AppInfo> appInfos) {
        smallProgressView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        if (appInfos != null && appInfos.size() > 0) {
            if (adapter != null) {
                // For example, with 20 items shown and a page of 20 arriving, this calls
                // notifyItemRangeInserted(20, 20). Appended pages are not written to appCache.
                int from = adapter.getItemCount();
                adapter.addItems(appInfos);
                adapter.notifyItemRangeInserted(from, appInfos.size());
            } else {
                Log.e("SearchAppListFragment", "fillNextPageData adapter is null!!!");
            }
        }
    }

    private void notifyActivityEmpty() {
        if (isNotAttached()) {
            return;
        }
        // The host must be one of the two search activities, because any other host reaches the
        // second cast.
        if (activity instanceof SearchAppActivity) {
            ((SearchAppActivity) activity).showAppEmpty(autoChange);
        } else {
            ((SearchAppWithoutAVActivity) activity).showAppEmpty();
        }
    }

    private void notifyActivityLoading() {
        if (isNotAttached()) {
            return;
        }
        if (activity instanceof SearchAppActivity) {
            ((SearchAppActivity) activity).selectTab(0);
        }
    }

    /**
     * Clearing both the keyword and the cache makes the next resume or argument update fetch
     * again, even for the same keyword.
     */
    public void resetSearch() {
        keyword = null;
        if (appCache != null) {
            appCache.clearAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view will be rebuilt, so the next resume must redraw from the cache.
        needRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keyword = null;
        loading = false;
        if (appCache != null) {
            appCache.clearAll();
        }
    }

    @Override
    public void onScrollToEnd(int start) {
        // Allows only one next-page request at a time, and only while pageInfo.advance() returns
        // true.
        if (!loadingMore && pageInfo.advance()) {
            loadingMore = true;
            smallProgressView.setVisibility(View.VISIBLE);
            // Reuses the current id, so the response passes the id check and loadingMore sends it
            // to appendNextPage.
            requestPage(requestId);
        }
    }

    @Override
    public void onScrollToStart(int position) {
    }

    @Override
    public void onArgsUpdated() {
        // Works like onResume without the loading guard. For an unchanged keyword it redraws only
        // when no adapter exists yet.
        Bundle args = getArgs();
        if (args == null) {
            Log.e("SearchAppListFragment", "getArgs is null!");
            return;
        }
        String key = args.getString("keyword");
        autoChange = args.getBoolean("isAutoChange");
        if (!TextUtils.equals(key, keyword)) {
            keyword = key;
            loadData();
        } else if (appCache.isMissing(this.keyword)) {
            notifyActivityEmpty();
        } else if (adapter == null) {
            showData();
        }
    }

    @Override
    public void onRequestSuccess(int totalSize, ClientResponse response) {
        if (totalSize == requestId) {
            AppPageLoader res = (AppPageLoader) response;
            ArrayList<AppInfo> appInfos = res.getAppPage();
            int totalCount = res.getTotalCount();
            if (loadingMore) {
                appendNextPage(appInfos);
            } else {
                // The first page is stored under the id registered in loadData, and showData then
                // reads it back by keyword.
                appCache.fillEntry(totalSize, appInfos, totalCount);
                pageInfo.setTotal(totalCount);
                showData();
            }
            loadingMore = false;
            loading = false;
        }
    }

    @Override
    public void onRequestFail(int totalSize, ClientResponse response) {
        // The entry tied to the failed id is removed even when that id is no longer current, but
        // not for a failed next page of the current one.
        if (totalSize != requestId || !loadingMore) {
            appCache.removeEntry(totalSize);
        }
        // A failed first page shows the error state and forgets the keyword, so retrying the same
        // keyword reloads it. A failed next page only hides the small progress view.
        if (totalSize == requestId) {
            smallProgressView.setVisibility(View.GONE);
            if (!loadingMore) {
                // Only initial loading cares about error.
                showErrorState();
                this.keyword = null;
            }
            loadingMore = false;
            loading = false;
        }
    }

    @Override
    public void onRequestCancel(int totalSize) {
        // Mirrors onRequestFail: the same cache cleanup, without any error display.
        if (totalSize != requestId || !loadingMore) {
            appCache.removeEntry(totalSize);
        }
        if (totalSize == requestId) {
            if (!loadingMore) {
                this.keyword = null;
            }
            loadingMore = false;
            loading = false;
        }
    }

    protected void highlightPosition(int pos) {
        // Colours as many leading characters of the counter as pos has digits. For example,
        // "12/37" with pos 12 highlights "12", because callers set the text before calling this.
        SpannableStringBuilder highlight = new SpannableStringBuilder(positionView.getText().toString());
        highlight.setSpan(
                new ForegroundColorSpan(getResources().getColor(AppResourceIds.ColorIds.common_highlight)),
                0,
                String.valueOf(pos).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionView.setText(highlight);
    }

    @Override
    public void onItemFocus(View group, View item, int position, int previousPostion) {
        // Positions are 0-based but shown 1-based, so focusing item 11 shows "12/37".
        positionView.setText((position + 1) + "/" + pageInfo.getTotal());
        highlightPosition(position + 1);
    }

    @Override
    public void onItemClick(View parent, View view, int position) {
        // The report receives the trace list from before this click, and the new tracer is
        // appended afterwards so the details screen gets the extended list.
        SearchTracer tracer = createTracer(position);
        ArrayList<BaseTracer> tracerList = activity.getTracerList();
        SkyReporter.reportEnterSubpage(tracer, tracerList);
        tracerList.add(tracer);

        AnalyticsEvents.reportOpenAppFrom("list");

        // The item is read from the adapter, which also holds the appended pages that are absent
        // from the cache.
        AppInfo info = adapter.getItem(position);
        AppDetailsActivity.startFrom(activity, info.getDisplayId(), 1, tracerList);
    }

    private SearchTracer createTracer(int position) {
        SearchTracer tracer = new SearchTracer(SearchAppActivity.class.getSimpleName());
        tracer.setKey(this.keyword);
        tracer.setClickPosition(position);
        AppInfo info = adapter.getItem(position);
        tracer.setAppInfo(new AppTraceInfo(info));
        return tracer;
    }

    @Override
    public void onMoveTo(View view, float ratio, int offsetX, int offsetY, boolean canFocus) {
        // Offsets are passed to the flow controller unchanged.
        listener.scrollToView(view, ratio, offsetX, offsetY, canFocus);
    }

    @Override
    public void onTitleChanged(String packageName) {
        super.onTitleChanged(packageName);
        if (adapter == null) {
            return;
        }
        // Searches the adapter's items, so apps from appended pages are matched as well as the
        // first page.
        List<AppInfo> list = adapter.getItems();
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            AppInfo info = list.get(i);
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
        super.onSubtitleChanged(packageName);
        if (adapter == null) {
            return;
        }
        // Performs the same lookup as onTitleChanged, re-tagging the first matching item view if
        // it exists.
        List<AppInfo> list = adapter.getItems();
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            AppInfo info = list.get(i);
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
