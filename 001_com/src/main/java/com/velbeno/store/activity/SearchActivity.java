/*
 * Runs the app-search screen. The T9 and full on-screen keyboards share one listener that builds a
 * keyword, and each change starts a paged search request. Clearing the keyword falls back to a
 * hot-apps list, which is cached for a short time. Hot apps and search results both go into the
 * shared appList behind the adapter. Each response is matched against the current request ids, and
 * starting one kind of request cancels the other. Package install and remove events are queued and
 * applied to the visible items while the screen is in the foreground, and the chosen keyboard type
 * is stored in ConfigStore and restored on creation.
 */
package com.velbeno.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.BaseResult;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.HttpTask;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.log.LogcatActivity;
import com.velbeno.clientcommon.log.Logger;
import com.velbeno.store.adapter.SearchResultAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.SearchParams;
import com.velbeno.store.listener.KeyboardListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.listener.OnRecyclerItemClickListener;
import com.velbeno.store.request.HotAppsRequest;
import com.velbeno.store.request.SearchRequest;
import com.velbeno.store.result.HotAppsResult;
import com.velbeno.store.result.SearchResult;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SearchTracer;
import com.velbeno.store.utils.TracerUtils;
import com.velbeno.store.widget.BeeProgressV1;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.store.widget.FullKeyboardView;
import com.velbeno.store.widget.GridItem;
import com.velbeno.store.widget.MetroGridItemView2;
import com.velbeno.store.widget.MetroGridLayoutManager;
import com.velbeno.store.widget.MetroRecyclerView;
import com.velbeno.store.widget.OnGridItemClickListener;
import com.velbeno.store.widget.OnGridItemSelectListener;
import com.velbeno.store.widget.OnScrollEndListener;
import com.velbeno.store.widget.SimpleGridLayout;
import com.velbeno.store.widget.T9KeyboardView;
import com.velbeno.store.widget.T9PopupListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import tv.welrevio.R;

/**
 * As an item click listener it opens app details, and as a scroll-end listener it loads the next
 * page of search results.
 */
public class SearchActivity extends BaseActivity implements OnRecyclerItemClickListener, OnScrollEndListener {
    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final Logger LOG = new Logger(SearchActivity.TAG);
    private final String logKeyword = "log555";
    private final String infoKeyword = "info555";
    /**
     * Counts consecutive MENU key-downs while the keyword matches a debug word; any other key-down
     * resets it to zero.
     */
    private int menuPressCount = 0;
    /**
     * Request ids are compared with the what argument of each callback to tell which request
     * answered. After a request is cancelled its id is set to -1, so a late reply carrying the old
     * id matches neither branch and is ignored.
     */
    private int hotAppsRequestId = 0;
    private int searchRequestId = 0;
    SimpleGridLayout keyboardSwitchGrid = null;
    T9KeyboardView t9KeyboardView = null;
    FullKeyboardView fullKeyboardView = null;
    private MetroRecyclerView appListView = null;
    ImageView alphaImage = null;
    private SearchResultAdapter appListAdapter = null;
    private TextView mainTitleView = null;
    private TextView subTitleView = null;
    TextView searchTextView = null;
    FlowView flowView;
    /**
     * True from onCreate until the first hot-apps reply succeeds; while it is true,
     * useSmallProgress keeps the large progress view.
     */
    private boolean initialLoading = false;
    /**
     * Holds the load time in milliseconds and a private copy of the hot-apps list; loadHotApps
     * reuses it for up to 18000 ms.
     */
    private Pair<Long, List<AppInfo>> hotAppsCache = null;
    /**
     * The single list backing SearchResultAdapter. Every change to it is followed by refresh() or
     * notifyItemRangeInserted, or the grid would show stale rows.
     */
    List<AppInfo> appList = new ArrayList<>();
    String keyword = null;
    SearchParams searchParams = null;
    /**
     * -1 means the total is unknown, for example while a new keyword is loading, and onScrollEnd
     * pages only when it is above zero.
     */
    int totalCount = 0;
    /**
     * Start offset of the search page in flight, or -1 when none is. For example, with 30 apps
     * shown a page request sets it to 30; further scroll ends see 30 < 30 as false and wait; once
     * 30 more arrive, the size is 60 and the next page is allowed.
     */
    private int pendingStart = -1;
    /**
     * A TreeSet, so repeated events for one package are queued only once until
     * refreshChangedPackages drains it.
     */
    private Set<String> changedPackages = new TreeSet<>();
    /**
     * Shared by both keyboards, so typing on either one edits the same keyword.
     */
    private KeyboardListener keyboardListener = new KeyboardListener() {
        // Does nothing when the keyword is already empty; otherwise it resets paging state,
        // empties the list and shows hot apps instead of searching an empty string.
        private void clearKeyword() {
            if (!ParamUtils.isEmpty(SearchActivity.this.keyword)) {
                SearchActivity.this.keyword = null;
                // Setting the total to unknown stops onScrollEnd from paging on the cleared
                // keyword.
                SearchActivity.this.totalCount = -1;
                if (SearchActivity.this.searchParams != null) {
                    SearchActivity.this.searchParams.setKeyword(null);
                    SearchActivity.this.searchParams.setStart(0);
                }
                SearchActivity.this.appList.clear();
                SearchActivity.this.searchTextView.setText("");
                SearchActivity.this.loadHotApps();
            }
        }

        // When focus is on a keyboard's top row, column 0 selects switch-grid item 0 and column 2
        // selects item 1; other rows and columns leave the grid as it is.
        @Override
        public final void onKeySelected(View view, int row, int col) {
            if (view == SearchActivity.this.t9KeyboardView) {
                if (row == 0) {
                    if (col == 0) {
                        SearchActivity.this.keyboardSwitchGrid.setSelPosition(0);
                    } else if (2 == col) {
                        SearchActivity.this.keyboardSwitchGrid.setSelPosition(1);
                    }
                }
            } else if (view == SearchActivity.this.fullKeyboardView && row == 0) {
                if (col == 0) {
                    SearchActivity.this.keyboardSwitchGrid.setSelPosition(0);
                } else if (2 == col) {
                    SearchActivity.this.keyboardSwitchGrid.setSelPosition(1);
                }
            }
        }

        // Appends the typed text. The new keyword differs from the one in searchParams, so search
        // starts over from offset 0 instead of paging.
        @Override
        public final void onInput(String input) {
            if (SearchActivity.this.keyword == null) {
                SearchActivity.this.keyword = input;
            } else {
                SearchActivity.this.keyword = new StringBuilder(String.valueOf(SearchActivity.this.keyword)).append(
                                input).toString();
            }
            if (SearchActivity.this.keyword == null) {
                SearchActivity.this.searchTextView.setText("");
            } else {
                SearchActivity.this.searchTextView.setGravity(Gravity.CENTER);
                SearchActivity.this.searchTextView.setText(SearchActivity.this.keyword);
            }
            SearchActivity.this.search(SearchActivity.this.keyword);
        }

        // Removes the last character and searches again. A one-character keyword goes to
        // clearKeyword, so deleting the last character shows hot apps rather than searching for
        // nothing.
        @Override
        public final void onDelete() {
            if (!ParamUtils.isEmpty(SearchActivity.this.keyword)) {
                if (SearchActivity.this.keyword.length() == 1) {
                    clearKeyword();
                } else {
                    int length = SearchActivity.this.keyword.length();
                    SearchActivity.this.keyword = SearchActivity.this.keyword.substring(0, length - 1);
                    if (SearchActivity.this.keyword == null) {
                        SearchActivity.this.searchTextView.setText("");
                    } else {
                        SearchActivity.this.searchTextView.setGravity(Gravity.CENTER);
                        SearchActivity.this.searchTextView.setText(SearchActivity.this.keyword);
                    }
                    SearchActivity.this.search(SearchActivity.this.keyword);
                }
            }
        }

        @Override
        public final void onClear() {
            clearKeyword();
        }
    };
    /**
     * The reverse of onKeySelected: grid item 0 selects top-row column 0 and item 1 selects column
     * 2 of whichever keyboard is visible.
     */
    private OnGridItemSelectListener switchSelectListener = new OnGridItemSelectListener() {
        @Override
        public final void onItemSelected(ViewGroup group, int position) {
            if (group == SearchActivity.this.keyboardSwitchGrid) {
                if (SearchActivity.this.t9KeyboardView.getVisibility() == View.VISIBLE) {
                    if (position == 0) {
                        SearchActivity.this.t9KeyboardView.setTopViewSelPosition(0);
                    } else if (1 == position) {
                        SearchActivity.this.t9KeyboardView.setTopViewSelPosition(2);
                    }
                } else if (SearchActivity.this.fullKeyboardView.getVisibility() == View.VISIBLE) {
                    if (position == 0) {
                        SearchActivity.this.fullKeyboardView.setTopViewSelPosition(0);
                    } else if (1 == position) {
                        SearchActivity.this.fullKeyboardView.setTopViewSelPosition(2);
                    }
                }
            }
        }
    };
    /**
     * The grid position indexes keyboardTypes, so item 0 picks T9 (type 0) and item 1 picks the
     * full keyboard (type 1); initViews builds exactly two items.
     */
    private OnGridItemClickListener switchClickListener = new OnGridItemClickListener() {
        @Override
        public final void onItemClick(ViewGroup group, View view, int position) {
            switch (group.getId()) {
                case R.id.gridview_switch_im_keyboard:
                    int[] keyboardTypes = {
                            0, 1
                    };
                    SearchActivity.this.switchKeyboard(keyboardTypes[position]);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A negative count clears the subtitle. Otherwise the count is put into the format string and
     * its digits are highlighted; for a count of 42 the highlight starts at the first "42" in the
     * text and is 2 characters long.
     */
    private void showTotalCount(int count) {
        if (count < 0) {
            this.subTitleView.setText("");
        } else {
            String countText = Integer.toString(count);
            String text = String.format(this.getResources().getString(R.string.sub_title_total), countText);
            int color = this.getResources().getColor(R.color.search_sub_title_hl);
            SpannableStringBuilder builder = ParamUtils.highlight(text, text.indexOf(countText),
                    countText.length(), color);
            this.subTitleView.setText(builder);
        }
    }

    /**
     * Stores the type before changing visibility. Type 0 shows T9 and type 1 shows the full
     * keyboard, and the active switch item gets the highlight color while the other gets the
     * normal selector. Any other value is stored but changes nothing on screen.
     */
    private void switchKeyboard(int type) {
        GridItem[] items = this.keyboardSwitchGrid.getItems();
        ConfigStore.getInstance(this).putValue(Context.MODE_PRIVATE, "search_keyboard_type", Integer.valueOf(type));
        View[] keyboards = {
                this.t9KeyboardView, this.fullKeyboardView
        };
        if (type == 0) {
            keyboards[0].setVisibility(View.VISIBLE);
            keyboards[1].setVisibility(View.GONE);
            ((TextView) items[0].getView()).setTextColor(this.getResources().getColor(
                    R.color.common_text_blue_highlight));
            ((TextView) items[1].getView()).setTextColor(this.getResources().getColorStateList(
                    R.drawable.search_im_item_normal_selector));
        } else if (1 == type) {
            keyboards[0].setVisibility(View.GONE);
            keyboards[1].setVisibility(View.VISIBLE);
            ((TextView) items[0].getView()).setTextColor(this.getResources().getColorStateList(
                    R.drawable.search_im_item_normal_selector));
            ((TextView) items[1].getView()).setTextColor(this.getResources().getColor(
                    R.color.common_text_blue_highlight));
        }
    }

    // Updates the visible items whose packages were installed or removed meanwhile.
    private void refreshChangedPackages() {
        if (!this.changedPackages.isEmpty()) {
            for (String packageName : this.changedPackages) {
                // Only the children currently attached to the grid are scanned, and each is
                // matched by the package name stored in its tag.
                for (int index = 0; index < this.appListView.getChildCount(); index++) {
                    MetroGridItemView2 itemView = (MetroGridItemView2) this.appListView.getChildAt(index);
                    if (TextUtils.equals(packageName, (String) itemView.getTag(R.integer.package_name))) {
                        // Passes the package name and the item's stored version code, parsed to an
                        // int, back to the item view.
                        itemView.setTag(packageName,
                                ParamUtils.parseInt((String) itemView.getTag(R.integer.version_code)));
                    }
                }
            }
            // Cleared once processed, so each queued name is applied one time.
            this.changedPackages.clear();
        }
    }

    // After the first load, the large progress view is replaced by the small one.
    private void useSmallProgress() {
        // The swap needs the first load to be over and the current view to still be the large
        // BeeProgressV1; after the swap, later loads use the small progress view.
        if (!this.initialLoading && this.progressView instanceof BeeProgressV1) {
            this.progressView = this.findViewById(R.id.small_progress);
        }
    }

    /**
     * Restores the focusability that search turns off for a new keyword, so the list can take
     * focus once results are shown.
     */
    private void showAppList() {
        this.progressView.setVisibility(View.GONE);
        this.appListView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.INVISIBLE);
        this.appListView.setFocusable(true);
        this.appListView.setFocusableInTouchMode(true);
    }

    private void showLoading() {
        this.emptyView.setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    /**
     * Dispatches on the request id and does nothing while the activity is finishing.
     */
    @Override
    public final void onRequestSuccess(int what, BaseResult result) {
        if (!isFinishing()) {
            if (what == this.hotAppsRequestId) {
                this.initialLoading = false;
                this.mainTitleView.setText(R.string.search_hot_key);
                List<AppInfo> list = ((HotAppsResult) result).getApps();
                if (list.size() <= 0) {
                    showEmptyView();
                } else {
                    // The previous cached list is emptied before the cache is replaced.
                    if (this.hotAppsCache != null) {
                        this.hotAppsCache.second.clear();
                    }
                    // Caches a separate copy, so later appList.clear() calls leave the cached hot
                    // apps intact.
                    this.hotAppsCache = new Pair<>(System.currentTimeMillis(), new ArrayList<>());
                    this.hotAppsCache.second.addAll(list);
                    this.appList.clear();
                    this.appList.addAll(list);
                    this.appListView.refresh();
                    showAppList();
                    showTotalCount(-1);
                }
            } else if (what == this.searchRequestId) {
                this.mainTitleView.setText(R.string.search_result_title);
                SearchResult resultInfo = (SearchResult) result;
                this.totalCount = resultInfo.getTotal();
                showTotalCount(this.totalCount);
                List<AppInfo> list = resultInfo.getApps();
                if (list.size() <= 0) {
                    showEmptyView();
                } else {
                    // Start 0 means a new keyword, so the list is replaced and fully refreshed. A
                    // later page is appended instead; for example, 30 existing items plus a page
                    // of 30 gives notifyItemRangeInserted(30, 30).
                    if (this.searchParams.getStart() == 0) {
                        this.appList.clear();
                        this.appList.addAll(list);
                        this.appListView.refresh();
                    } else {
                        int size = this.appList.size();
                        this.appList.addAll(list);
                        this.appListAdapter.notifyItemRangeInserted(size, list.size());
                    }
                    showAppList();
                }
            }
        }
    }

    /**
     * Builds a search tracer with the keyword, position and app, links it to the inherited tracer
     * chain, and passes the chain and the blockId extra to the detail screen.
     */
    @Override
    public final void onItemClick(View view, int position) {
        SearchTracer tracer = new SearchTracer(SearchActivity.class.getSimpleName());
        tracer.setKeyword(this.keyword);
        tracer.setPosition(position);
        tracer.setAppInfo(new AppTraceInfo(this.appList.get(position)));
        ArrayList<BaseTracer> list = getTracers();
        TracerUtils.linkParent(tracer, list);
        list.add(tracer);
        AppInfo appInfo = this.appList.get(position);
        String stringExtra = getIntent().getStringExtra("blockId");
        AppDetailActivtiy.start(this, appInfo.getAppId(), stringExtra, 1, list);
    }

    /**
     * The trimmed name is queued. It is applied at once only in the foreground; otherwise onStart
     * applies it later.
     */
    @Override
    protected final void onPackageAdded(String packageName) {
        super.onPackageAdded(packageName);
        if (!ParamUtils.isEmpty(packageName)) {
            this.changedPackages.add(packageName.trim());
        }
        if (!isFinishing() && !isInBackground()) {
            this.refreshChangedPackages();
        }
    }

    /**
     * Resetting pendingStart lets a later scroll end request the same page again.
     */
    @Override
    public final void onRequestCancelled(int what) {
        if (what == this.searchRequestId) {
            this.pendingStart = -1;
        }
        if (isFinishing()) {
        }
    }

    /**
     * Wires the views: the help text with its highlighted part, the two-item keyboard switch grid,
     * both keyboards with the shared listener and flow view, and the result grid.
     */
    @Override
    protected final void initViews() {
        super.initViews();
        TextView textView = (TextView) this.findViewById(R.id.tv_search_help);
        String str = this.getResources().getString(R.string.search_input_tip);
        String str2 = this.getResources().getString(R.string.search_input_tip_hl);
        // Highlights the first occurrence of the highlight string inside the tip string, for its
        // full length.
        textView.setText(ParamUtils.highlight(str, str.indexOf(str2), str2.length(), this.getResources()
                .getColor(R.color.search_sub_title_hl)));
        this.progressView.setVisibility(View.INVISIBLE);
        this.flowView = (FlowView) this.findViewById(R.id.flow_view);
        this.alphaImage = (ImageView) this.findViewById(R.id.img_alpha);
        // One switch item per keyboard; the search_switch_keyboards array needs at least two
        // entries.
        GridItem[] keyItems = new GridItem[2];
        this.keyboardSwitchGrid = (SimpleGridLayout) this.findViewById(R.id.gridview_switch_im_keyboard);
        String[] stringArray = this.getResources().getStringArray(R.array.search_switch_keyboards);
        for (int index = 0; index < keyItems.length; index++) {
            GridItem item = new GridItem();
            item.setIndex(index);
            TextView itemView = (TextView) LayoutInflater.from(this.context)
                    .inflate(R.layout.search_im_item, null);
            itemView.setTextColor(this.getResources().getColorStateList(
                    R.drawable.search_im_item_normal_selector));
            itemView.setText(stringArray[index]);
            item.setView(itemView);
            keyItems[index] = item;
        }
        this.keyboardSwitchGrid.setViewTag(keyItems);
        this.keyboardSwitchGrid.setFlowView(this.flowView);
        this.keyboardSwitchGrid.setOnItemSelectListener(this.switchSelectListener);
        this.keyboardSwitchGrid.setOnItemClickListener(this.switchClickListener);
        this.t9KeyboardView = (T9KeyboardView) this.findViewById(R.id.kview_t9_keyboard);
        this.t9KeyboardView.setKeyboardListener(this.keyboardListener);
        this.t9KeyboardView.setFlowView(this.flowView);
        // While the T9 popup is open, the alpha overlay is shown and the focus flow view is
        // hidden; dismissing the popup reverses both.
        this.t9KeyboardView.setT9PopupListener(new T9PopupListener() {
            @Override
            public final void onPopupShown() {
                SearchActivity.this.alphaImage.setVisibility(View.VISIBLE);
                SearchActivity.this.flowView.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onPopupDismissed() {
                SearchActivity.this.alphaImage.setVisibility(View.INVISIBLE);
                SearchActivity.this.flowView.setVisibility(View.VISIBLE);
            }
        });
        this.fullKeyboardView = (FullKeyboardView) this.findViewById(R.id.kview_full_keyboard);
        this.fullKeyboardView.setKeyboardListener(this.keyboardListener);
        this.fullKeyboardView.setFlowView(this.flowView);
        this.mainTitleView = (TextView) this.findViewById(R.id.tv_search_main_title);
        this.subTitleView = (TextView) this.findViewById(R.id.tv_search_sub_title);
        this.searchTextView = (TextView) this.findViewById(R.id.tv_search_text);
        this.appListView = (MetroRecyclerView) this.findViewById(R.id.recycleview_app_list);
        this.appListView.setLayoutManager(new MetroGridLayoutManager(this, 3, 1));
        this.appListView.setScrollType(0);
        this.appListAdapter = new SearchResultAdapter(this.appList);
        this.appListView.setAdapter(this.appListAdapter);
        this.appListView.setOnItemClickListener(this);
        this.appListView.setOnScrollEndListener(this);
        // Forwards focus moves in the grid to the flow view, so its highlight follows the selected
        // item.
        this.appListView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public final void onMoveTo(View view, float scale, int offsetX, int offsetY,
                    boolean animate) {
                SearchActivity.this.flowView.moveTo(view, scale, offsetX, offsetY, animate);
            }
        });
    }

    /**
     * Only a failed search clears pendingStart. The failure view is shown unless the activity is
     * finishing.
     */
    @Override
    public final void onRequestFailed(int what, BaseResult result) {
        if (what == this.searchRequestId) {
            this.pendingStart = -1;
        }
        if (!isFinishing()) {
            showLoadFailed();
        }
    }

    @Override
    protected final void onPackageRemoved(String packageName) {
        super.onPackageRemoved(packageName);
        if (!ParamUtils.isEmpty(packageName)) {
            this.changedPackages.add(packageName.trim());
        }
        if (!isFinishing() && !isInBackground()) {
            this.refreshChangedPackages();
        }
    }

    /**
     * Cancels any search first and sets its id to -1, so a late search reply cannot overwrite the
     * hot apps.
     */
    protected final void loadHotApps() {
        useSmallProgress();
        this.taskManager.cancel(this.searchRequestId);
        this.searchRequestId = -1;
        // Hot apps loaded within the last 18 seconds are reused.
        if (this.hotAppsCache != null && this.hotAppsCache.second.size() > 0 && System.currentTimeMillis()
                - this.hotAppsCache.first.longValue() < 18000) {
            this.mainTitleView.setText(R.string.search_hot_key);
            this.appList.clear();
            this.appList.addAll(this.hotAppsCache.second);
            this.appListView.refresh();
            this.showAppList();
            this.showTotalCount(-1);
        } else {
            Context applicationContext = getApplicationContext();
            HotAppsResult result = new HotAppsResult(applicationContext);
            HotAppsRequest request = new HotAppsRequest(applicationContext, result);
            // The previous hot-apps request is cancelled before a new id is taken, so only the
            // newest reply is handled.
            this.taskManager.cancel(this.hotAppsRequestId);
            this.hotAppsRequestId = DownloadManager.nextRequestId();
            HttpTask task =
                    new HttpTask(applicationContext, request, this, this.hotAppsRequestId);
            this.taskManager.execute(task);
            // The total is unknown while hot apps load, which keeps onScrollEnd from paging.
            this.totalCount = -1;
            showTotalCount(-1);
            showLoading();
        }
    }

    @Override
    protected final void initBackground() {
        this.backgroundView = (SimpleDraweeView) this.findViewById(R.id.background_drawee_view);
        super.initBackground();
    }

    /**
     * An empty or null keyword does nothing.
     */
    protected final void search(String keyword) {
        if (!ParamUtils.isEmpty(keyword)) {
            useSmallProgress();
            // A new keyword gets fresh params starting at 0, clears the count, and makes the grid
            // unfocusable until showAppList runs. The same keyword is treated as a request for the
            // next page.
            if (this.searchParams == null || !TextUtils.equals(keyword, this.searchParams.getKeyword())) {
                this.searchParams = new SearchParams();
                this.searchParams.setKeyword(keyword);
                this.searchParams.setStart(0);
                this.searchParams.initDefaults();
                this.searchParams.initExtras();
                this.totalCount = -1;
                showTotalCount(-1);
                this.appListView.setFocusable(false);
                this.appListView.setFocusableInTouchMode(false);
            } else {
                // The next page starts at the number of items already loaded, for example 60 after
                // two pages of 30.
                this.searchParams.setStart(this.appList.size());
            }
            // Recorded before the request is sent, so onScrollEnd sees a page in flight straight
            // away.
            this.pendingStart = this.searchParams.getStart();
            // Cancels any hot-apps load, so its reply cannot replace search results.
            this.taskManager.cancel(hotAppsRequestId);
            hotAppsRequestId = -1;
            Context applicationContext = getApplicationContext();
            SearchResult result = new SearchResult(applicationContext);
            SearchRequest request = new SearchRequest(applicationContext, result, this.searchParams);
            this.taskManager.cancel(searchRequestId);
            searchRequestId = DownloadManager.nextRequestId();
            HttpTask task = new HttpTask(applicationContext, request, this, searchRequestId);
            this.taskManager.execute(task);
            showLoading();
        }
    }

    // Pressing MENU five times with "log555" or "info555" typed opens a debug screen.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are counted. The keyword is lowercased with Locale.US, so
        // "LOG555" also matches. A counted MENU event returns true without reaching super, and the
        // fifth press (count above 4) opens the screen and resets the count.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && this.keyword != null) {
                String s = this.keyword.toLowerCase(Locale.US);
                if (TextUtils.equals(s, "log555")) {
                    menuPressCount++;
                    if (menuPressCount > 4) {
                        menuPressCount = 0;
                        Intent intent = new Intent(this, LogcatActivity.class);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }
                    result = true;
                } else if (TextUtils.equals(s, "info555")) {
                    menuPressCount++;
                    if (menuPressCount > 4) {
                        menuPressCount = 0;
                        Intent intent = new Intent(this, InfoActivity.class);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }
                    result = true;
                } else {
                    menuPressCount = 0;
                }
            } else {
                menuPressCount = 0;
            }
        }
        // Unhandled events, and all key-ups, go on to normal dispatch.
        return result == false ? super.dispatchKeyEvent(event) : true;
    }

    @Override
    public final void onScrollEnd() {
        // Pages only when the total is known, a keyword exists, more results remain, and no
        // request for the current end of the list is already pending.
        if (totalCount > 0 && !ParamUtils.isEmpty(keyword) && appList.size() < totalCount
                && pendingStart < appList.size()) {
            search(keyword);
        }
    }
    @Override
    protected final void showEmptyView() {
        this.subTitleView.setText("");
        this.appList.clear();
        this.appListView.refresh();
        this.appListView.setVisibility(View.INVISIBLE);
        super.showEmptyView();
    }

    @Override
    protected final void showLoadFailed() {
        super.showLoadFailed();
        this.subTitleView.setText("");
    }

    /**
     * The stored keyboard type defaults to 0, which is T9. switchKeyboard uses views assigned in
     * initViews, so it has to run after they exist, and the visible keyboard then gets its default
     * selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);
        int type =
                (Integer) ConfigStore.getInstance(this).getValue(
                        Context.MODE_PRIVATE, "search_keyboard_type",
                        0);
        switchKeyboard(type);
        if (1 == type) {
            fullKeyboardView.setDefaultSelected();
        } else {
            t9KeyboardView.setDefaultSelected();
        }
        this.changedPackages.clear();
        // Set before loadHotApps, so the first load keeps the large progress view.
        this.initialLoading = true;
        loadHotApps();
    }

    /**
     * Empties and drops the hot-apps cache and releases the T9 keyboard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hotAppsCache != null) {
            hotAppsCache.second.clear();
            hotAppsCache = null;
        }
        t9KeyboardView.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies package changes queued while the screen was in the background.
        this.refreshChangedPackages();
    }
}
