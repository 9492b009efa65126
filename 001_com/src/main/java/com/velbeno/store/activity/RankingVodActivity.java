/*
 * Shows the weekly ranking of videos on the shared ranking screen. The tab bar is hidden because
 * each request, first or per tab, is the same WeekHotSearchRequest backed by a RankingVodLoader,
 * and parseRankingList returns that loader's list. A click on an item reports its column and index
 * to analytics, and then the base class hands the item to onRankingItemClicked, which opens the
 * play list dialog for the item's video.
 */
package com.velbeno.store.activity;

import android.view.View;

import com.velbeno.clientcommon.http.ClientRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.R;
import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.bean.RankingItem;
import com.velbeno.store.bean.RankingList;
import com.velbeno.store.loader.RankingVodLoader;
import com.velbeno.store.request.WeekHotSearchRequest;
import com.velbeno.store.utils.AnalyticsEvents;

import java.util.List;

public class RankingVodActivity extends BaseRankingActivity {
    
    @Override
    protected void initViews() {
        super.initViews();
        // tabView may be null in this layout, so it is only hidden when present.
        if (tabView != null) {
            tabView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onRankingItemClicked(RankingItem item) {
        // Ranking items here are ListEntry objects, and their video id is what
        // PlayListActivityDialog requires.
        PlayListActivityDialog.launch(this, ((ListEntry) item).getVideoId());
    }
    
    @Override
    public void onItemClick(int columnIndex, int itemIndex) {
        // The analytics report is sent before the base class handles the click.
        AnalyticsEvents.reportVodRanking(columnIndex, itemIndex);
        super.onItemClick(columnIndex, itemIndex);
    }

    @Override
    protected List<? extends RankingList> parseRankingList(ClientResponse receivedData) {
        // The cast assumes the response is the RankingVodLoader built in createRequest or
        // createTabRequest.
        RankingVodLoader loader = (RankingVodLoader) receivedData;
        return loader.getRankingVod();
    }

    @Override
    protected ClientRequest createRequest() {
        RankingVodLoader loader = new RankingVodLoader(appContext);
        return new WeekHotSearchRequest(appContext, loader);
    }

    @Override
    protected ClientRequest createTabRequest(String key) {
        // The key is ignored, and the request is identical to createRequest.
        RankingVodLoader loader = new RankingVodLoader(appContext);
        return new WeekHotSearchRequest(appContext, loader);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ranking_vod_title);
    }
    
    @Override
    protected String getPageName() {
        return "RankingVodActivity";
    }
    
}
