/*
 * Reshapes home page data in place. It keeps only tabs whose code is in
 * ThreadPools.SUPPORTED_TAB_CODES, groups each kept tab's blocks by position, starts caching two
 * images for tab code 112, and collapses exit recommendations to one per position. handleResult
 * only stores the parsed HomeData. postProcess needs homeData, its tabs and its exit list to be
 * non-null.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.BlockData;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.utils.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class HomeLoader extends BaseJsonLoader<HomeData> {
    private HomeData homeData;

    public HomeData getHomeData() {
        return homeData;
    }


    public HomeLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(HomeData homeData) throws Exception {
        this.homeData = homeData;
        return true;
    }

    @Override
    protected boolean postProcess() {
        List<HomeData.HomeTableData> tables = homeData.getTabs();
        List<Integer> emptyIndexes = new ArrayList<>();
        // Goes from the last tab to the first, so emptyIndexes is filled in descending order.
        for (int i = tables.size() - 1; i >= 0; --i) {
            HomeData.HomeTableData table = tables.get(i);

            boolean valid = false;
            for (final int code : ThreadPools.SUPPORTED_TAB_CODES) {
                if (code == table.getTabCode()) {
                    SparseArray<HomeData.BlockGroup> group = new SparseArray<>();

                    // Null blocks are skipped. Blocks sharing a position go into one BlockGroup in
                    // their original order: positions 1, 2, 1 give key 1 → [first, third] and key
                    // 2 → [second]. A position that isn't a decimal integer makes parseInt throw.
                    for (FrontPageBlock block : table.getBlocks()) {
                        if (block != null) {
                            int key = Integer.parseInt(block.getPosition());

                            HomeData.BlockGroup blockGroup = group.get(key);
                            if (blockGroup != null) {
                                blockGroup.getBlockList().add(block);
                            } else {
                                blockGroup = new HomeData.BlockGroup();

                                ArrayList<FrontPageBlock> blocks = new ArrayList<>();
                                blocks.add(block);
                                blockGroup.setBlockList(blocks);
                                group.put(key, blockGroup);
                            }
                        }
                    }

                    table.setBlockGroups(group);
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                emptyIndexes.add(i);
            }
        }

        // indexes were collected in descending order, so removal keeps the rest valid
        for (int emptyIndex : emptyIndexes) {
            // emptyIndex is a primitive int, so remove(int) deletes by position rather than
            // searching for an equal element.
            tables.remove(emptyIndex);
        }

        for (HomeData.HomeTableData table : tables) {
            // For a tab with code 112, both its focus image and its title image are downloaded
            // into the same cache directory name.
            if (table.getTabCode() == 112) {
                PicCacheDownloader bgDownloader = new PicCacheDownloader(BaseApplication.getInstance(),
                        table.getFocusImg(), "bg_pic_cache");
                bgDownloader.download();
                PicCacheDownloader logoDownloader = new PicCacheDownloader(BaseApplication.getInstance(),
                        table.getTitleImg(), "bg_pic_cache");
                logoDownloader.download();
            }
        }


        final List<BlockData> exitRecommends = homeData.getExitRecommends();
        SparseArray<BlockData> position2BlockData = new SparseArray<>();
        // Entries with an empty intent action are dropped. For each position the first entry is
        // kept, but an entry whose target isn't installed replaces one whose target is: installed
        // A, then uninstalled B, both at position 3, keeps B.
        for (BlockData blockData : exitRecommends) {
            if (TextUtils.isEmpty(blockData.getIntentAction())) {
                continue;
            }
            BlockData oldBlockData = position2BlockData.get(blockData.getPosition());
            if (oldBlockData != null) {
                if (oldBlockData.isTargetInstalled() && !blockData.isTargetInstalled()) {
                    position2BlockData.put(blockData.getPosition(), blockData);
                }
            } else {
                position2BlockData.put(blockData.getPosition(), blockData);
            }
        }

        int count = position2BlockData.size();
        // The exit list is replaced only when at least one entry survived. SparseArray.valueAt
        // walks keys in ascending order, so the new list is sorted by position.
        if (count > 0) {
            homeData.setExitRecommends(new ArrayList<BlockData>());
            for (int i = 0; i < count; ++i) {
                final BlockData value = position2BlockData.valueAt(i);
                homeData.getExitRecommends().add(value);
            }
        }

        return true;
    }
}
