/*
 * Shared screen for ranking lists with three tabs. onCreate inflates the ranking layout, whose
 * setContentView path runs initViews and applyBackground, and then loadData sends the subclass's
 * initial request. Tab selections are debounced through tabHandler and send a tab request under a
 * new request id. Responses are accepted only when their id matches the latest one; they are then
 * parsed by the subclass and bound to a horizontal list adapter. Focus movement inside the list
 * drives the floating focus frame.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.R;
import com.velbeno.store.adapter.RankingListAdapter;
import com.velbeno.store.bean.RankingItem;
import com.velbeno.store.bean.RankingList;
import com.velbeno.store.widget.AppThreeTabView;
import com.velbeno.store.widget.RankListRelativeLayout;
import com.velbeno.ui.FlowListHorScrollView;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public abstract class BaseRankingActivity extends BaseActivity implements RankingListAdapter.RankingItemClickListener,
        OnMoveToListener {
    /**
     * The outer list is indexed by column and each entry's items by row, as onItemClick reads
     * them.
     */
    protected List<? extends RankingList> rankingList;
    protected RankingListAdapter adapter;
    protected AppThreeTabView tabView;
    protected RankListRelativeLayout listLayout;
    private FlowListHorScrollView horScrollView;
    private FlowView flowView;
    /**
     * Id of the latest request. Callbacks carrying other ids are ignored, so a late reply for an
     * earlier tab cannot replace the current list. It starts at 0, and loadData uses that value
     * for the first request.
     */
    private int requestId;
    /**
     * True until the first tab switch. It is passed to the adapter so that only the initial list
     * takes focus automatically.
     */
    protected boolean firstLoad = true;

    protected Handler tabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final int index = (Integer) msg.obj;
                    // The index is checked against the range 0 to 2, matching the three
                    // AppThreeTabView.TABS entries.
                    if (index >= 0 && index <= 2) {
                        firstLoad = false;
                        loadTab(AppThreeTabView.TABS[index]);
                    }
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ranking);
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tab switch so that it does not run after the activity is destroyed.
        tabHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvTitle.setText(getTitleText());
        horScrollView = (FlowListHorScrollView) findViewById(R.id.flow_horscrollview);
        flowView = (FlowView) findViewById(R.id.flow_view);
        tabView = (AppThreeTabView) findViewById(R.id.app_tab_view);
        tabView.setOnMoveToListener(this);
        tabView.setOnTabSelectedListener(new AppThreeTabView.ThreeTabSelectedListener() {

            @Override
            public void onTabSelected(int index) {
                // Each selection cancels the pending one and waits 500 ms. For example, moving
                // quickly across tabs 0, 1 and 2 loads only tab 2.
                tabHandler.removeMessages(0);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = index;
                tabHandler.sendMessageDelayed(msg, 500);
            }
        });
        listLayout = (RankListRelativeLayout) findViewById(R.id.root_layout);
    }

    @Override
    public void onMoveTo(View oldView, float scale, int left, int top,
            boolean isAdapter) {
        int offsetX = horScrollView.getOffsetX();
        // The scroll view's horizontal offset is added to the item's left edge before the focus
        // frame is moved.
        left += offsetX;
        flowView.moveTo(oldView, scale, left, top, isAdapter);
    }

    @Override
    public void onItemClick(int col, int row) {
        RankingItem item = rankingList.get(col).getRankingItemList().get(row);
        onRankingItemClicked(item);
    }

    @Override
    public void onRequestSuccess(int requestId, ClientResponse response) {
        if (requestId == this.requestId) {
            rankingList = parseRankingList(response);
            bindData();
        }
    }

    @Override
    public void onRequestFailed(int requestId, ClientResponse response) {
        if (requestId == this.requestId) {
            showErrorTip();
        }
    }

    @Override
    public void onRequestFinished(int requestId) {
    }

    @Override
    protected void loadData() {
        // Reuses the current requestId (0 unless a tab has been loaded) instead of taking a new
        // one.
        loadingView.setVisibility(View.VISIBLE);
        RequestManager helper = appHelper;
        RequestTask req = new RequestTask(appContext, createRequest(), this, this.requestId);
        helper.addRequest(req);
    }

    private void loadTab(String tab) {
        errorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The old columns are removed at once, so the list stays blank until the reply is bound.
        horScrollView.removeAllViews();
        this.requestId = DownloadManager.nextRequestId();
        RequestTask req = new RequestTask(appContext, createTabRequest(tab), this, this.requestId);
        appHelper.addRequest(req);
    }

    @Override
    protected void bindData() {
        loadingView.setVisibility(View.GONE);
        // A null or empty parse result shows the empty tip instead of a list.
        if (rankingList != null && rankingList.size() > 0) {
            listLayout.setInit();
            adapter = new RankingListAdapter(this, rankingList);
            adapter.setAutoFocus(firstLoad);
            adapter.setMoveListener(this);
            adapter.setClickListener(this);
            horScrollView.setAdapter(adapter);
        } else {
            showEmptyTip();
        }
    }

    @Override
    protected void applyBackground() {
        // The view must be assigned before super.applyBackground passes it to BackgroundUtils.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    protected abstract List<? extends RankingList> parseRankingList(ClientResponse response);

    protected abstract void onRankingItemClicked(RankingItem item);

    protected abstract ClientRequest createTabRequest(String tab);

    protected abstract ClientRequest createRequest();

    protected abstract String getTitleText();
}
