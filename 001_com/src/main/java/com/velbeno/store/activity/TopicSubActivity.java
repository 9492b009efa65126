/*
 * Shows the apps of one store topic in a paged grid and opens an app's detail screen when an item
 * is clicked. start() puts the topic code and title into the launch intent, and loadCategory()
 * rebuilds the topic from those extras and sends a topic-apps HTTP request. The reply comes back
 * through onLoadFinished, which replaces appList on the first page or appends to it on later
 * pages. The grid calls loadMore when scrolling reaches the end, and loadMore re-enters
 * loadCategory with the offset set to the number of items already held. appList is the one list
 * shared by the adapter, the click handler and the tag refresh.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.BaseResult;
import com.velbeno.clientcommon.HttpTask;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.listener.OnItemClickListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.adapter.SearchResultAdapter;
import com.velbeno.store.request.TopicAppsParams;
import com.velbeno.store.request.TopicAppsRequest;
import com.velbeno.store.result.TopicAppsResult;
import com.velbeno.store.service.DownloadPicService;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.TopicSubTracer;
import com.velbeno.store.utils.TracerUtils;
import com.velbeno.store.widget.DataCallback;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.store.widget.MetroGridItemView2;
import com.velbeno.store.widget.MetroLayoutManager;
import com.velbeno.store.widget.MetroRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.welrevio.R;

public class TopicSubActivity extends BaseActivity implements OnItemClickListener, DataCallback {
    private static final String TAG = TopicSubActivity.class.getSimpleName();
    /**
     * Static, so every instance of this screen sends its topic requests and matches their replies
     * under the same id.
     */
    private static final int requestCode = DownloadManager.nextRequestId();

    FlowView flowView;

    /**
     * Per-instance id under which loadBackground starts background picture downloads;
     * getBackgroundRequestCode hands the same id to the base class.
     */
    private int downloadRequestCode = DownloadManager.nextRequestId();

    private MetroRecyclerView recyclerView = null;
    /**
     * Created on the first loadCategory call and reused after that; its offset decides whether
     * onLoadFinished replaces or appends.
     */
    private TopicAppsParams topicLoader = null;

    private TopicCategory category = null;
    private SearchResultAdapter adapter = null;

    /**
     * Total number of items the server reports for the topic. It stays 0 until the first reply
     * arrives, so loadMore does nothing before then.
     */
    private int totalCount = 0;
    /**
     * This same list instance is given to the adapter in initViews, so it must be changed in place
     * and never reassigned.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>();

    /**
     * The extra keys written here must match the ones loadCategory reads back. The tracer list
     * travels under "extra_tracer_list".
     */
    public static void start(Activity activity, TopicCategory category, ArrayList<BaseTracer> tracerList) {
        Intent intent = new Intent(activity, TopicSubActivity.class);
        intent.putExtra("topicCode", category.getCode());
        intent.putExtra("title", category.getName());
        intent.putExtra("extra_tracer_list", tracerList);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_topic);
        loadCategory();
    }

    /**
     * Called from onCreate for the first page and from loadMore for each later page. Every call
     * rebuilds the category from the intent extras.
     */
    private void loadCategory() {
        TopicCategory category = null;

        Intent intent = getIntent();
        if (intent != null) {
            String topicCode = intent.getStringExtra("topicCode");
            // A missing or empty topic code leaves category null, which shows the error tip and
            // sends no request.
            if (!ParamUtils.isEmpty(topicCode)) {
                category = new TopicCategory();
                category.setCode(topicCode);
                category.setName(intent.getStringExtra("title"));
            }
        }

        this.category = category;
        if (this.category == null) {
            showErrorTip();
        } else {
            loadBackground(this.category.getBackgroundUrl());

            // Only the first call sets offset 0. Later calls page forward: with 20 items already
            // loaded, the next request asks from offset 20.
            if (topicLoader == null) {
                topicLoader = new TopicAppsParams();
                topicLoader.topicCode = category.getCode();
                topicLoader.setOffset(0);

                topicLoader.init();
            } else {
                // next page starts after the items already loaded
                topicLoader.setOffset(appList.size());
            }

            Context context = getApplicationContext();
            TopicAppsResult params = new TopicAppsResult(context);
            TopicAppsRequest param = new TopicAppsRequest(context, params, topicLoader);
            // The reply is delivered to this activity's onLoadFinished or onLoadFailed, tagged
            // with requestCode.
            HttpTask loader = new HttpTask(context, param, this, requestCode);

            // Cancelling first drops any topic request still running, so at most one page request
            // is in flight at a time.
            taskManager.cancel(requestCode);
            taskManager.execute(loader);

            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty URL is only logged. Otherwise the picture is fetched under downloadRequestCode.
     */
    private void loadBackground(String background) {
        if (ParamUtils.isEmpty(background)) {
            Log.w(TAG, "background, url: " + background);
        } else {
            DownloadPicService.startDownload(this, background, "category_background", downloadRequestCode);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected int getBackgroundRequestCode() {
        return downloadRequestCode;
    }

    /**
     * The clicked position indexes appList directly, so the adapter must show appList in the same
     * order.
     */
    @Override
    public void onItemClick(View view, int position) {
        AppInfo item = appList.get(position);

        String blockId = getIntent().getStringExtra("blockId");
        TopicSubTracer topicSubTracer = new TopicSubTracer(TopicSubActivity.class.getSimpleName());
        topicSubTracer.setTopicId(category.getId());
        topicSubTracer.setTopicName(category.getName());
        topicSubTracer.setTopicCode(category.getCode());
        topicSubTracer.setClickPosition(position);
        AppInfo appInfo = appList.get(position);
        topicSubTracer.setAppInfo(new AppTraceInfo(appInfo));

        ArrayList<BaseTracer> tracerList = getTracerList();
        // Any existing entry that matches the new topic tracer is removed before the new one is
        // appended, so the chain handed to the detail screen ends with this click.
        TracerUtils.removeDuplicates(topicSubTracer, tracerList);
        tracerList.add(topicSubTracer);
        AppDetailActivtiy.launch(this, item.getId(), blockId, tracerList);
    }

    /**
     * Updates the tag shown on the grid item for one package, for example after an install state
     * change.
     */
    @Override
    protected void refreshItemTag(String pkgName) {
        if (appList == null || appList.size() <= 0) {
            return;
        }
        // Only the first item with a matching package name is updated, because the loop returns
        // right after the match. A view is updated only when getItemView returns one for that
        // position.
        for (int i = 0; i < appList.size(); i++) {
            if (TextUtils.equals(appList.get(i).getPackageName(), pkgName)) {
                MetroGridItemView2 view = (MetroGridItemView2) recyclerView.getItemView(i);
                if (view != null) {
                    view.setTag(appList.get(i).getPackageName(),
                            ParamUtils.parseInt(appList.get(i).getVersionCode()));
                }
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int offset) {
        if (isFinishing()) {
            return;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        flowView = (FlowView) findViewById(R.id.flow_view);

        recyclerView = (MetroRecyclerView) findViewById(R.id.recyview_applist);
        recyclerView.setLayoutManager(new MetroLayoutManager(this, 1, 0));
        recyclerView.setScrollType(0);
        recyclerView.setOnItemClickListener(this);
        // Reaching the end of the scroll calls this activity's loadMore.
        recyclerView.setOnScrollEndListener(this);

        adapter = new SearchResultAdapter(appList);
        recyclerView.setAdapter(adapter);
        // Forwards each focus move in the grid to flowView, with the offsets and the smooth-scroll
        // flag unchanged.
        recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View view, float alphaOffset, int moveX, int moveY, boolean smoothScroll) {
                flowView.flowToViewWithOffset(view, alphaOffset, moveX,  moveY, smoothScroll);
            }
        });
    }

    @Override
    protected void bindViews() {
        // Set before super.bindViews() so the view is already in place when the base class's
        // binding runs.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);

        super.bindViews();
    }

    /**
     * Replies are ignored once the activity is finishing.
     */
    @Override
    public void onLoadFinished(int request, BaseResult p) {
        if (isFinishing()) {
            return;
        }

        // The request id is checked so that replies to other requests are left alone.
        if (TopicSubActivity.requestCode == request) {
            TopicAppsResult params = (TopicAppsResult) p;

            // Each reply refreshes the total and the background URL, so the last page received
            // decides both.
            totalCount = params.getTotalCount();
            loadBackground(params.getBackgroundUrl());

            List<AppInfo> items = params.getApps();
            // Offset 0 means a first page: the list is replaced and the whole grid refreshed.
            if (topicLoader.getOffset() == 0) {
                appList.clear();
                appList.addAll(items);
                recyclerView.refresh();
            } else {
                // Later pages are appended and only the new range is announced. For example, 20
                // items plus a page of 10 gives notifyItemRangeInserted(20, 10).
                int fromPosition = appList.size();
                appList.addAll(items);

                int itemCount = items.size();
                adapter.notifyItemRangeInserted(fromPosition, itemCount);
            }

            // The empty tip is shown only when the list as a whole is empty after the merge. The
            // loading view is hidden in both branches.
            if (appList.size() <= 0) {
                showEmptyTip();
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFailed(int request, BaseResult p) {
        if (isFinishing()) {
            return;
        }

        showErrorTip();
    }

    @Override
    public void loadMore() {
        // More pages are requested only while items are still missing. With a total of 45 and 40
        // loaded, the next request asks from offset 40; at 45 paging stops.
        if (totalCount > appList.size()) {
            loadCategory();
        }
    }
}
