/*
 * Shows the apps of one topic and lets each be downloaded, paused, installed or launched through
 * SimpleDownloadActivity. Data loading waits for the download service connection. The album-detail
 * response fills downloadList and starts a background picture download; bindData then merges the
 * list with cached download state, rebuilds the URL map and sets the adapter. Download callbacks
 * redraw single rows via updateItemView, and the menu key opens the topic list.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.TopicAppAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.loader.AppListLoader2;
import com.velbeno.store.request.AlbumDetailByIdRequest;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DownloadItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;

/**
 * @功能描述 专题app activity
 */
public class TopicAppActivity extends SimpleDownloadActivity {

    private MetroRecyclerView appListView;
    private TopicAppAdapter appAdapter;
    private FlowView flowView;
    /**
     * Takes a fresh request id but is used as the download position and as the picture task's
     * identifier, not as a column count.
     */
    private int columnCount = DownloadManager.nextRequestId();
    /**
     * Separate id for the album request, checked in onSuccess and onFailure so other responses
     * sent to this listener are ignored.
     */
    private int topicRequestId = DownloadManager.nextRequestId();

    public static void start(Activity activity, TopicCategory category, ArrayList<BaseTracer> tracers) {
        Intent intent = new Intent(activity, TopicAppActivity.class);
        intent.putExtra("topicCode", category.getAlbumId());
        intent.putExtra("title", category.getName());
        // The tracer list goes along as an extra, so the next screen continues the trace chain.
        intent.putExtra("extra_tracer_list", tracers);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.activity_sub_topic);
    }

    @Override
    protected void initViews() {
        super.initViews();
        flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
        appListView = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.recyview_applist);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 6, 1);
        appListView.setLayoutManager(layoutManager);
        appListView.setScrollType(0);
        appListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                AnalyticsEvents.reportAppTopicClick();
                handleItemAction(position);
            }
        });

        appListView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View currentFocusedView, float scaleX, int left, int top, boolean doAnim) {
                flowView.moveTo(currentFocusedView, scaleX, left, top, doAnim);
            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            String topicCode = intent.getStringExtra("topicCode");
            // A missing topic code shows the error tip without sending any request; a null intent
            // does nothing at all.
            if (topicCode == null) {
                showErrorTip();
            } else {
                loadingView.setVisibility(View.VISIBLE);
                AppListLoader2 loader = new AppListLoader2(appContext);
                AlbumDetailByIdRequest request = new AlbumDetailByIdRequest(appContext, loader, topicCode);
                RequestTask task = new RequestTask(appContext, request, this, topicRequestId);
                appHelper.execute(task);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "TopicAppActivity";
    }

    @Override
    protected void bindData() {
        // The parent call runs first so downloadList is merged with cached download state and
        // positionMap is rebuilt before the adapter sees the list.
        super.bindData();
        if (isStopped()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (downloadList != null && downloadList.size() > 0) {
            Log.d("TopicAppActivity", "fillData list size:" + downloadList.size());
            appAdapter = new TopicAppAdapter(appContext, downloadList);
            appListView.setAdapter(appAdapter);
            appListView.requestFocus();
        } else {
            showEmptyTip();
        }
    }

    private void loadBackground(String picUrl) {
        if (ParamUtils.isEmpty(picUrl)) {
            Log.w("TopicAppActivity", "loag background invalid url: " + picUrl);
            return;
        }
        // The picture path is turned into a full URL and downloaded on the task executor, tagged
        // with columnCount.
        TaskExecutor.execute(new CategoryPicDownloadTask(UrlConfig.buildMainUrl(picUrl), columnCount));
    }

    @Override
    public void onSuccess(int requestId, ClientResponse response) {
        if (requestId == topicRequestId) {
            // The next-cursor value of the response is used as the background picture path.
            loadBackground(((AppListLoader2) response).getNextCursor());
            // Assigned before bindData so reloadList merges this fresh list, not an earlier one.
            downloadList = ((AppListLoader2) response).getAppList();
            bindData();
        }
    }

    @Override
    public void onFailure(int requestId, ClientResponse response) {
        if (requestId == topicRequestId) {
            showErrorTip();
        }
    }

    @Override
    protected void updateItemView(int pos) {
        if (downloadList == null || pos >= downloadList.size()) {
            return;
        }
        AppInfo info = downloadList.get(pos);
        // No view is returned for a row that has no current item view, and then nothing is drawn.
        DownloadItemView v = (DownloadItemView) appListView.getItemView(pos);
        if (v == null || info == null) {
            return;
        }
        // The view shows the item's rank as its status, and its rating as progress.
        v.setDownloadStatus(info.getRank());
        v.setTag(info.getPackageName(), info.getVersionCode());
        v.setProgress(info.getRating());
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Loading starts only after the parent has handled the connection, so downloadService is
        // available when bindData calls reloadList.
        loadData();
    }

    @Override
    protected int getDownloadPosition() {
        // Returns the same value passed to the background picture task.
        return columnCount;
    }

    @Override
    protected void applyBackground() {
        // backgroundView must be assigned before super.applyBackground uses it.
        backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
        super.applyBackground();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key presses open the topic list screen and are consumed; this screen keeps running
        // beneath it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, TopicActivity.class);
            startActivity(intent);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
