/*
 * Lists topic categories for a topic code taken from the intent, falling back to "AV". loadData
 * sends one album-list request. On success it stores the categories, loads the background image
 * from the category title and binds them to a one-column list, or shows an empty tip. A click
 * records an analytics event and a trace, adds the trace to the tracer chain and opens
 * TopicAppActivity for that category.
 */
package com.velbeno.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.TopicCategoryAdapter;
import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.loader.TopicCategoryLoader;
import com.velbeno.store.request.AlbumListRequest;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.TopicTracer;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicActivity extends BaseActivity implements OnItemClickListener {
    private static final String TAG = TopicActivity.class.getSimpleName();
    private List<TopicCategory> categories;
    private MetroRecyclerView topicListView = null;
    private FlowView flowView;
    /**
     * Static, so every instance of this screen uses the same request id, and onSuccess acts only
     * on responses carrying it.
     */
    private static final int requestId = DownloadManager.nextRequestId();

    private String bigTopicCode = null;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.activity_topic);
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
        StyledTextView titleTextView = (StyledTextView) findViewById(AppResourceIds.ViewIds.tv_title);
        titleTextView.setText(AppResourceIds.StringIds.topic);

        topicListView = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.recyview_topic_list);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1, 0);
        topicListView.setLayoutManager(layoutManager);
        topicListView.setOnItemClickListener(this);
        topicListView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View currentFocusedView, float scaleX, int left, int top, boolean doAnim) {
                flowView.moveTo(currentFocusedView, scaleX, left, top, doAnim);
            }
        });

    }

    @Override
    public void onSuccess(int reqId, ClientResponse response) {
        // Responses arriving after the activity started finishing are ignored so no views are
        // touched.
        if (!isFinishing()) {
            if (requestId == reqId) {
                // The response is cast to the loader handed to the request in loadData.
                TopicCategoryLoader loader = (TopicCategoryLoader) response;
                categories = loader.getCategories();
                loadBackground(loader.getCategoryTitle());
                bindData();
            }
        }
    }

    @Override
    public void onFailure(int requestId, ClientResponse response) {
        // Unlike onSuccess, failure does not check the request id.
        if (!isFinishing()) {
            showErrorTip();
        }
    }

    @Override
    public void onStart(int requestId) {

    }

    @Override
    protected void loadData() {
        // The loading view stays visible until showList hides it; it is not hidden here on the
        // empty path.
        loadingView.setVisibility(View.VISIBLE);
        Context context = getApplicationContext();
        bigTopicCode = getIntent().getStringExtra("bigTopicCode");
        if (ParamUtils.isEmpty(bigTopicCode)) {
            bigTopicCode = "AV";
        }
        TopicCategoryLoader loader = new TopicCategoryLoader(context);
        AlbumListRequest albumListRequest = new AlbumListRequest(context, loader, bigTopicCode);
        RequestTask task = new RequestTask(context, albumListRequest, this, requestId);
        // The id is registered with appHelper before the task runs.
        appHelper.setRequestId(requestId);
        appHelper.execute(task);
    }

    @Override
    protected void bindData() {
        // Binding is skipped while the activity is stopped.
        if (isStopped()) {
            return;
        }
        if (categories != null && categories.size() > 0) {
            topicListView.setAdapter(new TopicCategoryAdapter(categories));
            showList();
            topicListView.requestFocus();
        } else {
            showEmptyTip();
        }
    }

    protected void showList() {
        topicListView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View parent, View view, int position) {
        // position indexes categories in the same order the adapter received them.
        TopicCategory category = categories.get(position);
        // 主题umeng事件统计
        reportTopicClick(category, position);
        ArrayList<BaseTracer> tracerList = getTracerList();
        TopicTracer tracer = createTopicTracer(position);
        // The new tracer is reported with the current chain first and then appended, so the next
        // screen gets the chain including this click.
        SkyReporter.reportEnterSubpage(tracer, tracerList);
        tracerList.add(tracer);
        TopicAppActivity.start(this, category, tracerList);
    }

    private TopicTracer createTopicTracer(int position) {
        TopicCategory category = categories.get(position);

        TopicTracer tracer = new TopicTracer(TopicActivity.class.getSimpleName());
        // The trace records the total number of topics, the clicked index and the clicked
        // category.
        tracer.setTopicSize(categories.size());
        tracer.setClickPosition(position);
        tracer.setClickTopic(category);
        return tracer;
    }

    /**
     * 主题点击事件统计
     */
    private void reportTopicClick(TopicCategory category, int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!ParamUtils.isEmpty(category.getName())) {
            map.put("title", category.getName());
        }
        // Position is sent one-based, so the first item reports "1"; the title is omitted when the
        // name is empty.
        map.put("position", String.valueOf(position + 1));
        MobclickAgent.onEvent(this, "topic_all", map);
    }

    @Override
    protected void applyBackground() {
        // backgroundView is assigned before super.applyBackground runs, so the parent works on
        // this layout's image view.
        backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
        super.applyBackground();
    }

    private void loadBackground(String url) {
        // Empty titles are skipped, and UriUtil.parseUriOrNull returns null rather than throwing
        // on a bad string.
        if (!TextUtils.isEmpty(url)) {
            CommonUtils.loadImage(this, backgroundView, UriUtil.parseUriOrNull(url));
        }
    }

}
