/*
 * Loads a video ranking list and, after parsing, sorts it in place by RankingVodData's natural
 * order.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.RankingVodData;
import com.velbeno.store.bean.VodRankingResponse;

import java.util.Collections;
import java.util.List;

public class RankingVodLoader extends BaseJsonLoader<VodRankingResponse> {
    private VodRankingResponse rankingVod;

    public List<RankingVodData> getRankingVod() {
        return rankingVod == null ? null : rankingVod.getVodList();
    }

    public RankingVodLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(VodRankingResponse result) throws Exception {
        rankingVod = result;
        return true;
    }

    @Override
    protected boolean afterParse() {
        if (rankingVod != null) {
            List<RankingVodData> list = rankingVod.getVodList();
            if (list != null) {
                // The list held by the response is sorted in place, so getRankingVod returns it
                // already ordered. RankingVodData must be Comparable for this to compile.
                Collections.sort(list);
            }
        }
        return super.afterParse();
    }
}
