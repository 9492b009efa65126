/*
 * Fills a ten-slot category page with promo blocks from the tab's block groups, where slot i shows
 * group key i + 1. loadData gives each slot the first entry in its group whose package isn't
 * installed, or else the first entry. It also tags the view and sends up-focus of selected slots
 * to the title bar, and it runs again on every tab selection. refresh moves each slot to the entry
 * after the one whose icon URL it shows now. onItemUpdated and refreshItem pass a package name to
 * every Fresco block view so it can set or clear its update tag.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.R;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.widget.LaunchBaseBlockView;
import com.velbeno.store.widget.LaunchFrescoBlockView;

public class CategoryFragment extends BaseFragment {
    private static final String TAG = "CategoryFragment";

    /**
     * Index i of this array is the view that shows block group key i + 1, so the ten views map to
     * keys 1 through 10. refresh, loadData and both update handlers walk it in this order.
     */
    private static int[] blockViewIds = {
            R.id.block_1, R.id.block_2, R.id.block_3,
            R.id.block_4, R.id.block_5, R.id.block_6,
            R.id.block_7, R.id.block_8, R.id.block_9, R.id.block_10
    };
    // Blocks whose up-focus moves to the title bar
    private static int[] upFocusBlockIds = {
            R.id.block_1,
            R.id.block_4,
            R.id.block_6,
            R.id.block_8,
            R.id.block_10
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInsBundle) {
        return inflater.inflate(R.layout.fragment_category_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "#@onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void initViews() {
        int bgResId = -1;
        // Tab codes 102 and 105 get their own colour; 101 and any other code fall back to the blue
        // background.
        if (tabName == 101) {
            bgResId = R.drawable.launcher_block_bg_blue;
        } else if (tabName == 102) {
            bgResId = R.drawable.launcher_block_bg_orange;
        } else if (tabName == 105) {
            bgResId = R.drawable.launcher_block_bg_deepgreen;
        } else {
            bgResId = R.drawable.launcher_block_bg_blue;
        }
        // Only the first three blocks are recoloured, and the casts need those three views to be
        // LaunchFrescoBlockView in the layout or a ClassCastException is thrown.
        LaunchFrescoBlockView view0 = (LaunchFrescoBlockView) contentView.findViewById(blockViewIds[0]);
        LaunchFrescoBlockView view1 = (LaunchFrescoBlockView) contentView.findViewById(blockViewIds[1]);
        LaunchFrescoBlockView view2 = (LaunchFrescoBlockView) contentView.findViewById(blockViewIds[2]);
        view0.setBackgroundResource(bgResId);
        view1.setBackgroundResource(bgResId);
        view2.setBackgroundResource(bgResId);
    }

    @Override
    public void refresh() {
        // With no tab data or no groups, the views keep whatever entries they already show.
        if (tableData == null || tableData.getBlockGroups() == null) {
            return;
        }

        SparseArray<HomeData.BlockGroup> blocks = tableData.getBlockGroups();
        for (int i = 0; i < blockViewIds.length; i++) {
            // Group keys start at 1, so slot 0 reads key 1; a missing key gives null and the slot
            // is skipped.
            HomeData.BlockGroup block = blocks.get(i + 1);

            if (block != null && block.getBlockList().size() > 0) {
                LaunchBaseBlockView blockView =
                        (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);

                // Switch to the block that follows the one currently shown
                String iconUrl = blockView.getIconUrl();
                int index = -1;
                // Finds the entry now on screen by icon URL; TextUtils.equals treats two null URLs
                // as a match.
                for (int j = 0; j < block.getBlockList().size(); j++) {
                    if (TextUtils.equals(iconUrl, block.getBlockList().get(j).getIconUrl())) {
                        index = j;
                        break;
                    }
                }
                // If the shown icon matches no entry (for example the group changed), the view is
                // left as it is rather than reset.
                if (index != -1) {
                    // Wraps around the list: with 3 entries and the shown one at index 2, (2 + 1)
                    // % 3 = 0 picks the first entry again.
                    int anotherIndex = (index + 1) % block.getBlockList().size();
                    blockView.setData(block.getBlockList().get(anotherIndex));
                }
            }
        }
    }

    @Override
    protected void loadData() {
        if (tableData == null || tableData.getBlockGroups() == null) {
            return;
        }

        SparseArray<HomeData.BlockGroup> blocks = tableData.getBlockGroups();
        for (int i = 0; i < blockViewIds.length; i++) {
            HomeData.BlockGroup block = blocks.get(i + 1);
            if (block != null && block.getBlockList().size() > 0) {
                LaunchBaseBlockView blockView =
                        (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);
                // Stores the tab code and the tab name on the view under the two event tag keys,
                // for code that reads them from the view later.
                blockView.setTag(R.integer.umeng_event_id, tabName);
                blockView.setTag(R.integer.umeng_event_tab_name, tableData.getTabName());
                boolean noApkInstalled = false;
                // The first entry whose package isn't installed wins and the scan stops; if every
                // package is installed, entry 0 is shown instead.
                for (FrontPageBlock portals : block.getBlockList()) {
                    if (isPackageNotInstalled(portals)) {
                        noApkInstalled = true;
                        blockView.setData(portals);
                        break;
                    }
                }
                if (!noApkInstalled) {
                    blockView.setData(block.getBlockList().get(0));
                }
                // Only slots listed in upFocusBlockIds get their up-focus pointed at the title
                // bar; the others keep the layout's focus order.
                for (int upFocusBlockId : upFocusBlockIds) {
                    if (blockViewIds[i] == upFocusBlockId) {
                        blockView.setNextFocusUpId(getTitleBarId());
                    }
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Reloading on every selection resets each slot to its first-choice entry, which drops any
        // rotation made by refresh.
        loadData();
    }

    @Override
    public void onItemUpdated(String pkgName) {
        super.onItemUpdated(pkgName);
        // Update events can arrive before the view is inflated or after it is gone, so a null
        // contentView ends the call.
        if (contentView == null) {
            return;
        }

        for (int i = 0; i < blockViewIds.length; i++) {
            LaunchBaseBlockView blockView =
                    (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);
            // The instanceof test also skips ids that findViewById did not resolve, since null is
            // never an instance.
            if (blockView instanceof LaunchFrescoBlockView) {
                ((LaunchFrescoBlockView) blockView).refreshUpdateTag(pkgName);
            }
        }

    }

    @Override
    public void refreshItem(String pkgName) {
        super.refreshItem(pkgName);
        // Same guard as onItemUpdated; here each Fresco block clears its update tag for the
        // package instead of refreshing it.
        if (contentView == null) {
            return;
        }
        for (int i = 0; i < blockViewIds.length; i++) {
            LaunchBaseBlockView blockView =
                    (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);
            if (blockView instanceof LaunchFrescoBlockView) {
                ((LaunchFrescoBlockView) blockView).clearUpdateTag(pkgName);
            }
        }
    }
}
