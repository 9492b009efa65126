/*
 * Binds eleven block views to numbered block groups from the tab data, tagging each view and
 * pointing the up-focus of selected blocks at the title bar. loadData chooses what each view
 * shows, refresh advances a view by finding its current icon URL within its group, and
 * onTabSelected reruns loadData. Package update and download events are passed only to views that
 * are LaunchFrescoBlockView, which set or clear their update tag for that package.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.TagIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.widget.LaunchBaseBlockView;
import com.velbeno.store.widget.LaunchFrescoBlockView;

import java.util.List;

/**
 * Fills eleven block views. Each one prefers a block whose package is not installed, and refresh
 * rotates every view to the next block in its group.
 */
public class RecommendFragment extends BaseFragment {
    private static final String TAG = "RecommendFragment";
    /**
     * Index i pairs with group key i + 1, so groups 1 through 11 are used; a group 12 in the data
     * is never read here.
     */
    private static int[] blockIds = { ViewIds.block_1, ViewIds.block_2, ViewIds.block_3,
            ViewIds.block_4, ViewIds.block_5, ViewIds.block_6, ViewIds.block_7, ViewIds.block_8,
            ViewIds.block_9, ViewIds.block_10, ViewIds.block_11, };

    /**
     * Blocks whose up-focus loadData redirects to the title bar.
     */
    private static int[] focusUpBlockIds = { ViewIds.block_1, ViewIds.block_4, ViewIds.block_6,
            ViewIds.block_8, ViewIds.block_10, ViewIds.block_11 };

    public RecommendFragment() {
        super();
    }

    @Override
    protected String getPageName() {
        return "RecommendFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_recommend_layout, container, false);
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
    protected void initViews() {
        // 初始化view
    }

    @Override
    protected void loadData() {
        // Without tab data or its group map the views keep whatever they showed before.
        if (tableData != null && tableData.getBlockGroups() != null) {
            SparseArray<HomeData.BlockGroup> blockGroups = tableData.getBlockGroups();

            for (int index = 0, length = blockIds.length; index < length; ++index) {
                // Same key mapping as blockIds; missing or empty groups leave the view as it was.
                HomeData.BlockGroup blockGroup = blockGroups.get(index + 1);

                if (blockGroup == null || blockGroup.getBlockList().size() <= 0) {
                    continue;
                }

                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                itemView.setTag(TagIds.umeng_event_id, Integer.valueOf(tabName));
                itemView.setTag(TagIds.umeng_event_tab_name, tableData.getTabName());

                // After the loop hasShown[0] holds the last check's result, so it is true only
                // when the loop broke on a match.
                final boolean[] hasShown = { false };
                for (FrontPageBlock data : blockGroup.getBlockList()) {
                    // Picks the first block in list order whose package is not installed. For a
                    // list A (installed), B (not installed), C, the view shows B.
                    hasShown[0] = isPackageNotInstalled(data);
                    if(hasShown[0]) {
                        itemView.setData(data);
                        break;
                    }
                }

                // When every package in the group is installed, fall back to the first block.
                if(!hasShown[0]) {
                    itemView.setData(blockGroup.getBlockList().get(0));
                }

                for (int upId : focusUpBlockIds) {
                    if (blockIds[index] == upId) {
                        itemView.setNextFocusUpId(getTitleBarId());
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (tableData != null && tableData.getBlockGroups() != null) {
            SparseArray<HomeData.BlockGroup> blockGroups = tableData.getBlockGroups();

            for (int index = 0, length = blockIds.length; index < length; ++index) {
                HomeData.BlockGroup blockGroup = blockGroups.get(index + 1);
                if (blockGroup == null || blockGroup.getBlockList().size() <= 0) {
                    continue;
                }
                LaunchBaseBlockView blockView = (LaunchBaseBlockView) contentView.findViewById(blockIds[index]);
                // The icon URL is what identifies which block the view is showing;
                // TextUtils.equals treats two nulls as equal.
                String iconUrl = blockView.getIconUrl();
                int pos = -1;
                // The first match wins, so if two blocks share an icon URL, rotation continues
                // from the earlier one.
                for(int i = 0; i < blockGroup.getBlockList().size(); ++i) {
                    if(TextUtils.equals(iconUrl, blockGroup.getBlockList().get(i).getIconUrl())) {
                        pos = i;
                        break;
                    }
                }

                // 切换到当前显示项的下一项
                if(pos != -1) {
                    // Wraps with modulo: in a group of 3 showing index 2, the next is (2 + 1) % 3
                    // = 0; a group of one keeps showing its only block. If no icon matched, pos
                    // stays -1 and the view is left alone.
                    List<FrontPageBlock> blocks = blockGroup.getBlockList();
                    blockView.setData(blocks.get((pos + 1)%blockGroup.getBlockList().size()));
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Re-running loadData resets every view to its preferred block, which discards any
        // rotation done by refresh.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshItem(String pkgName) {
        super.refreshItem(pkgName);
        // Only contentView is checked here, since forwarding the package name needs no tab data.
        if (contentView != null) {
            for (int index = 0; index < blockIds.length; ++index) {
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                // Views of other types are skipped; instanceof also filters out null lookups.
                if (itemView instanceof LaunchFrescoBlockView) {
                    LaunchFrescoBlockView ftBlockView = (LaunchFrescoBlockView) itemView;
                    ftBlockView.refreshUpdateTag(pkgName);
                }
            }
        }
    }

    @Override
    public void onItemUpdated(String pkgName) {
        super.onItemUpdated(pkgName);
        // Counterpart of refreshItem: each LaunchFrescoBlockView clears its update tag for
        // pkgName.
        if (contentView != null) {
            for (int index = 0; index < blockIds.length; ++index) {
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                if (itemView instanceof LaunchFrescoBlockView) {
                    LaunchFrescoBlockView ftBlockView = (LaunchFrescoBlockView) itemView;
                    ftBlockView.clearUpdateTag(pkgName);
                }
            }
        }
    }
}
