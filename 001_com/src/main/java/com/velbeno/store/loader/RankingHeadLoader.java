/*
 * Loads ranking groups and a header title. afterParse then uses the list stored by handleResult to
 * give groups whose names contain the games, software or film-and-TV keyword a local header image.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.text.TextUtils;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.RankingGroup;
import com.velbeno.store.bean.RankingResponse;

import java.util.ArrayList;
import java.util.List;

public class RankingHeadLoader extends BaseJsonLoader<RankingResponse> {
    /**
     * Empty until a load, so getRankingItems is non-null before one; the response may replace it
     * with null.
     */
    private List<RankingGroup> rankingItems = new ArrayList<>();
    private String headTitle;

    public RankingHeadLoader(Context context) {
        super(context);
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public List<RankingGroup> getRankingItems() {
        return rankingItems;
    }

    @Override
    protected boolean handleResult(RankingResponse result) throws Exception {
        rankingItems = result.getData().getRankList();
        // The header title is taken from the response's back-image field.
        headTitle = result.getData().getBackImage();
        return true;
    }

    @Override
    protected boolean afterParse() {
        if (rankingItems != null && !rankingItems.isEmpty()) {
            for (int i = 0; i < rankingItems.size(); i++) {
                RankingGroup bean = rankingItems.get(i);
                if (!TextUtils.isEmpty(bean.getRankName())) {
                    // The first matching keyword wins, so a name containing both the games and the
                    // software word gets the game header. Names with none of the words keep their
                    // headUrl.
                    if (bean.getRankName().contains("游戏")) {
                        bean.setHeadUrl("res:///" + AppResourceIds.DrawableRes.ranking_head_game);
                    } else if (bean.getRankName().contains("软件")) {
                        bean.setHeadUrl("res:///" + AppResourceIds.DrawableRes.ranking_head_soft);
                    } else if (bean.getRankName().contains("影视")) {
                        bean.setHeadUrl("res:///" + AppResourceIds.DrawableRes.ranking_head_vod);
                    }
                }
            }
        }
        return super.afterParse();
    }
}
