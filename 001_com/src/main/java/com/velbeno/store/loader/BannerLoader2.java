/*
 * Splits one recommendation response into three lists, banner items, keyword strings and tags,
 * which callers read through separate getters.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.RecommendResponse;

import java.util.List;

public class BannerLoader2 extends BaseJsonLoader<RecommendResponse> {

    private List<RecommendResponse.RecommendItem> banners;
    private List<String> keywords;
    private List<RecommendResponse.TagItem> tags;

    public BannerLoader2(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(RecommendResponse response) throws Exception {
        // If the data object is null, the exception is logged and all three lists keep their
        // previous values (null on a first load); true is still returned.
        try {
            this.banners = response.getData().getRecommend();
            // Keywords come from the recommendApps field of the data.
            this.keywords = response.getData().getRecommendApps();
            this.tags = response.getData().getTags();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public List<RecommendResponse.RecommendItem> getBanners() {
        return banners;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<RecommendResponse.TagItem> getTags() {
        return tags;
    }
}
