/*
 * Shows apps that have updates, lets the user update one or all of them, and shows recommendations
 * when there are five or fewer updates. Loading starts only after the download service connects:
 * loadData waits on the update executor, may run an AppUpdateTask, reads every app from
 * AppUpdateDbHelper, refreshes each one's state from its file and posts the list through the
 * handler. bindData then fills the grid, updateEmptyState switches the grid, counter, manager
 * button and empty message, and the recommendation fragment is launched anchored to the grid or
 * the tab row. Package added and removed events drop the matching row, and the two tabs write the
 * auto-update setting.
 */
package com.velbeno.store.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.R;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.adapter.AppDownloadAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.database.AppUpdateDbHelper;
import com.velbeno.store.fragment.AppRecommendFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.task.AppUpdateTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.AppTabView;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.store.widget.ManagerView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateActivity extends SimpleDownloadActivity implements FlowController.FlowControllerProvider {
    private AppTabView tabView;
    
    private MetroRecyclerView recyclerView;

    private ManagerView managerView;

    private FlowView flowView;

    private TextView positionText;

    /**
     * The same controller is handed out by getFlowController and drives scrolling for the tab row,
     * manager button and grid.
     */
    private FlowController focusHelper = new FlowController();

    private AppDownloadAdapter adapter;

    /**
     * Hosts the recommendation fragment in R.id.layout_recommend; the empty-state and package
     * callbacks reach its current fragment through it.
     */
    private SmartFragmentAdapter fragmentHolder;

    @Override
    protected String getPageName() {
        return "AppUpdateActivity";
    }

    @Override
    public FlowController getFlowController() {
        return focusHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
    }

    @Override
    protected void loadData() {
        // The executor waits and the database read block, so they run on a worker thread and hand
        // the list to the main-thread handler.
        new Thread() {
            @Override
            public void run() {
                // Lets any update check already queued on this pool finish before deciding whether
                // to run another.
                TaskExecutor.getExecutor(ThreadPools.APP_UPDATE).waitForIdle();
                // A fresh AppUpdateTask is run and waited on unless the intent carries action_flag
                // set to true; in that case only the stored rows are read.
                if (getIntent() == null || !getIntent().getBooleanExtra("action_flag", false)) {
                    TaskExecutor.getExecutor(ThreadPools.APP_UPDATE).submit(
                            new AppUpdateTask());
                    TaskExecutor.getExecutor(ThreadPools.APP_UPDATE).waitForIdle();
                }
                List<AppInfo> apps = AppUpdateDbHelper.getInstance().getAllApps();
                if (apps != null) {
                    // Each row's state is refreshed from its download file before it is shown, so
                    // updateAll and the item views see current ranks.
                    for (AppInfo info : apps) {
                        DownloadService.updateStateFromFile(info);
                    }
                }
                handler.obtainMessage(MSG_INITIALIZED, apps).sendToTarget();
            }
        }.start();
    }

    private final static int MSG_INITIALIZED = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INITIALIZED:
                    // Replaces the inherited downloadList that updateAll, updateItemView and the
                    // package callbacks all work on.
                    downloadList = (List<AppInfo>) msg.obj;
                    bindData();
                    break;
            }
        }

    };

    @Override
    protected void initViews() {
        super.initViews();

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_app_update));

        fragmentHolder = new SmartFragmentAdapter(this, R.id.layout_recommend);

        flowView = (FlowView) findViewById(R.id.flow_view);
        focusHelper.setFlowView(flowView);

        loadingView.setVisibility(View.VISIBLE);

        tabView = (AppTabView) findViewById(R.id.app_tab_view);
        // Tab 0 is selected when automatic update download is on and tab 1 otherwise; choosing a
        // tab writes index == 0 back as that setting.
        tabView.setSelectType(1);
        tabView.setText(getString(R.string.app_update_auto_tip),
                getString(R.string.app_update_self_tip));
        if(TextUtils.equals("baofeng.market", getPackageName())) {
            // 去掉自动/手动更新
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
            if(SettingActivity.isAutoDownloadUpdate(appContext)) {
                tabView.setSelectedItem(0);
            } else {
                tabView.setSelectedItem(1);
            }
        }

        tabView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View view, float percent, int offsetX, int offsetY, boolean smooth) {
                focusHelper.scrollToView(view, percent, offsetX, offsetY, smooth);
            }
        });

        tabView.setOnTabSelectedListener(new AppTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                SettingActivity.setAutoDownloadUpdate(appContext, index == 0);
            }
        });

        managerView = (ManagerView) findViewById(R.id.manager_view);
        managerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the manager button gains focus, the view scrolls to show it fully.
                    focusHelper.scrollToView(v, 1.0f, 0, 0, true);
                }
            }
        });

        managerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAll();
            }
        });
        managerView.setVisibility(View.GONE);
        managerView.setForUpdate();

        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        // Hidden until updateEmptyState finds at least one app.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setScrollType(0);
        MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(this, 5, 1);
        manager.setScrollEnabled(true);
        recyclerView.setLayoutManager(manager);

        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                handleItemAction(position);
            }
        });

        recyclerView.setOnItemFocusListener(new OnItemFocusListener() {

            @Override
            public void onItemFocus(View parent, View view, int position, int pre) {
                // Zero-based position plus one: focusing index 0 of 6 shows "1/6".
                positionText.setText((position + 1) + "/" + downloadList.size());
                highlightPosition(position + 1);
            }
        });

        recyclerView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View parent, float percent, int width, int height, boolean hasFocus) {
                focusHelper.scrollToView(parent, percent, width, height, hasFocus);
            }
        });

        positionText = (TextView)findViewById(R.id.tv_apppos);
        positionText.setVisibility(View.GONE);
    }

    /**
     * Walks every row once: ranks 0, 3, 4 or 5 start a download through the connected service and
     * set rank 7; rank 2 installs the already-downloaded file and sets rank 6, but only when
     * DownloadFiles returns a file. Rows with any other rank are left as they are.
     */
    private void updateAll() {
        AnalyticsEvents.reportUpdateAll();
        for (AppInfo appInfo : downloadList) {
            if(appInfo.getRank() == 3
                    || appInfo.getRank() == 4
                    || appInfo.getRank() == 5
                    || appInfo.getRank() == 0) {
                downloadService.download(appInfo);
                appInfo.setRank(7);
            } else if(appInfo.getRank() == 2) {
                File apkFile = DownloadFiles.getDownloadFile(BaseApplication.getInstance(), DownloadFiles.getFileName(appInfo.getApkUrl()));
                if(apkFile != null) {
                    InstallHelper.installApk(appContext, apkFile.getAbsolutePath(), appInfo.getPackageName());
                    appInfo.setRank(6);
                }
            }
        }
    }

    /**
     * Colors just the leading number of the counter text: "3/8" with position 3 highlights the
     * single character "3".
     */
    protected void highlightPosition(int position) {
        SpannableStringBuilder span = new SpannableStringBuilder(positionText.getText().toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.common_highlight))), 0,
                String.valueOf(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionText.setText(span);
    }

    @Override
    protected void bindData() {
        // The superclass runs before the stop check, so only the work below is skipped once the
        // activity is stopped.
        super.bindData();

        if (isStopped()) {
            return;
        }

        loadingView.setVisibility(View.GONE);

        updateEmptyState();

        // A non-empty list takes focus in the grid; an empty one sends focus to the tab row.
        if (downloadList != null && downloadList.size() > 0) {
            adapter = new AppDownloadAdapter(this, downloadList, false);
            recyclerView.setAdapter(adapter);
            flowView.setSmooth(false);
            recyclerView.requestFocus();
        } else {
            tabView.requestFocus();
        }

        // The recommendation type is chosen by this app's own package name and is used for both
        // the analytics report and the fragment.
        String recommendType;
        if(TextUtils.equals(getPackageName(), "tv.welrevio")) {
            recommendType = "mlb_update";
        } else {
            recommendType = "storm_update";
        }
        // Both a null and an empty list count as five or fewer, so the recommendation fragment is
        // launched then too.
        if(downloadList == null || downloadList.size() <= 5) {
            // 小于等于5条时候显示推荐
            AnalyticsEvents.reportAppRecommend(recommendType, true);
            AppInfo appInfo = null;
            ArrayList<String> pkgList = null;
            // The package names of the listed updates go to the fragment; the list stays null when
            // there are no updates.
            if(downloadList != null && downloadList.size() > 0) {
                pkgList =  new ArrayList<String>(downloadList.size());
                for(int i = 0; i < downloadList.size(); i++) {
                    appInfo = downloadList.get(i);
                    pkgList.add(appInfo.getPackageName());
                }
            }
            // The fragment is anchored under the grid when it has rows and under the tab row
            // otherwise; the last argument is true only for an empty list.
            int anchorId;
            if(downloadList != null && downloadList.size() > 0) {
                anchorId = recyclerView.getId();
            } else {
                anchorId = tabView.getId();
            }
            AppRecommendFragment.launch(fragmentHolder, getString(R.string.app_update_recommend_text), recommendType, pkgList, anchorId,
                    downloadList == null || downloadList.size() == 0);
        } else {
            AnalyticsEvents.reportAppRecommend(recommendType, false);
        }
    }

    /**
     * Called from bindData and after each removal, so the grid, counter, manager button and empty
     * message follow the current size of downloadList.
     */
    private void updateEmptyState() {
        if (downloadList != null && downloadList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // The counter only appears with more than five rows: 8 rows with the fourth focused
            // reads "4/8", and "0/8" while the grid lacks focus.
            if(downloadList.size() > 5) {
                positionText.setVisibility(View.VISIBLE);
                int position = 0;
                if (recyclerView != null) {
                    if(recyclerView.hasFocus()) {
                        position = recyclerView.getSelectedPosition() + 1;
                    }
                    positionText.setText(position + "/" + downloadList.size());
                    highlightPosition(position);
                } else {
                    positionText.setText("0/" + downloadList.size());
                    highlightPosition(position);
                }
            } else {
                positionText.setVisibility(View.GONE);
                positionText.setText("");
            }
            managerView.setVisibility(View.VISIBLE);
            managerView.setNumber(downloadList.size());
            errorLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showErrorTextOnly(R.string.app_update_empty_tip);
            managerView.setVisibility(View.GONE);
            managerView.setNumber(0);
            positionText.setVisibility(View.GONE);
            positionText.setText("");

            // With no updates left, the current recommendation fragment (if any) is told to reset
            // its focus.
            SmartBaseFragment fragment = (SmartBaseFragment)fragmentHolder.getCurrentFragment();
            if(fragment != null) {
                fragment.onFocusReset();
            }
        }
    }

    @Override
    protected void onPackageAdded(String pkgName) {
        // The recommendation fragment is notified before the early returns, so it hears about
        // every package, this app's own included.
        SmartBaseFragment fragment = (SmartBaseFragment)fragmentHolder.getCurrentFragment();
        if(fragment != null) {
            fragment.onTitleChanged(pkgName);
        }

        if (TextUtils.equals(pkgName, getPackageName()))
            return;

        if (downloadList == null)
            return;

        // When a listed app's package is added, its row is removed; only the first match is
        // handled.
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(pkgName, downloadList.get(i).getPackageName())) {
                recyclerView.removeItem(i, downloadList);
                // Called after each removal and before updateEmptyState.
                rebuildPositionMap();
                updateEmptyState();
                break;
            }
        }
    }

    @Override
    protected void onPackageRemoved(String pkgName) {
        // Forwarded to the fragment for every package before any filtering.
        SmartBaseFragment fragment = (SmartBaseFragment)fragmentHolder.getCurrentFragment();
        if(fragment != null) {
            fragment.onSubtitleChanged(pkgName);
        }
        if (TextUtils.equals(pkgName, getPackageName()))
            return;

        if (downloadList == null)
            return;

        // Removing an app also drops its row, matching the add handler above.
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(pkgName, downloadList.get(i).getPackageName())) {
                recyclerView.removeItem(i, downloadList);
                rebuildPositionMap();
                updateEmptyState();
                break;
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
        // Data loading waits for the service, so downloadService is already set when updateAll
        // later calls it.
        loadData();
    }

    @Override
    protected void updateItemView(int position) {
        // Positions past the end of the list, or before it has loaded, are ignored.
        if(downloadList == null || position >= downloadList.size())
            return;

        AppInfo downloadInfo = downloadList.get(position);
        DownloadDetailItemView view = (DownloadDetailItemView) recyclerView.getItemView(position);
        // A null item view is skipped; otherwise the row shows the app's rank as its status and
        // its rating as its progress.
        if(view != null && downloadInfo != null) {
            view.setDownloadStatus(downloadInfo.getRank());
            view.setProgress(downloadInfo.getRating());
        }
    }
}
