/*
 * Pages through a category's app list 50 at a time and shows it in a recycler grid, with a focus
 * counter above it. loadData sends an ObtainAppsByClassRequest whose offset comes from pageIndex.
 * onDataResult advances pageIndex and passes the loader to showData. For the first page, showData
 * builds the adapter and caches the page in the activity's resource holder under catCode plus sort
 * type; later pages are appended to the list. Reaching the end of the list loads the next page,
 * and a sort change or new arguments reset all paging state and reuse a cached first page when
 * there is one.
 */
package com.velbeno.store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.activity.AppCategoryActivity;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.activity.BaseActivity;
import com.velbeno.store.adapter.AppDetailAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppPage;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.CountedAppLoader;
import com.velbeno.store.request.ObtainAppsByClassRequest;
import com.velbeno.store.tracer.AppCategoryTracer;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.MenuTitleView;
import com.velbeno.store.widget.StateChangeView;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity is cast to BaseActivity in onAttach and to AppCategoryActivity in showData
 * and onArgsUpdated. onAttach sets dataCallback and the argument fields, and every later load
 * reads them.
 */
public class AppListFragment extends SmartBaseFragment {
    private static final String simpleClassName = AppListFragment.class.getSimpleName();

    private MetroRecyclerView recyclerView;
    private StateChangeView stateView;
    private StyledTextView positionText;

    private View smallProgress;

    private AppDetailAdapter adapter;

    /**
     * Holds the loader from the latest successful response; showData reads its apps and total
     * count from it.
     */
    private CountedAppLoader pageResult;
    /**
     * Backs the adapter directly, so items appended here appear only after the adapter is notified
     * or replaced.
     */
    private List<AppInfo> appList;

    private String action;
    private String blockId;
    private String bigCatCode;
    private String catCode;
    /**
     * Mirrors the sort chosen in stateView; together with catCode it forms the cache key.
     */
    private int sortType;
    /**
     * Id of the latest request, kept so onStop and resetPaging can cancel it.
     */
    private int requestId;

    private int pageSize = 50;
    /**
     * Index of the last page received; -1 means none yet, so the first request asks for offset 0.
     */
    private int pageIndex = -1;
    /**
     * Derived from totalCount by ceiling division; loading on scroll to the end stops once
     * pageIndex reaches pageCount - 1.
     */
    private int pageCount;
    private int totalCount;
    /**
     * Set while a request is outstanding, so repeated scroll-end events cannot start a second
     * request from loadData. It is cleared on result, error, completion and reset.
     */
    public boolean loading = false;
    /**
     * One-based position of the focused item for the counter text, or 0 while the list has no
     * focus.
     */
    private int focusPosition = 0;
    public boolean loaded = false;

    private FlowController focusController;

    @Override
    protected String getPageName() {
        return simpleClassName;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.fragment_applist_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) getActivity();
        dataCallback = this.activity.getAppHelper();
        // Arguments are read here so action and the category codes are set before the first load.
        loadArguments();
    }

    private void loadArguments() {
        Bundle arguments = getArgs();
        if (arguments != null) {
            action = arguments.getString("action");
            blockId = arguments.getString("blockId");
            bigCatCode = arguments.getString("bigCatCode");
            catCode = arguments.getString("catCode");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The move and sort listeners bound below scroll through the controller obtained here.
        if (activity instanceof FlowController.FlowControllerProvider) {
            focusController = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }

        progressView.setVisibility(View.GONE);
        smallProgress = rootView.findViewById(AppResourceIds.ViewIds.small_progress);
        smallProgress.setVisibility(View.GONE);

        stateView = (StateChangeView) rootView.findViewById(AppResourceIds.ViewIds.stateView);
        positionText = (StyledTextView) rootView.findViewById(AppResourceIds.ViewIds.tv_apppos);
        positionText.setVisibility(View.GONE);

        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.all_app_recycler_view);

        ((MenuTitleView) rootView.findViewById(AppResourceIds.ViewIds.menu_title_view)).setText(
                AppResourceIds.StringIds.vod_menu_tip, AppResourceIds.StringIds.vod_menu);

        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(activity, 5,
                1);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollType(0);

        appList = new ArrayList<AppInfo>();
        // Starts from the sort the selector already shows, so the first request and the cache key
        // match it.
        sortType = stateView.getCurrentSortType();

        bindListeners();
    }

    private void bindListeners() {
        recyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View parent, View child, int position, int adapterType) {
                // Adapter positions are zero-based and the counter shows them from 1; the third
                // item of 120 reads 3/120.
                focusPosition = position + 1;
                positionText.setText(focusPosition + "/" + totalCount);
                highlightPosition(focusPosition);
            }
        });

        recyclerView.setOnScrollEndListener(new MetroRecyclerView.OnScrollEndListener() {
            @Override
            public void onScrollToStart(int position) {
            }

            @Override
            public void onScrollToEnd(int position) {
                // With 120 apps pageCount is 3, so a load follows page 0 and page 1 and none
                // follows once pageIndex is 2.
                if (pageIndex < pageCount - 1) {
                    loadData();
                }
            }
        });

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View child, int position) {
                AppCategoryTracer tracer = buildTracer(position);
                ArrayList<BaseTracer> fromTracerList = ((BaseActivity) getActivity()).getTracerList();
                SkyReporter.reportEnterSubpage(tracer, fromTracerList);
                // The tracer is added to the activity's own list after reporting, so the details
                // activity gets the whole trail including this click.
                fromTracerList.add(tracer);
                Intent intent = new Intent(activity, AppDetailsActivity.class);
                intent.setAction("com.velbeno.store.intent.APPID");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("appID", appList.get(position).getDisplayId());
                intent.putExtra("blockId", blockId);
                intent.putParcelableArrayListExtra("extra_tracer_list", fromTracerList);
                startActivity(intent);
            }
        });

        recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View v, float ratio, int offsetY, int duration, boolean lastRow) {
                focusController.scrollToView(v, ratio, offsetY, duration, lastRow);
            }
        });

        stateView.setOnSortTypeChangeListener(new StateChangeView.SortTypeChangeListener() {
            @Override
            public void onSortTypeChanged(View view, int sortType) {
                focusController.scrollToView(view, 1f, 0, 0, true);
                stateView.setCurrentType(sortType);
                // Picking the current sort again only updates the selector; a different sort
                // resets paging and reloads through onArgsUpdated.
                if (sortType != AppListFragment.this.sortType) {
                    AppListFragment.this.sortType = sortType;
                    onArgsUpdated();
                }
            }
        });

        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Losing focus resets the counter to 0/total.
                    focusPosition = 0;
                    positionText.setText(focusPosition + "/" + totalCount);
                    highlightPosition(focusPosition);
                }
            }
        });
    }

    /**
     * The tracer is named after AppCategoryActivity, not this fragment, and records the clicked
     * app with its category codes and sort.
     */
    private AppCategoryTracer buildTracer(int position) {
        AppCategoryTracer tracer = new AppCategoryTracer(AppCategoryActivity.class.getSimpleName());
        tracer.setBigCategoryCode(bigCatCode);
        tracer.setSubCategoryCode(catCode);
        tracer.setSortType(sortType);
        tracer.setClickPosition(position);
        tracer.setAppInfo(new AppTraceInfo(appList.get(position)));
        return tracer;
    }

    protected void highlightPosition(int pos) {
        // Works on the text already in positionText, so callers must set the counter text first.
        SpannableStringBuilder ssb = new SpannableStringBuilder(positionText.getText().toString());
        ForegroundColorSpan bcf = new ForegroundColorSpan(
                Color.parseColor(getString(AppResourceIds.ColorIds.common_highlight)));
        // Colours only the leading number: for the text 12/120 and pos 12, end is 2, so the first
        // two characters are highlighted.
        int end = String.valueOf(pos).length();
        ssb.setSpan(bcf, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionText.setText(ssb);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDataResult(int requestId, ClientResponse response) {
        // A result code of 1000 is routed to the error path even though a response arrived.
        if (response.getResultCode() == 1000) {
            onDataError(requestId, response);
        } else {
            loading = false;
            // pageIndex advances only on success, so after a failed page the next scroll to the
            // end requests the same offset again.
            ++pageIndex;
            pageResult = (CountedAppLoader) response;
            showData();
        }
    }

    @Override
    public void onDataError(int requestId, ClientResponse response) {
        loading = false;
        progressView.setVisibility(View.GONE);
        smallProgress.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // If items are already shown, a failed page only raises a toast and the list stays in
        // place. With nothing shown, the error fills the screen.
        if (appList != null && appList.size() > 0) {
            CustomToast.showShortRes(activity, AppResourceIds.StringIds.loadmore_fail);
        } else {
            // An HTTP 200 response carrying a failure shows the server's own message; any other
            // HTTP code uses the generic error state.
            if (response.getHttpCode() == 200) {
                errorLayout.setVisibility(View.VISIBLE);
                TextView errText = (TextView) errorLayout.findViewById(AppResourceIds.ViewIds.error_text);
                errText.setText(response.getErrorMessage());
            } else {
                showErrorState();
            }
        }
    }

    @Override
    public void onLoadComplete(int requestId) {
        loading = false;
    }

    @Override
    protected void loadData() {
        if (!loading) {
            loading = true;
            loaded = false;

            // The first page shows the full progress view and blocks list focus; later pages show
            // the small indicator and keep the list usable.
            if (appList == null || appList.size() == 0) {
                progressView.setVisibility(View.VISIBLE);
                smallProgress.setVisibility(View.GONE);
                setListFocusable(false);
            } else {
                progressView.setVisibility(View.GONE);
                smallProgress.setVisibility(View.VISIBLE);
                setListFocusable(true);
            }
            errorLayout.setVisibility(View.GONE);

            // The offset is the number of apps already requested: pageIndex -1 gives 0, 0 gives
            // 50, and 1 gives 100.
            String position = String.valueOf((pageIndex + 1) * pageSize);
            String length = String.valueOf(pageSize);
            ObtainAppsByClassRequest request = null;

            // CATEGORY_ALL queries by bigCatCode and CATEGORY_SUB by catCode.
            if (TextUtils.equals(action, "com.velbeno.store.intent.CATEGORY_ALL")) {
                // app list under big category
                request = new ObtainAppsByClassRequest(activity, new CountedAppLoader(activity),
                        bigCatCode, sortType, position, length);
            } else if (TextUtils.equals(action, "com.velbeno.store.intent.CATEGORY_SUB")) {
                // app list under sub category
                request = new ObtainAppsByClassRequest(activity, new CountedAppLoader(activity),
                        catCode, sortType, position, length);
            }
            // A new id is taken for each request and stored, so a later cancel targets this one.
            requestId = DownloadManager.nextRequestId();

            RequestTask task = new RequestTask(activity, request, requestId);
            task.setListener(this);
            dataCallback.execute(task);
        }
    }

    @Override
    protected void showData() {
        // Responses that arrive after the fragment is detached are dropped.
        if (isNotAttached()) return;
        loading = false;

        List<AppInfo> more = pageResult.getApps();
        totalCount = pageResult.getCount();
        // Ceiling division: 120 apps give (120 + 49) / 50 = 3 pages, and 0 apps give 0 pages.
        pageCount = (totalCount + pageSize - 1) / pageSize;
        if (appList != null) {
            if (appList.size() > 0) {
                // Later pages are announced as a range inserted at the old size; the second page
                // covers positions 50 to 99.
                int startPosition = appList.size();
                // addAll returns false for an empty page, so nothing is notified in that case.
                if (appList.addAll(more)) {
                    adapter.notifyItemRangeInserted(startPosition, more.size());
                }
            } else {
                // An empty first page adds nothing, so no adapter is created and nothing is
                // cached.
                if (appList.addAll(more)) {
                    // cache the first page, keyed by category code and sort type
                    ((AppCategoryActivity) activity).getResourceHolder().putPage(
                            new AppPage(more, totalCount), catCode + "_" + sortType);
                    adapter = new AppDetailAdapter<AppInfo>(
                            activity, appList, 1);
                    recyclerView.setAdapter(adapter);
                }
            }
            progressView.setVisibility(View.GONE);
            smallProgress.setVisibility(View.GONE);
            positionText.setVisibility(View.VISIBLE);

            positionText.setText(focusPosition + "/" + totalCount);
            highlightPosition(focusPosition);

            setListFocusable(true);
            loaded = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the outstanding page request when the fragment stops.
        dataCallback.cancel(requestId);
    }

    @Override
    public boolean onKeyHandled(int keyCode) {
        return false;
    }

    @Override
    public void onArgsUpdated() {
        // List focus is blocked while the new data is prepared.
        setListFocusable(false);
        loadArguments();
        // Paging is reset before the cache lookup, so the cached apps go into an empty list.
        resetPaging();

        // rebuild data
        AppPage appPage = ((AppCategoryActivity) activity).getResourceHolder().getPage(
                catCode + "_" + sortType);
        // A cached entry holds only the first page, so later pages are still fetched on scroll.
        if (appPage != null && appPage.getApps() != null) {
            smallProgress.setVisibility(View.VISIBLE);
            appList.addAll(appPage.getApps());
            applyCachedData(appPage);
        } else { // data not found, reload
            loadData();
        }
    }

    void applyCachedData(AppPage appPage) {
        if (isNotAttached()) return;
        progressView.setVisibility(View.GONE);
        smallProgress.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // Treats the cached apps as page 0, so the next load at the end of the list asks for
        // offset 50.
        pageIndex = 0;
        totalCount = appPage.getCount();
        pageCount = (totalCount + pageSize - 1) / pageSize;

        positionText.setText(focusPosition + "/" + totalCount);
        highlightPosition(focusPosition);

        // A fresh adapter is set because the list was cleared and refilled in place.
        adapter = new AppDetailAdapter<AppInfo>(
                activity, appList, 1);
        recyclerView.setAdapter(adapter);

        rootView.setFocusable(true);
        setListFocusable(true);
        loaded = true;
    }

    private void resetPaging() {
        pageCount = 0;
        totalCount = 0;
        pageIndex = -1;
        focusPosition = 0;
        loading = false;
        // Cancelling the pending request stops a page for the old sort or category from being
        // appended after the reset.
        dataCallback.cancel(requestId);
        appList.clear();
        // recyclerView.reset runs only once an adapter has been set.
        if (recyclerView.getAdapter() != null) {
            recyclerView.reset();
        }
    }

    @Override
    public void onItemUpdated(String packageName) {
        if (appList == null || appList.size() <= 0){
            return;
        }
        // Only the first app with a matching package name is updated, and a null item view is
        // skipped.
        for (int i = 0; i < appList.size(); i++) {
            if (TextUtils.equals(appList.get(i).getPackageName(), packageName)) {
                AppDetailItemView itemView = (AppDetailItemView) recyclerView.getItemView(i);
                if (itemView != null) {
                    itemView.setTag(appList.get(i).getPackageName(), appList.get(i).getVersionCode());
                }
                break;
            }
        }
    }

    public void setListFocusable(boolean focusable) {
        // If the sort selector already has focus it stays focusable, so blocking the list during a
        // reload does not take focus away from it.
        if (stateView.hasFocus()){
            stateView.setFocusable(true);
        } else {
            stateView.setFocusable(focusable);
        }
        recyclerView.setFocusable(focusable);
        rootView.setFocusable(focusable);
    }

    @Override
    public void onFocusReset() {
        recyclerView.requestFocus();
    }
}
