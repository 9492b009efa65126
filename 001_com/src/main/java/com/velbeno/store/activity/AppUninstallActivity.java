/*
 * Lists installed apps that the user can uninstall in a grid, with a focus frame and an "n/total"
 * position counter. loadApkList runs on a worker thread: it waits on the shared installed-apps
 * executor, fills the cached map if it is empty, filters it by this app's own package name, and
 * posts the result through the handler so bindData runs on the main thread. bindData and
 * refreshListState then build the adapter and switch the list, counter, manager view and empty
 * message on or off. Package added and removed callbacks keep apkInfos and the adapter in step
 * afterwards, each ending in refreshListState.
 */
package com.velbeno.store.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.R;
import com.velbeno.store.adapter.AppDetailAdapter;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.task.LoadInstalledAppsTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.StorageView;
import com.velbeno.store.widget.UninstallManagerView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppUninstallActivity extends BaseActivity.SimpleActivity {
    private FlowView flowView;

    private MetroRecyclerView recyclerView;

    private UninstallManagerView managerView;

    private StorageView storageView;

    private TextView positionText;

    private AppDetailAdapter<ApkInfo> adapter;

    /**
     * Rows shown by the adapter, shared by the handler, the click and focus listeners and both
     * package callbacks; recyclerView.removeItem also shrinks it in place.
     */
    private List<ApkInfo> apkInfos;

    /**
     * Package names with a launcher activity; stays null until loadLauncherPackages runs, and each
     * call replaces it with a fresh list.
     */
    private ArrayList<String> packageNames;

    @Override
    protected String getPageName() {
        return "AppUninstallActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_uninstall);
        loadApkList(savedInstanceState);
    }

    /**
     * A saved state that holds the key wins over the launching intent; the storage bar is hidden
     * only when the value is exactly "1" and shown otherwise, including when no value is found.
     */
    protected void loadApkList(final Bundle savedInstanceState) {
        String value = "", showStorage;
        if(savedInstanceState != null && savedInstanceState.containsKey("showStroage")) {
            value = savedInstanceState.getString("showStroage");
        } else if(getIntent() != null) {
            value = getIntent().getStringExtra("showStroage");
        }
        showStorage = value;
        if(TextUtils.equals(showStorage, "1")) {
            storageView.setVisibility(View.GONE);
        } else {
            storageView.setVisibility(View.VISIBLE);
        }
        String pkgName = getPackageName();
        // The wait and load below block, so they run off the main thread, and the result goes back
        // through the handler.
        new Thread() {
            @Override
            public void run() {
                List<ApkInfo> loaded = new ArrayList<ApkInfo>();
                // Waiting first lets any load already queued on this pool finish before the static
                // cache is read, so an in-flight load is not repeated.
                TaskExecutor.getExecutor(ThreadPools.INSTALLED_APPS).waitForIdle();
                Map<String, ApkInfo> appInfos = LoadInstalledAppsTask.getApkInfos();
                // Only when the cache is still null or empty is a new load submitted, followed by
                // a second wait so the map is complete before it is read again.
                if (appInfos == null || appInfos.size() == 0) {
                    TaskExecutor.getExecutor(ThreadPools.INSTALLED_APPS).submit(
                            new LoadInstalledAppsTask(appContext));
                    TaskExecutor.getExecutor(ThreadPools.INSTALLED_APPS).waitForIdle();
                    appInfos = LoadInstalledAppsTask.getApkInfos();
                }
                // The filter depends on this app's own package name; for any package other than
                // the two checked here, loaded stays empty and the page shows its empty message.
                if(TextUtils.equals("tv.welrevio", getPackageName())) {
                    // 过滤掉系统应应用和自己的包名
                    if (appInfos != null) {
                        // Entries whose isChecked() is true are dropped, and so is this app's own
                        // package.
                        for (Map.Entry<String, ApkInfo> entry : appInfos.entrySet()) {
                            ApkInfo appInfo = entry.getValue();
                            if (!appInfo.isChecked()
                                    && !pkgName.equals(appInfo.getPackageName())) {
                                loaded.add(appInfo);
                            }
                        }
                    }
                } else if(TextUtils.equals("baofeng.market", getPackageName())) {
                    // The launcher list is built once per activity here; onPackageAdded rebuilds
                    // it for each new package.
                    if(packageNames == null || packageNames.isEmpty()) {
                        loadLauncherPackages();
                    }
                    // 只保留有启动入口的非系统应用
                    for (Map.Entry<String, ApkInfo> entry : appInfos.entrySet()) {
                        ApkInfo appInfo = entry.getValue();
                        if(appInfo.isChecked()) {
                            continue;
                        }
                        if(packageNames.contains(appInfo.getPackageName())) {
                            loaded.add(appInfo);
                        }
                    }
                }

                // The list goes to the main-thread handler as msg.obj, and that handler assigns it
                // to apkInfos.
                handler.obtainMessage(MSG_INITIALIZED, loaded).sendToTarget();
            }
        }.start();
    }

    private final static int MSG_INITIALIZED = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case MSG_INITIALIZED:
                    apkInfos = (List<ApkInfo>) msg.obj;
                    bindData();
                    break;
            }
        }

    };

    @Override
    protected void initViews() {
        super.initViews();

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_app_uninstall));

        loadingView.setVisibility(View.VISIBLE);

        flowView = (FlowView) findViewById(R.id.flow_view);

        storageView = (StorageView) findViewById(R.id.storage_view);

        managerView = (UninstallManagerView) findViewById(R.id.manager_view);
        // When the manager view gains focus, the focus frame moves fully onto it.
        managerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    flowView.moveTo(v, 1.0f);
                }
            }
        });
        // Hidden until refreshListState finds at least one app.
        managerView.setVisibility(View.GONE);

        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setScrollType(0);
        MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(this, 5, 1);
        manager.setScrollEnabled(true);
        recyclerView.setLayoutManager(manager);

        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            // Only the uninstall request starts here; the row stays until onPackageRemoved finds
            // its package.
            @Override
            public void onItemClick(View parent, View view, int position) {
                AnalyticsEvents.reportUninstallPage();
                InstallHelper.uninstallApp(AppUninstallActivity.this, apkInfos.get(position).getPackageName());
            }
        });

        recyclerView.setOnItemFocusListener(new OnItemFocusListener() {

            @Override
            public void onItemFocus(View parent, View view, int position, int pre) {
                // Positions are zero-based, so focusing index 2 of 10 shows "3/10".
                positionText.setText((position + 1) + "/" + apkInfos.size());
                highlightPosition(position + 1);
            }
        });

        recyclerView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View parent, float percent, int width, int height, boolean hasFocus) {
                flowView.moveTo(parent, percent, width, height, hasFocus);
            }
        });

        positionText = (TextView)findViewById(R.id.tv_apppos);
        // Hidden until refreshListState finds a non-empty list.
        positionText.setVisibility(View.GONE);
    }

    /**
     * Colors only the leading number: for "12/40" with position 12 the span covers characters 0 to
     * 2, the "12", and "/40" stays plain. The text must already start with that number, so callers
     * set the text first.
     */
    protected void highlightPosition(int position) {
        SpannableStringBuilder span = new SpannableStringBuilder(positionText.getText().toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.common_highlight))), 0,
                String.valueOf(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionText.setText(span);
    }

    @Override
    protected void bindData() {
        // Returns before touching any views once the activity is stopped; the loaded list then
        // stays unbound.
        if (isStopped()) {
            return;
        }

        super.bindData();

        loadingView.setVisibility(View.GONE);

        // With an empty or null list no adapter is set, and refreshListState shows the empty
        // message instead.
        if (apkInfos != null && apkInfos.size() > 0) {
            adapter = new AppDetailAdapter<ApkInfo>(this, apkInfos, 0, false);
            recyclerView.setAdapter(adapter);
            recyclerView.requestFocus();
        }

        refreshListState();
    }

    /**
     * Shared by bindData and both package callbacks, so the counter, manager view, flow frame and
     * empty message always follow the current list size.
     */
    private void refreshListState() {
        if(apkInfos != null && apkInfos.size() > 0) {
            positionText.setVisibility(View.VISIBLE);
            // The counter shows 0 until the grid holds focus: with 7 apps and the grid unfocused
            // it reads "0/7", and with the third item focused it reads "3/7".
            int position = 0;
            if (recyclerView != null) {
                if(recyclerView.hasFocus()) {
                    position = recyclerView.getSelectedPosition() + 1;
                }
                positionText.setText(position + "/" + apkInfos.size());
                highlightPosition(position);
            } else {
                positionText.setText("0/" + apkInfos.size());
                highlightPosition(position);
            }
            managerView.setVisibility(View.VISIBLE);
            managerView.setNumber(apkInfos.size());
            errorLayout.setVisibility(View.GONE);
            flowView.setVisibility(View.VISIBLE);
        } else {
            showErrorTextOnly(R.string.app_uninstall_tip);
            managerView.setVisibility(View.GONE);
            flowView.setVisibility(View.GONE);
            managerView.setNumber(0);
            positionText.setVisibility(View.GONE);
            positionText.setText("");
        }
    }

    @Override
    protected void onPackageAdded(String pkgName) {
        super.onPackageAdded(pkgName);
        // This app's own package is never listed.
        if (TextUtils.equals(pkgName, getPackageName()))
            return;

        // A package the task cannot describe (null) is not added.
        ApkInfo appInfo = LoadInstalledAppsTask.getApkInfo(appContext, pkgName);
        if (appInfo == null) {
            return;
        }

        // For this host the new package is only listed if it has a launcher activity, so the
        // launcher list is rebuilt first to include it.
        if("baofeng.market".equals(getPackageName())) {
            loadLauncherPackages();
            if(!packageNames.contains(pkgName)) {
                return;
            }
        }

        // The first app to arrive when no adapter exists yet (an empty or unbound list) needs a
        // new adapter; otherwise the row is appended and only the last index is announced, e.g.
        // index 4 when a fifth app joins four.
        if (apkInfos == null || adapter == null) {
            if (apkInfos == null) {
                apkInfos = new ArrayList<ApkInfo>();
            }
            apkInfos.add(appInfo);

            adapter = new AppDetailAdapter<ApkInfo>(this, apkInfos, 0, false);
            recyclerView.setAdapter(adapter);
            recyclerView.requestFocus();
        } else {
            apkInfos.add(appInfo);
            adapter.notifyItemInserted(apkInfos.size() - 1);
        }
        refreshListState();
        if(apkInfos.size() > 0) {
            flowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPackageRemoved(String pkgName) {
        super.onPackageRemoved(pkgName);
        // Nothing to do for this app's own package or before the list has loaded.
        if(TextUtils.equals(pkgName, getPackageName()) || apkInfos == null)
            return;

        // Only the first row with a matching package is removed, then the loop stops.
        for (int i = 0; i < apkInfos.size(); i++) {
            if (TextUtils.equals(apkInfos.get(i).getPackageName(), pkgName)) {
                recyclerView.removeItem(i, apkInfos);
                refreshListState();
                break;
            }
        }
        // Runs whether or not a row was found, hiding the focus frame once the list is empty.
        if(apkInfos.size() == 0) {
            flowView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    /**
     * 加载所有有启动入口的应用包名
     */
    private void loadLauncherPackages() {
        // Each call starts from an empty list, so it reflects the launcher activities present now.
        packageNames = new ArrayList<String>();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = getPackageManager();
        // One ResolveInfo is returned per launcher activity, so a package with several of them is
        // added several times.
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        for(ResolveInfo info : apps) {
            packageNames.add(info.activityInfo.packageName);
        }
        // List.remove(Object) drops only the first match, so the loop repeats until every copy of
        // this app's own package is gone.
        while(packageNames.contains(getPackageName())) {
            packageNames.remove(getPackageName());
        }
    }

}
