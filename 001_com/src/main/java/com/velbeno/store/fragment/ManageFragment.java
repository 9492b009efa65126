/*
 * Binds the first block of each numbered group in the tab data to the layout's block views, then
 * keeps the manager-type blocks current: they recount on every resume and receive package upgrade
 * and download events by package name. loadData, refreshManagerBlocks, refreshItem and
 * onItemUpdated all walk the same blockIds array and look the views up in contentView, so each
 * depends on the inflated layout holding those ids. The host MainActivity, cached in
 * onActivityCreated, supplies the version info for showUpgradeInfo and runs the upgrade check
 * started by block 12's click.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.TagIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.controller.ViewActionListener;
import com.velbeno.store.widget.LaunchAboutBlockView;
import com.velbeno.store.widget.LaunchBaseBlockView;
import com.velbeno.store.widget.LaunchManagerBlockView;
import com.velbeno.store.widget.CustomToast;

/**
 * Fills up to twelve block views from the tab's block groups. Only block 12 handles its own
 * clicks, through onViewAction.
 */
public class ManageFragment extends BaseFragment implements ViewActionListener {
    /**
     * View ids in display order. Position i is paired with block group key i + 1, so group
     * numbering in the tab data starts at 1. Index 11 is block_12, which showUpgradeInfo reads
     * directly.
     */
    private static int[] blockIds = { ViewIds.block_1, ViewIds.block_2, ViewIds.block_3,
            ViewIds.block_4, ViewIds.block_5, ViewIds.block_6, ViewIds.block_7, ViewIds.block_8,
            ViewIds.block_9, ViewIds.block_10, ViewIds.block_11, ViewIds.block_12,};
    /**
     * Blocks whose up-focus loadData redirects to the title bar.
     */
    private static int[] focusUpBlockIds = { ViewIds.block_1, ViewIds.block_4, ViewIds.block_7,
            ViewIds.block_10 };
    /**
     * Null until onActivityCreated runs; showUpgradeInfo and showMainTab check for that before
     * using it.
     */
    private MainActivity mainActivity;

    public ManageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cached before the superclass call, so the field is already set during whatever work the
        // base class does in onActivityCreated.
        mainActivity = (MainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getPageName() {
        return "ManageFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_manage_layout, container, false);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        // With no tab data or no group map nothing is bound, and the views keep their layout
        // defaults.
        if (tableData != null && tableData.getBlockGroups() != null) {
            SparseArray<HomeData.BlockGroup> blockGroups = tableData.getBlockGroups();

            for (int index = 0; index < blockIds.length; ++index) {
                // Index 0 reads group 1 and index 11 reads group 12. Missing or empty groups are
                // skipped, leaving that view untouched.
                HomeData.BlockGroup blockGroup = blockGroups.get(index + 1);
                if (blockGroup == null || blockGroup.getBlockList().size() <= 0) {
                    continue;
                }
                // The cast requires every id in blockIds to resolve to a LaunchBaseBlockView in
                // the inflated layout.
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                // Stores the tab identifier and the tab name on the view under the two event tag
                // keys.
                itemView.setTag(TagIds.umeng_event_id, Integer.valueOf(tabName));
                itemView.setTag(TagIds.umeng_event_tab_name, tableData.getTabName());
                // Only the first block of the group is shown; the other entries in the list are
                // not used here.
                itemView.setData(blockGroup.getBlockList().get(0));

                // Only block 12 gets this fragment as its click listener, which matches the single
                // id onViewAction checks.
                if (blockIds[index] == ViewIds.block_12) {
                    itemView.setOnClickListener(this);
                }

                // A match means pressing up from this block moves focus to the title bar.
                for (int upId : focusUpBlockIds) {
                    if (blockIds[index] == upId) {
                        itemView.setNextFocusUpId(getTitleBarId());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the manager blocks recount each time the fragment comes back to
        // the foreground.
        refreshManagerBlocks();
    }

    /**
     * 刷新管理块的view
     */
    public void refreshManagerBlocks() {
        // Same guards as loadData, so no recount is attempted before the view is inflated or while
        // tab data is absent.
        if (contentView != null && tableData != null && tableData.getBlockGroups() != null) {
            // The loop visits every block view, whatever the group count. Views that are not
            // LaunchManagerBlockView, including null results, fail instanceof and are skipped.
            int blockCount = blockIds.length;
            for (int index = 0; index < blockCount; ++index) {
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                if (itemView instanceof LaunchManagerBlockView) {
                    LaunchManagerBlockView managerView = (LaunchManagerBlockView) itemView;
                    managerView.recount();
                }
            }
        }
    }

    @Override
    public void refreshItem(String apkName) {
        super.refreshItem(apkName);
        // Same traversal as refreshManagerBlocks, but each manager block is handed the package
        // name through onUpgradeEvent.
        if (contentView != null && tableData != null && tableData.getBlockGroups() != null) {
            int blockCount = blockIds.length;
            for (int index = 0; index < blockCount; ++index) {
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                if (itemView instanceof LaunchManagerBlockView) {
                    LaunchManagerBlockView managerView = (LaunchManagerBlockView) itemView;
                    managerView.onUpgradeEvent(apkName);
                }
            }
        }
    }

    @Override
    public void onItemUpdated(String apkName) {
        super.onItemUpdated(apkName);
        // Counterpart of refreshItem for downloads: manager blocks get the package name through
        // onDownloadEvent.
        if (contentView != null && tableData != null && tableData.getBlockGroups() != null) {
            int blockCount = blockIds.length;
            for (int index = 0; index < blockCount; ++index) {
                LaunchBaseBlockView itemView = (LaunchBaseBlockView) contentView
                        .findViewById(blockIds[index]);
                if (itemView instanceof LaunchManagerBlockView) {
                    LaunchManagerBlockView managerView = (LaunchManagerBlockView) itemView;
                    managerView.onDownloadEvent(apkName);
                }
            }
        }
    }

    /**
     * Shows the new version name on the about block only when the host reports an upgradable
     * version with a non-empty name; if any of these is missing the block is left unchanged.
     */
    public void showUpgradeInfo() {
        if (mainActivity != null) {
            NewVersionInfo newVersion = mainActivity.getVersionInfo();
            if (newVersion != null && newVersion.isUpgradable()) {
                String upgradeInfo = newVersion.getNewVersionName();
                if (!ParamUtils.isEmpty(upgradeInfo)) {
                    // blockIds[11] is block_12, and the cast requires that view to be a
                    // LaunchAboutBlockView.
                    LaunchAboutBlockView aboutBlockView = (LaunchAboutBlockView) contentView
                            .findViewById(blockIds[11]);
                    if (aboutBlockView != null) {
                        aboutBlockView.setUpgradeInfo(upgradeInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onViewAction(View view) {
        // Any other view reaching this listener is ignored.
        if (ViewIds.block_12 == view.getId()) {
            // When the host package name equals the fixed string, the click only shows a toast
            // with the current version instead of starting an upgrade check.
            if (TextUtils.equals(mainActivity.getPackageName(), "baofeng.market")) {
                // For a version name such as 2.1 this builds "V2.1", which is then formatted into
                // the current-version string resource.
                String versionNamePrefix = "V" + ChannelUtil.getVersionName(BaseApplication.getInstance());
                String currentVersion = getString(StringIds.dlg_current_version, versionNamePrefix);
                CustomToast.showShort(mainActivity, currentVersion);
            } else {
                // 检查升级
                showMainTab();
            }
        }
    }

    /**
     * Only asks MainActivity to run an upgrade check, passing true; it does nothing while the
     * activity is not cached.
     */
    private void showMainTab() {
        if (mainActivity != null) {
            mainActivity.checkUpgrade(true);
        }
    }

}
