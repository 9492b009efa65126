/*
 * Drives a six-slot custom page from the tab's block groups, where slot i shows group key i + 1.
 * Each time the tab is selected, loadData shows the first entry in each group whose package isn't
 * installed, or else the first entry, and sends up-focus of slots 1, 4 and 6 to the title bar.
 * refresh moves each slot to the entry after the one whose icon URL it currently shows. Package
 * update events go to every Fresco block view to set or clear its update tag.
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

public class CustomFragment extends BaseFragment {
    private static final String TAG = "CustomFragment";

    /**
     * View at index i shows block group key i + 1, so these six views cover keys 1 through 6.
     */
    private static int[] blockViewIds = {
            R.id.block_1, R.id.block_2, R.id.block_3,
            R.id.block_4, R.id.block_5, R.id.block_6
    };
    // Blocks whose up-focus moves to the title bar
    private static int[] upFocusBlockIds = {
            R.id.block_1,
            R.id.block_4,
            R.id.block_6
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInsBundle) {
        return inflater.inflate(R.layout.fragment_custom_layout, container, false);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {}

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Reloads on each selection, so entries chosen earlier by refresh are replaced by the
        // first-choice entry again.
        loadData();
    }

    @Override
    public void refresh() {
        if (tableData == null || tableData.getBlockGroups() == null) {
            return;
        }

        SparseArray<HomeData.BlockGroup> blocks = tableData.getBlockGroups();
        for (int i = 0; i < blockViewIds.length; i++) {
            // Keys are 1-based; a key with no group gives null and that slot keeps its current
            // content.
            HomeData.BlockGroup block = blocks.get(i + 1);

            if (block != null && block.getBlockList().size() > 0) {
                LaunchBaseBlockView blockView =
                        (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);

                // Switch to the block that follows the one currently shown
                String iconUrl = blockView.getIconUrl();
                int index = -1;
                // Looks for the shown entry by icon URL; two null URLs count as equal under
                // TextUtils.equals.
                for (int j = 0; j < block.getBlockList().size(); j++) {
                    if (TextUtils.equals(iconUrl, block.getBlockList().get(j).getIconUrl())) {
                        index = j;
                        break;
                    }
                }
                // No match leaves the view unchanged.
                if (index != -1) {
                    // Steps to the next entry and wraps: with 4 entries and index 3 showing, (3 +
                    // 1) % 4 = 0.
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
                // Puts the tab code and the tab name on the view under the two event tag keys for
                // later readers of those tags.
                blockView.setTag(R.integer.umeng_event_id, tabName);
                blockView.setTag(R.integer.umeng_event_tab_name, tableData.getTabName());
                boolean noApkInstalled = false;
                // Takes the first entry whose package is not installed and stops; when all are
                // installed, entry 0 is used below.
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
                // Only slots 1, 4 and 6 send up-focus to the title bar.
                for (int upFocusBlockId : upFocusBlockIds) {
                    if (blockViewIds[i] == upFocusBlockId) {
                        blockView.setNextFocusUpId(getTitleBarId());
                    }
                }
            }
        }
    }

    @Override
    public void onItemUpdated(String pkgName) {
        super.onItemUpdated(pkgName);
        // Events may arrive while no view exists, so they are ignored then.
        if (contentView == null) {
            return;
        }
        for (int i = 0; i < blockViewIds.length; i++) {
            LaunchBaseBlockView blockView =
                    (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);
            // Non-Fresco block views and unresolved ids are skipped by the instanceof test.
            if (blockView instanceof LaunchFrescoBlockView) {
                ((LaunchFrescoBlockView) blockView).refreshUpdateTag(pkgName);
            }
        }
    }

    @Override
    public void refreshItem(String pkgName) {
        super.refreshItem(pkgName);
        if (contentView == null) {
            return;
        }
        // Clears the update tag for the package on each Fresco block view.
        for (int i = 0; i < blockViewIds.length; i++) {
            LaunchBaseBlockView blockView =
                    (LaunchBaseBlockView) contentView.findViewById(blockViewIds[i]);
            if (blockView instanceof LaunchFrescoBlockView) {
                ((LaunchFrescoBlockView) blockView).clearUpdateTag(pkgName);
            }
        }
    }

}
