/*
 * Shows app rankings, with the loaded ranking also choosing the page background. The base class
 * issues createRequest first, which asks for the "week" ranking and resets the tab selection to
 * the first tab, and it uses createTabRequest with a tab key later. Each response is a
 * RankingHeadLoader: parseRankingList stores its head title as the background URL, tries to load
 * it, and returns its ranking items. A click reports the column and item to analytics and opens
 * the app's details page.
 */
package com.velbeno.store.activity;

import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.velbeno.clientcommon.http.ClientRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.R;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.RankingItem;
import com.velbeno.store.bean.RankingList;
import com.velbeno.store.loader.RankingHeadLoader;
import com.velbeno.store.request.RankListRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;

import java.util.List;

public class RankingAppActivity extends BaseRankingActivity {

    /**
     * The URL comes from the last response's head title; it stays null until the first response
     * arrives.
     */
    private String backgroundUrl;
    
    @Override
    protected void onRankingItemClicked(RankingItem item) {
        AppInfo wrapper = (AppInfo) item;
        // Items in this ranking are AppInfo objects, so the cast yields the display id used to
        // open the details page.
        AppDetailsActivity.start(RankingAppActivity.this, wrapper.getDisplayId());
    }
    
    @Override
    public void onItemClick(int columnIndex, int itemIndex) {
        AnalyticsEvents.reportAppRanking(columnIndex, itemIndex);
        super.onItemClick(columnIndex, itemIndex);
    }

    @Override
    protected List<? extends RankingList> parseRankingList(ClientResponse receivedData) {
        RankingHeadLoader rankHeadLoader = (RankingHeadLoader) receivedData;
        backgroundUrl = rankHeadLoader.getHeadTitle();
        // The URL is stored before loading, so applyBackground can use it if backgroundView does
        // not exist yet.
        loadBackground();
        return rankHeadLoader.getRankingItems();
    }

    @Override
    protected ClientRequest createRequest() {
        // The first request always matches tab 0, so the selected tab is reset to match.
        if (tabView != null) {
            tabView.setSelectedItem(0);
        }
        RankingHeadLoader rankHeadLoader = new RankingHeadLoader(appContext);
        return new RankListRequest(appContext, rankHeadLoader, "week");
    }

    @Override
    protected ClientRequest createTabRequest(String key) {
        RankingHeadLoader rankHeadLoader = new RankingHeadLoader(appContext);
        return new RankListRequest(appContext, rankHeadLoader, key);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ranking_app_title);
    }
    
    @Override
    protected String getPageName() {
        return "RankingAppActivity";
    }
    
    /**
     * If backgroundView is not set yet, nothing happens here; applyBackground later loads the
     * stored URL instead.
     */
    private void loadBackground() {
        if (backgroundView != null) {
            CommonUtils.loadImage(this, backgroundView, UriUtil.parseUriOrNull(backgroundUrl));
        }
    }
    
    @Override
    protected void applyBackground() {
        super.applyBackground();
        // With no response yet, backgroundUrl is empty and the base background is left as it is.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            CommonUtils.loadImage(this, backgroundView, UriUtil.parseUriOrNull(backgroundUrl));
        }
    }
    
}
