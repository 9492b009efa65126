/*
 * Shows paged video search results for the keyword in the fragment's arguments as a grid, with a
 * counter such as 5/40 for the focused item. A keyword change calls loadData, which either shows
 * results already held in dataCache or starts requestPage with a fresh requestId. onDataLoaded
 * stores the first page in the cache and calls showData; later pages fetched from onScrollToEnd
 * reuse the same id and are appended through appendPage. The flags requesting, loadingMore and
 * needReload carry state across resumes and view recreation. A missing or empty result sends the
 * host SearchAppActivity to its empty-video screen.
 */
package com.velbeno.store.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.velbeno.store.activity.PlayListActivityDialog;
import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.adapter.MixedItemAdapter;
import com.velbeno.store.bean.AppInfoCache;
import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.bean.PageCursor;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.FlowController.FlowControllerProvider;
import com.velbeno.store.loader.PagedAppLoader;
import com.velbeno.store.request.SearchVodRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class SearchVodListFragment extends SmartBaseFragment implements
        MetroRecyclerView.OnScrollEndListener, OnItemClickListener, OnItemFocusListener,
        OnMoveToListener {
    private MetroRecyclerView recyclerView;
    private MixedItemAdapter<ListEntry> listAdapter;
    private TextView positionText;
    private View progressBar;  // 加载下一页时的进度条
    private FlowController listener;
    private String keyword;
    private boolean autoChange;
    /**
     * Entries are created per keyword with put, filled by request id in fillEntry and removed by
     * id in removeEntry; loadData and showData read them by keyword.
     */
    private AppInfoCache<ListEntry> dataCache;
    /**
     * Cursor sent with each SearchVodRequest; it carries the keyword label, the page offset and
     * the total shown in the counter.
     */
    private PageCursor pageInfo;
    /**
     * Shared by the first page and every later page of one keyword. A new id is drawn only in
     * loadData, so late responses for an earlier keyword fail the id checks in the callbacks.
     */
    private int requestId;
    private boolean loadingMore; // 是否有新页面的数据正在被加载
    /**
     * True from requestPage until showData, onDataLoaded, onDataError or onRequestCancelled clears
     * it; while it is set, onResume shows only the progress view.
     */
    private boolean requesting = false;
    /**
     * True at start and after each onDestroyView. With an unchanged keyword, onResume redraws the
     * cached list only while this is set.
     */
    private boolean needReload = true;

    @Override
    protected String getPageName() {
        return "SearchAppListFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.search_app_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity instanceof FlowControllerProvider) {
            listener = ((FlowControllerProvider) activity).getFlowController();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        dataCache = new AppInfoCache<ListEntry>();
        pageInfo = new PageCursor();
        progressBar = rootView.findViewById(AppResourceIds.ViewIds.small_progress);

        positionText = (TextView) rootView.findViewById(AppResourceIds.ViewIds.tv_apppos);
        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.recycler_view);

        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(
                rootView.getContext(), 4, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollType(0);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemFocusListener(this);
        recyclerView.setOnScrollEndListener(this);
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the grid resets the counter to zero of the total, e.g. 0/40 with the 0
                // highlighted.
                if (!hasFocus) {
                    positionText.setText("0/" + pageInfo.getTotal());
                    highlightPosition(0);
                }
            }
        });

        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selects tab 1 of the host on every resume, before the args are checked.
        switchToListTab();
        // 获取参数
        Bundle args = getArgs();
        if (args == null) {
            Log.e("SearchAppListFragment", "getArgs is null!");
            return;
        }

        // 如果正在请求数据，显示进度条，以免直接就栽在showData上
        if (requesting) {
            progressView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            positionText.setVisibility(View.GONE);
            return;
        }

        // Keywords are compared with TextUtils.equals, which treats two nulls as equal.
        String newKey = args.getString("keyword");
        autoChange = args.getBoolean("isAutoChange");

        if (!TextUtils.equals((newKey), keyword)) {
            // 关键字有了变化，重新加载
            keyword = newKey;
            loadData();
        } else if (dataCache.isMissing(keyword)) {
            // A keyword with no entry in dataCache returns to the host's empty-video screen
            // instead of being requested again.
            backToSearch();
        } else if (needReload) {
            // The view was recreated, so the list is rebuilt from the cache from the first offset.
            pageInfo.resetOffset();
            showData();
        }
    }

    @Override
    protected void loadData() {
        progressView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        positionText.setVisibility(View.GONE);

        // Each load starts from a reset cursor, so the previous keyword's offset and total are not
        // sent with the new request.
        pageInfo.reset();

        if (!dataCache.isLoaded(keyword)) {
            // 一定要先cancel掉之前的
            dataCallback.cancelTask(requestId);
            // A page request for the old keyword may still be pending. Clearing the flag makes the
            // first response for the new id go through showData rather than appendPage.
            loadingMore = false;
            requestId = DownloadManager.nextRequestId();
            // The entry is registered before the request, so onDataLoaded can fill it by requestId
            // and onDataError or onRequestCancelled can remove it.
            dataCache.put(keyword, requestId);
            requestPage(requestId);
        } else {
            // For a keyword already loaded, no request is sent: the stored total and label are
            // restored and the list is shown directly.
            pageInfo.setTotal(dataCache.getCountFor(keyword));
            pageInfo.setLabel(keyword);
            showData();
        }
    }

    private void requestPage(int requestId) {
        requesting = true;
        PagedAppLoader dataLoader = new PagedAppLoader(getContext());
        pageInfo.setLabel(keyword);
        // The cursor's current offset and label choose which page the request fetches.
        SearchVodRequest request = new SearchVodRequest(getContext(), dataLoader, pageInfo);
        RequestTask loadRequestTask = new RequestTask(getContext(), request, this, requestId);
        dataCallback.addTask(loadRequestTask);
    }

    @Override
    protected void showData() {
        if (isNotAttached()) {
            return;
        }

        progressView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // An empty or missing list for the keyword, including a successful search with no hits,
        // hands control back to the host's empty-video screen.
        List<ListEntry> dataList = dataCache.takeAndPrune(keyword);
        if (dataList == null || dataList.size() <= 0) {
            backToSearch();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is created once and reused; later keywords replace its items and refresh
            // the grid.
            if (listAdapter == null) {
                listAdapter = new MixedItemAdapter<ListEntry>(getContext(), dataList, 1);
                recyclerView.setAdapter(listAdapter);
            } else {
                listAdapter.setItems(dataList);
                recyclerView.refresh();
            }

            positionText.setVisibility(View.VISIBLE);
            positionText.setText("0/" + pageInfo.getTotal());
            highlightPosition(0);
            recyclerView.setFocusable(true);
        }
        // Both branches clear the flags, so an empty result also counts as finished for onResume.
        requesting = false;
        needReload = false;
    }

    private void appendPage(List<ListEntry> pageData) {
        progressBar.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        if (pageData != null && pageData.size() > 0) {
            if (listAdapter != null) {
                // New items go after the current last one: with 20 items and a page of 20, the
                // adapter is told of 20 items inserted at position 20.
                int startInsertAt = listAdapter.getItemCount();
                listAdapter.addItems(pageData);
                listAdapter.notifyItemRangeInserted(startInsertAt, pageData.size());
            } else {
                Log.e("SearchAppListFragment", "fillNextPageData adapter is null!!!");
            }
        }
    }

    /**
     * Casts the host to SearchAppActivity and asks it for the empty-video screen, passing the
     * isAutoChange flag read from the args.
     */
    private void backToSearch() {
        if (isNotAttached()) {
            return;
        }

        ((SearchAppActivity) activity).showVodEmpty(autoChange);
    }

    private void switchToListTab() {
        if (isNotAttached()) {
            return;
        }

        ((SearchAppActivity) activity).selectTab(1);
    }

    /**
     * Forgets the keyword and all cached results, so the next args with the same keyword still
     * reach loadData.
     */
    public void resetKeyword() {
        keyword = null;

        if (dataCache != null) {
            dataCache.clearAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needReload = true; // 如果没有加载完数据被中断，要重新load
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that the next view compares keywords from scratch and requests again.
        keyword = null;
        requesting = false;
        if (dataCache != null) {
            dataCache.clearAll();
        }
    }

    @Override
    public void onItemFocus(View sender, View focused, int currentPosition, int action) {
        // Positions are zero-based: focusing index 4 of 40 shows 5/40 and highlights the 5.
        positionText.setText((currentPosition + 1) + "/" + pageInfo.getTotal());
        highlightPosition(currentPosition + 1);
    }

    @Override
    public void onScrollToEnd(int position) {
        // Only one next-page request runs at a time; scroll-end events during loading are dropped.
        if (!loadingMore) {
            // A request is sent only when pageInfo.advance() returns true.
            if (pageInfo.advance()) {
                loadingMore = true;
                progressBar.setVisibility(View.VISIBLE);
                // The next page reuses the current requestId, so onDataLoaded tells it apart from
                // a first page by loadingMore.
                requestPage(requestId);
            }
        }
    }


    @Override
    public void onArgsUpdated() {
        // 获取参数
        Bundle args = getArgs();
        if (args == null) {
            Log.e("SearchAppListFragment", "getArgs is null!");
            return;
        }

        String newKey = args.getString("keyword");
        autoChange = args.getBoolean("isAutoChange");

        if (!TextUtils.equals((newKey), keyword)) {
            // 关键字有了变化，重新加载
            keyword = newKey;
            loadData();
        } else if (dataCache.isMissing(keyword)) {
            backToSearch();
        } else if (listAdapter == null) {
            showData();
        }
    }

    @Override
    public void onDataLoaded(int requestId, ClientResponse result) {
        // Responses for an earlier id are ignored, so a slow result for an old keyword cannot
        // overwrite the current list.
        if (requestId == this.requestId) {
            List<ListEntry> dataList = ((PagedAppLoader) result).getItems();
            int totalCount = ((PagedAppLoader) result).getTotal();
            // 只是分页数据
            if (loadingMore) {
                appendPage(dataList);
            } else {
                // 更新各种信息
                dataCache.fillEntry(requestId, dataList, totalCount);
                // The total from the first page drives the position counter for every later page.
                pageInfo.setTotal(totalCount);
                showData();
            }

            // Reset after either branch, which lets onScrollToEnd request the following page.
            loadingMore = false;
            requesting = false;
        }
    }

    @Override
    public void onDataError(int requestId, ClientResponse result) {
        // The cache entry is removed for every failing id, except a next page of the current one.
        if (requestId != this.requestId || !loadingMore) {
            dataCache.removeEntry(requestId);
        }
        if (requestId == this.requestId) {
            // A failed next page only hides the small progress bar; the pages already shown stay.
            progressBar.setVisibility(View.GONE);
            if (!loadingMore) {
                showErrorState();
                // Clearing the keyword makes the same keyword count as changed in the next
                // onResume or onArgsUpdated, so it is requested again.
                keyword = null;
            }
            loadingMore = false;
            requesting = false;
        }
    }

    @Override
    public void onRequestCancelled(int requestId) {
        // Same bookkeeping as onDataError, without touching the views.
        if (requestId != this.requestId || !loadingMore) {
            dataCache.removeEntry(requestId);
        }
        if (requestId == this.requestId) {
            if (!loadingMore) {
                keyword = null;
            }
            loadingMore = false;
            requesting = false;
        }
    }

    protected void highlightPosition(int position) {
        // The span covers the leading digits of the counter text: for 12/40 with position 12,
        // characters 0 to 2 get the highlight colour.
        String src = positionText.getText().toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(src);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(getString(AppResourceIds.ColorIds.common_highlight))), 0,
                String.valueOf(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        positionText.setText(ssb);
    }

    @Override
    public void onItemClick(View sender, View view, int position) {
        AnalyticsEvents.reportOpenVodFrom("list");
        // The clicked position indexes listAdapter, whose items include appended pages.
        PlayListActivityDialog.launch(activity, listAdapter.getItem(position).getVideoId());
    }

    @Override
    public void onMoveTo(View sender, float mDx, int direction, int originOffset,
            boolean directly) {
        // Forwards grid movement to the flow controller, which is null when the host provides
        // none.
        listener.scrollToView(sender, mDx, direction, originOffset, directly);
    }

    @Override
    public void onScrollToStart(int action) {
    }
}
