/*
 * Loads a lottery activity that must have exactly eight prizes, sorts them, numbers them 0 to 7
 * and caches each prize image locally. Each cached file path is stored both on the prize, as its
 * note, and in prizeImages at the same index, so the array lines up with the sorted prize order.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.ActivityBean;
import com.velbeno.store.bean.ActivityResponse2;
import com.velbeno.store.bean.LotteryPrize;
import com.velbeno.store.utils.UrlConfig;

import java.util.Collections;
import java.util.List;

public class LotteryLoader2 extends BaseJsonLoader<ActivityResponse2> {

    private ActivityResponse2 lottery;
    private String[] prizeImages;

    public ActivityResponse2 getLottery() {
        return lottery;
    }

    public String[] getPrizeImages() {
        return prizeImages;
    }

    public LotteryLoader2(Context context) {
        super(context);
        // Eight slots to match the required prize count; a slot stays null when its prize has no
        // image.
        prizeImages = new String[8];
    }

    @Override
    protected boolean handleResult(ActivityResponse2 response) throws Exception {
        this.lottery = response;
        return true;
    }

    @Override
    protected boolean postProcess() {
        if (lottery == null) {
            return false;
        }

        ActivityBean activity = lottery.getActivity();
        if (activity == null) {
            return false;
        }

        List<LotteryPrize> prizes = activity.getPrizeList();
        // Any other count, such as seven or nine, rejects the whole result.
        if (prizes == null || prizes.size() != 8) {
            return false;
        }

        // Uses LotteryPrize's natural ordering, so the numbers assigned below follow that order
        // rather than the order the server sent.
        Collections.sort(prizes);
        for (int i = 0; i < 8; ++i) {
            LotteryPrize prize = prizes.get(i);
            prize.setNumber(i);
            final String imageUrl = prize.getImageUrl();
            if (!ParamUtils.isEmpty(imageUrl)) {
                String mainUrl = UrlConfig.buildMainUrl(imageUrl);
                // Uses the inherited context field; the path returned by download() becomes both
                // the prize note and the array entry.
                PicCacheDownloader picCacheDownloader = new PicCacheDownloader(context, mainUrl, "topics_bg_pic_cache");
                final String path = picCacheDownloader.download();
                prize.setNote(path);
                prizeImages[i] = path;
            }
        }

        return true;
    }
}
