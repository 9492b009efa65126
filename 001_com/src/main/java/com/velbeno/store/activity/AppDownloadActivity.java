/*
 * Shows the apps currently recorded as downloading and lets the user act on one entry through a
 * dialog, or select several in an edit mode and remove them; when the list is short it also offers
 * recommendations. Loading starts when the download service connects: a background thread reads
 * the download database, drops the store's own package and refreshes each entry's state, then
 * posts the list to mHandler, which stores it in downloadList and calls bindData on the main
 * thread. bindData builds the adapter and calls updateVisibility, which keeps the position
 * counter, manager view, flow view and empty tip in step with downloadList. mIsEditing is shared
 * by key handling, the manager click and item clicks, and decides whether a click selects a row or
 * opens the dialog. Package-install events remove the entry whose version was just installed.
 */
package com.velbeno.store.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.adapter.ApkSelectAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.dialog.CommonDialogFragment;
import com.velbeno.store.fragment.AppRecommendFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.store.widget.ManagerView;
import com.velbeno.store.widget.MenuTitleView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadActivity extends SimpleDownloadActivity implements FlowController.FlowControllerProvider {
    private static final String TAG = "AppDownloadActivity";
    /**
     * The only message mHandler handles; its obj carries the list read from the database, which
     * may be null.
     */
    private static final int MSG_REFRESH_UI = 1;

    private FlowController mFlowController = new FlowController();
    private MetroRecyclerView mRecyclerView;

    private TextView mPositionText;
    private ManagerView mManager;
    private FlowView mFlowView;
    private ApkSelectAdapter mAdapter;
    /**
     * True while the multi-select mode is active; the manager click toggles it, and Back clears it
     * without removing anything.
     */
    private boolean mIsEditing = false;
    private CommonDialogFragment mDialog;
    private MenuTitleView mMenuTitleView;
    /**
     * Hosts the recommendation fragment in the recommend layout; bindData launches into it, and
     * updateVisibility and onPackageAdded reach its current fragment.
     */
    private SmartFragmentAdapter mRecommendFragment;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    downloadList = (List<AppInfo>) msg.obj;
                    bindData();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public FlowController getFlowController() {
        return mFlowController;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_download);
    }

    @Override
    protected void loadData() {
        // Uses its own thread so the download pool wait and the database read run off the main
        // thread.
        new Thread() {
            public void run() {
                TaskExecutor.getExecutor(ThreadPools.DOWNLOAD_POOL)
                        .waitForIdle();

                // The list is built here on the worker thread and becomes downloadList only when
                // MSG_REFRESH_UI arrives.
                List<AppInfo> apps = AppDownloadDbHelper.getInstance().getAllDownloading();

                if ((apps == null) || (apps.size() <= 0)) {
                    Log.d(TAG, "DbHelper downloadList is null");
                } else {
                    // Walk backwards so the store's own entry can be removed while iterating
                    for (int i = apps.size() - 1; i >= 0; i--) {
                        AppInfo mInfo = apps.get(i);
                        if (BaseApplication.getInstance().getPackageName().equals(mInfo.getPackageName())) {
                            apps.remove(i);
                        } else {
                            DownloadService.updateStateFromFile(mInfo);

                            // An entry with rank 0 is stored as rank 4; getStatusLabel gives both
                            // the start-download label, so the dialog text stays the same.
                            if (mInfo.getRank() == 0) {
                                mInfo.setRank(4);
                            }
                        }
                    }
                }

                // Sent even when apps is null or empty; bindData then shows the empty tip instead
                // of the list.
                mHandler.obtainMessage(MSG_REFRESH_UI, apps).sendToTarget();
            };
        }.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Menu is always consumed; only in edit mode does it toggle selection of every row
                // and refresh the selected count.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (mIsEditing && (mRecyclerView != null) && (mAdapter != null)) {
                        mAdapter.toggleSelectAll();
                        mManager.setNumber(mAdapter.getSelectedCount());
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsEditing) {
                        mManager.setForDownload();
                        mAdapter.deselectAll();
                        mMenuTitleView.setVisibility(View.GONE);
                        mManager.setNumber((downloadList != null) ? downloadList.size() : 0);
                        mIsEditing = false;
                        return true;
                    }
                }

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mRecommendFragment = new SmartFragmentAdapter(this, R.id.layout_recommend);

        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.title_app_download));

        mMenuTitleView = (MenuTitleView) findViewById(R.id.menu_title_view);
        mMenuTitleView.setText(R.string.check_all_tip, R.string.vod_menu);
        mMenuTitleView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);

        mFlowView = (FlowView) findViewById(R.id.flow_view);
        mFlowController.setFlowView(mFlowView);

        mManager = (ManagerView) findViewById(R.id.manager_view);
        mManager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mFlowController.scrollToView(v, 1, 0, 0, true);
                }
            }
        });

        mManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click enters edit mode and selects every row; the next click removes
                // the selected rows through removeSelected.
                mIsEditing = !mIsEditing;
                if (mIsEditing) {
                    mManager.setForDownload2();
                    mManager.setNumber(mAdapter.getSelectedCount());
                    mAdapter.selectAll();
                    mMenuTitleView.setVisibility(View.VISIBLE);
                } else {
                    removeSelected();
                }
            }
        });

        // The manager and the list stay hidden until updateVisibility finds at least one row.
        mManager.setVisibility(View.GONE);
        mManager.setForDownload();

        mRecyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setScrollType(0);

        MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(this, 5, 1);
        manager.setScrollEnabled(true);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View child, int position) {
                // In edit mode a click toggles that row's selection; otherwise it opens the action
                // dialog for the row.
                if (mIsEditing) {
                    mAdapter.toggleSelection(position);
                    mManager.setNumber(mAdapter.getSelectedCount());
                } else {
                    showActionDialog(position);
                }
            }
        });

        mRecyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View parent, View child, int position, int offset) {
                // Shows a one-based counter: focusing position 2 in an 8-row list writes 3/8 and
                // highlights the 3.
                mPositionText.setText((position + 1) + "/" + downloadList.size());
                highlightPosition(position + 1);
            }
        });

        mRecyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View v, float translationX, int disX, int disY, boolean visible) {
                mFlowController.scrollToView(v, translationX, disX, disY, visible);
            }
        });

        mPositionText = (TextView) findViewById(R.id.tv_apppos);
        mPositionText.setVisibility(View.GONE);
    }

    /**
     * Opens a dialog for the row at position. Its left button carries the rank's action label and
     * runs handleItemAction, and its right button removes the row. Rows with rank 7 get no dialog.
     */
    private void showActionDialog(final int position) {
        if ((downloadList == null) || (downloadList.size() == 0)) {
            return;
        }

        final AppInfo info = downloadList.get(position);
        if (info.getRank() == 7) {
            return;
        }

        String button1 = getStatusLabel(info.getRank());
        String button2 = getString(R.string.app_manager_download_dlg_right);

        mDialog = (CommonDialogFragment) Fragment.instantiate(this, CommonDialogFragment.class.getName());

        // The tip identifies the dialog so it can be dismissed once this version is installed
        mDialog.setTip(info.getPackageName() + info.getVersionCode());
        mDialog.setTexts(info.getTitle(),
                getString(R.string.app_manager_update_dlg_content, getDialogStatusLabel(info.getRank())), button1,
                button2);
        mDialog.show(getSupportFragmentManager(), "download_dialog");
        mDialog.setListener(new CommonDialogFragment.ButtonListener() {
            @Override
            public void onRightClick() {
                removeItem(info);
            }

            @Override
            public void onLeftClick() {
                handleItemAction(position);
            }
        });
    }

    /**
     * Removes the rows checked in edit mode, stops each one in the download service, and returns
     * the screen to normal mode. An exception from the adapter is printed and treated as an empty
     * selection, so the mode reset below still runs; mIsEditing has already been cleared by the
     * manager click.
     */
    private void removeSelected() {
        List<AppInfo> selectedItems = null;

        try {
            selectedItems = mAdapter.removeSelectedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((selectedItems != null) && (selectedItems.size() > 0)) {
            for (AppInfo info : selectedItems) {
                downloadService.removeDownload(info);
            }
        }

        rebuildPositionMap();
        mAdapter.deselectAll();
        mMenuTitleView.setVisibility(View.GONE);
        mManager.setForDownload();

        updateVisibility();
    }

    /**
     * Maps a rank to the left button text: 0, 3, 4 and 5 give start download, 1 and 9 give cancel,
     * 2 gives install and 6 gives installing; any other rank gives null.
     */
    private String getStatusLabel(int rank) {
        String button1 = null;

        switch (rank) {
            case 0:
            case 3:
            case 4:
            case 5:
                button1 = getString(R.string.start_n_download);
                break;

            case 1:
            case 9:
                button1 = getString(R.string.cancel_n_download);
                break;

            case 2:
                button1 = getString(R.string.manager_install);
                break;

            case 6:
                button1 = getString(R.string.installing);
                break;

            default:
                break;
        }

        return button1;
    }

    /**
     * Same mapping as getStatusLabel but for the dialog body, except that rank 6 reads as install
     * rather than installing; unknown ranks give null.
     */
    private String getDialogStatusLabel(int rank) {
        String content = null;
        switch (rank) {
            case 0:
            case 3:
            case 4:
            case 5:
                content = getString(R.string.start_n_download);
                break;

            case 1:
            case 9:
                content = getString(R.string.cancel_n_download);
                break;

            case 2:
            case 6:
                content = getString(R.string.manager_install);
                break;

            default:
                break;
        }

        return content;
    }

    /**
     * Rows match by APK URL, not by package name. The first match wins, and -1 means no match.
     * downloadList must be non-null.
     */
    private int indexOf(AppInfo appInfo) {
        for (int i = 0; i < downloadList.size(); i++) {
            AppInfo info = downloadList.get(i);
            if (TextUtils.equals(info.getApkUrl(), appInfo.getApkUrl())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the row by APK URL, clears its selection and removes it from the view together with
     * downloadList, then deletes its database record and the service download before rebuilding
     * positions. A row that is not found leaves everything untouched.
     */
    private void removeItem(AppInfo info) {
        if ((downloadList == null) || (downloadList.size() == 0)) {
            return;
        }

        int position = indexOf(info);
        if (position >= 0) {
            mAdapter.deselect(position);
            mRecyclerView.removeItem(position, downloadList);

            AppDownloadDbHelper.getInstance().deleteByApkUrl(info.getApkUrl());
            downloadService.removeDownload(info);

            rebuildPositionMap();
            updateVisibility();
        }
    }

    /**
     * Colours as many leading characters of the counter as position has digits; for example,
     * position 12 in 12/30 colours the 12. The text must already start with that number.
     */
    protected void highlightPosition(int position) {
        SpannableStringBuilder builder = new SpannableStringBuilder(mPositionText.getText()
                .toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(getString(R.color.common_highlight)));
        builder.setSpan(span, 0, String.valueOf(position)
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPositionText.setText(builder);
    }

    @Override
    protected void bindData() {
        super.bindData();

        // Nothing is bound once the activity is stopped, so a late message from the loader thread
        // leaves the views alone.
        if (!isStopped()) {
            loadingView.setVisibility(View.GONE);
            updateVisibility();

            if ((downloadList != null) && (downloadList.size() > 0)) {
                // A new adapter is built on every bind, replacing any earlier one along with its
                // selection.
                mAdapter = new ApkSelectAdapter(mRecyclerView, this, downloadList, false);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.requestFocus();
            }

            String eventType = null;
            // The analytics event name depends on whether the running package matches a fixed
            // name.
            if (TextUtils.equals(getPackageName(), "tv.welrevio")) {
                eventType = "mlb_download";
            } else {
                eventType = "storm_download";
            }

            // More than five rows reports the recommendation as not shown and skips it. Five or
            // fewer shows the flow view and launches the recommendation fragment with the listed
            // package names (null when the list is empty) and a flag saying whether the list is
            // empty.
            if ((downloadList != null) && (downloadList.size() > 5)) {
                AnalyticsEvents.reportAppRecommend(eventType, false);
            } else {
                AnalyticsEvents.reportAppRecommend(eventType, true);

                mFlowController.show();

                ArrayList<String> packages = null;
                if ((downloadList != null) && (downloadList.size() > 0)) {
                    packages = new ArrayList<String>(downloadList.size());
                    for (AppInfo info : downloadList) {
                        packages.add(info.getPackageName());
                    }
                }

                AppRecommendFragment.launch(mRecommendFragment,
                        getString(R.string.app_download_recommend_text), eventType, packages,
                        mRecyclerView.getId(), downloadList == null || downloadList.size() == 0);
            }
        }
    }

    /**
     * Keeps the widgets in step with downloadList. When it is non-empty, the list, the manager
     * with the total count and the flow view show, and the counter appears only above five rows.
     * When it is empty, the manager and flow view hide, the empty tip shows and the recommendation
     * fragment resets its focus.
     */
    private void updateVisibility() {
        if ((downloadList != null) && (downloadList.size() > 0)) {
            mRecyclerView.setVisibility(View.VISIBLE);

            if (downloadList.size() > 5) {
                mPositionText.setVisibility(View.VISIBLE);

                if (mRecyclerView != null) {
                    // An unfocused list reads 0/total, for example 0/7; a list focused at index 3
                    // reads 4/7.
                    int selectedPosition = (mRecyclerView.hasFocus()) ? mRecyclerView.getSelectedPosition() + 1 : 0;
                    mPositionText.setText(selectedPosition + "/" + downloadList.size());
                    highlightPosition(selectedPosition);
                } else {
                    mPositionText.setText("0/" + downloadList.size());
                    highlightPosition(0);
                }
            } else {
                mPositionText.setVisibility(View.GONE);
                mPositionText.setText("");
            }

            mManager.setNumber(downloadList.size());
            mManager.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

            mFlowController.show();
        } else {
            mManager.setNumber(0);
            mManager.setVisibility(View.GONE);

            mFlowController.hide();

            showErrorTextOnly(R.string.app_download_empty_tip);
            mPositionText.setVisibility(View.GONE);
            mPositionText.setText("");

            SmartBaseFragment fragment = (SmartBaseFragment) mRecommendFragment.getCurrentFragment();
            if (fragment != null) {
                fragment.onFocusReset();
            }
        }
    }

    @Override
    protected void onPackageAdded(String pkgName) {
        // The recommendation fragment hears about every installed package, including the store's
        // own, before the early returns below.
        SmartBaseFragment fragment = (SmartBaseFragment) mRecommendFragment.getCurrentFragment();
        if (fragment != null) {
            fragment.onTitleChanged(pkgName);
        }

        if (TextUtils.equals(pkgName, getPackageName())) {
            return;
        }

        if (downloadList == null) {
            return;
        }

        // The tip was built as package plus version code in showActionDialog. The dialog closes only
        // when that exact version is the one now installed.
        if ((mDialog != null)
                && TextUtils.equals(mDialog.getTip(), pkgName + InstallHelper.getInstalledVersionCode(appContext, pkgName))) {
            mDialog.dismiss();
        }

        // Drop the entry whose package and version were just installed
        for (int i = 0; i < downloadList.size(); i++) {
            AppInfo info = downloadList.get(i);
            if (TextUtils.equals(pkgName, info.getPackageName())
                    && info.getVersionCode() == InstallHelper.getInstalledVersionCode(appContext, pkgName)) {
                // Only the first matching row is removed, and then the method returns.
                mAdapter.deselect(i);
                mRecyclerView.removeItem(i, downloadList);
                updateVisibility();
                return;
            }
        }
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        // Loading waits for the service connection because removals call downloadService.
        loadData();
    }

    @Override
    protected void updateItemView(int position) {
        // Refreshes one row's status and its progress (taken from the rating) after a download
        // event; positions past the end are ignored and a null item view is skipped.
        if ((downloadList == null) || (position >= downloadList.size())) {
            return;
        }

        AppInfo info = downloadList.get(position);
        final DownloadDetailItemView itemView = (DownloadDetailItemView) mRecyclerView.getItemView(position);
        if ((itemView != null) && (info != null)) {
            itemView.setDownloadStatus(info.getRank());
            itemView.setProgress(info.getRating());
        }
    }
}
