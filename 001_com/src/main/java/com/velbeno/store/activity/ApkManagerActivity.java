/*
 * Lists APK packages found on storage in a five-column grid and lets the user install or delete
 * them. loadApks runs an ApkScanner on the worker pool from a helper thread, then posts the result
 * to a main-thread handler, which refills apkList in place and calls bindData; refreshStatus then
 * sets the position counter, the manager button and the empty message. Mount and eject broadcasts
 * start a fresh scan, and a lock-guarded counter lets only the last of several overlapping scans
 * publish. Clicking the manager button enters a selection mode with every item checked; a second
 * click deletes the checked APKs, while Back leaves the mode without deleting.
 */
package com.velbeno.store.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.adapter.ApkDetailAdapter;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.dialog.CommonDialogFragment;
import com.velbeno.store.task.ApkScanner;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.ManagerView;
import com.velbeno.store.widget.MenuTitleView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkManagerActivity extends BaseActivity.SimpleActivity {
    //entity
    private List<ApkInfo> apkList;
    /**
     * Created once in bindData over apkList itself; apkList is only cleared and refilled in place,
     * never replaced, so the adapter and the grid keep reading the same list object.
     */
    private ApkDetailAdapter adapter;
    //view
    private MetroRecyclerView recyclerView;
    private TextView positionText;
    private FlowView flowView;
    private MenuTitleView menuTitleView;
    private ManagerView managerView;
    //other
    private MediaStateReceiver mediaReceiver;
    /**
     * True while the user is choosing several APKs; flipped by the manager button and cleared by
     * Back.
     */
    private boolean selectionMode = false;
    /**
     * Set after the first bindData; reloadFromPath refreshes the grid only once this is true and
     * an adapter exists.
     */
    private boolean dataLoaded = false;
    /**
     * Number of scans started by loadApks that have not finished yet; read and changed only while
     * holding lock.
     */
    private int pendingLoads = 0;
    private final Object lock = new Object();

    @Override
    protected String getPageName() {
        return "ApkManagerActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media receiver is registered before the layout is set and unregistered in onDestroy.
        registerActionReceiver();
        apkList = new ArrayList<>();
        setContentView(R.layout.activity_apk_manager);
        // The first scan uses a null path, the same value a mount event passes.
        loadApks(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        clearApkList();
    }

    private void registerActionReceiver() {
        this.mediaReceiver = new MediaStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Storage broadcasts carry a file: URI for the volume, so without this scheme none of the
        // media actions would match.
        intentFilter.addDataScheme("file");
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        registerReceiver(this.mediaReceiver, intentFilter);
    }

    private void reloadFromPath(String path) {
        // Empties the list before rescanning so the grid shows nothing stale. The grid loses focus
        // so keys cannot land on removed items. refreshStatus then sees an empty list and shows
        // the empty tip, which is why the error layout is hidden and the loading view shown right
        // after it.
        clearApkList();
        if (dataLoaded && adapter != null) {
            this.recyclerView.refresh();
            recyclerView.setFocusable(false);
        }
        refreshStatus();
        errorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadApks(path);
    }

    private void beginLoad() {
        synchronized (lock) {
            pendingLoads++;
        }
    }

    private void endLoad() {
        synchronized (lock) {
            pendingLoads--;
        }
    }

    private void clearApkList() {
        if (apkList != null) {
            // Locks on the list itself, the same monitor the handler holds while refilling, so a
            // clear and a refill never interleave.
            synchronized (apkList) {
                apkList.clear();
            }
        }
        // Asks for a collection once the entries are dropped; the call does not change the list.
        System.gc();
    }

    /**
     * Waiting for the pool to go idle before and after submitting the scanner means the results
     * are read only after the scan and any earlier pool work have finished. Example: two eject
     * events in quick succession raise pendingLoads to 2; the first thread to finish brings it to
     * 1 and returns without posting, and the second brings it to 0 and posts its list.
     */
    protected void loadApks(final String path) {
        beginLoad();
        new Thread() {
            @Override
            public void run() {
                TaskExecutor.getExecutor(ThreadPools.workerPool).waitForIdle();
                final ApkScanner apkScanner = new ApkScanner(path);
                TaskExecutor.getExecutor(ThreadPools.workerPool).execute(apkScanner);
                TaskExecutor.getExecutor(ThreadPools.workerPool).waitForIdle();
                // only the most recent load publishes its result
                synchronized (lock) {
                    endLoad();
                    if (pendingLoads > 0) {
                        return;
                    }
                    // A thread reaches this point only when the count is 0 or below, so this
                    // resets a negative count to 0.
                    pendingLoads = 0;
                }
                List<ApkInfo> infos = apkScanner.getApkInfos();
                // The list refill and bindData run on the main thread, where the handler was
                // created, because the adapter's list and views may only be touched there.
                handler.obtainMessage(1, infos).sendToTarget();
            }
        }.start();
    }

    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    List<ApkInfo> infos = (List<ApkInfo>) msg.obj;
                    synchronized (apkList) {
                        apkList.clear();
                        if (infos != null) {
                            apkList.addAll(infos);
                        }
                    }
                    bindData();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent evt) {
        int keyCode = evt.getKeyCode();
        int action = evt.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            // Menu toggles every item only in selection mode and then shows the checked count;
            // otherwise the key goes to the base class.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (selectionMode && recyclerView != null && adapter != null) {
                    this.adapter.toggleAll();
                    this.managerView.setNumber(adapter.getCheckedCount());
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK && selectionMode) {
                managerView.setForApkManager();
                adapter.clearSelection();
                menuTitleView.setVisibility(View.GONE);
                managerView.setNumber((apkList != null) ? apkList.size() : 0);
                selectionMode = false;
                return true;
            }
        }
        return super.dispatchKeyEvent(evt);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_apk_manager));
        menuTitleView = (MenuTitleView) findViewById(R.id.menu_title_view);
        menuTitleView.setText(R.string.check_all_tip, R.string.vod_menu);
        menuTitleView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        this.flowView = ((FlowView) findViewById(R.id.flow_view));
        this.managerView = ((ManagerView) findViewById(R.id.manager_view));
        this.managerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the focus highlight onto the manager button when it gains focus.
                    ApkManagerActivity.this.flowView.moveTo(v, 1f);
                }
            }
        });
        this.managerView.setVisibility(View.GONE);
        this.managerView.setForApkManager();
        this.managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click selects everything and shows the checked count; the next click
                // deletes the checked APKs, clears the selection and restores the normal button
                // and counter.
                selectionMode = (!selectionMode);
                if (selectionMode) {
                    managerView.setForApkManager2();
                    adapter.selectAll();
                    managerView.setNumber(adapter.getCheckedCount());
                    menuTitleView.setVisibility(View.VISIBLE);
                } else {
                    adapter.deleteChecked();
                    adapter.clearSelection();
                    menuTitleView.setVisibility(View.GONE);
                    managerView.setForApkManager();
                    refreshStatus();
                    AnalyticsEvents.reportApkDeleteAll();
                }
            }
        });
        this.recyclerView = ((MetroRecyclerView) findViewById(R.id.recycler_view));
        this.recyclerView.setScrollType(0);
        // Five columns per row.
        MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(this, 5, 1);
        manager.setScrollEnabled(true);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, View itemFocusView, int position) {
                // In selection mode a click toggles that item's check; otherwise it opens the
                // install/delete dialog for it.
                if (selectionMode) {
                    adapter.toggleCheck(position);
                    managerView.setNumber(adapter.getCheckedCount());
                } else {
                    showApkDialog(position);
                }
            }
        });
        this.recyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View itemView, View itemFocusView, int id, int position) {
                // Shows a 1-based position from id over the list size, then colors the number; the
                // position argument is not used here.
                positionText.setText(id + 1 + "/" + apkList.size());
                updatePositionText(id + 1);
            }
        });
        this.recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View itemFocusView, float offset, int leftMargin, int topMargin, boolean friendly) {
                flowView.moveTo(itemFocusView, offset, leftMargin, topMargin, friendly);
            }
        });
        // Stays unfocusable until bindData has items to show.
        this.recyclerView.setFocusable(false);
        positionText=(TextView) findViewById(R.id.tv_apppos);
        // Hidden until refreshStatus finds at least one APK.
        positionText.setVisibility(View.GONE);
    }

    /**
     * Colors as many leading characters of the current text as id has digits, so the text must
     * already begin with id. Example: text "12/30" with id 12 colors "12".
     */
    protected void updatePositionText(final int id){
        SpannableStringBuilder builder = new SpannableStringBuilder(positionText.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(getString(R.color.common_highlight)));
        builder.setSpan(span,0,String.valueOf(id).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        positionText.setText(builder);
    }

    @Override
    protected void bindData() {
        // A stopped activity skips binding, so the loading view and dataLoaded stay as they were.
        if (isStopped()) {
            return;
        }
        super.bindData();
        this.loadingView.setVisibility(View.GONE);
        if (this.apkList != null && this.apkList.size() > 0) {
            // The adapter is built on the first non-empty load; later loads only refresh the grid,
            // because the adapter holds the same list that the handler refilled.
            if (adapter == null) {
                adapter = new ApkDetailAdapter(recyclerView, ApkManagerActivity.this, this.apkList, 0, true);
                this.recyclerView.setAdapter(adapter);
            } else {
                this.recyclerView.refresh();
            }
            // The grid takes focus only when there are items; with an empty list it stays as
            // reloadFromPath left it.
            this.recyclerView.setFocusable(true);
            this.recyclerView.requestFocus();
        }
        refreshStatus();
        this.dataLoaded = true;
    }

    private void refreshStatus() {
        if (this.apkList != null && this.apkList.size() > 0) {
            positionText.setVisibility(View.VISIBLE);
            if (this.recyclerView != null) {
                int position = 0;
                // The counter shows 0 while the grid lacks focus, for example "0/7"; otherwise the
                // selected index plus one.
                if (recyclerView.hasFocus()) {
                    position = recyclerView.getSelectedPosition() + 1;
                }
                positionText.setText(position + "/" + this.apkList.size());
                updatePositionText(position);
            } else {
                positionText.setText("0/" + this.apkList.size());
                updatePositionText(0);
            }
            managerView.setVisibility(View.VISIBLE);
            managerView.setNumber(this.apkList.size());
            errorLayout.setVisibility(View.GONE);
            flowView.setVisibility(View.VISIBLE);
        } else {
            // With no APKs the tip replaces the grid, and the manager button, counter and focus
            // highlight are hidden.
            showErrorTextOnly(R.string.apk_empty_tip);
            managerView.setVisibility(View.GONE);
            managerView.setNumber(0);
            positionText.setVisibility(View.GONE);
            positionText.setText("");
            flowView.setVisibility(View.GONE);
        }
    }

    private void showApkDialog(final int position) {
        if (this.apkList == null || this.apkList.size() == 0) {
            return;
        }
        // The left button installs and the right one deletes. The message is the file name after
        // the last '/', so "/mnt/usb/a/b.apk" gives "b.apk"; a path with no '/' is shown whole,
        // because lastIndexOf returns -1 and the substring then starts at 0.
        CommonDialogFragment dialog = (CommonDialogFragment) Fragment.instantiate(this, CommonDialogFragment.class.getName());
        String apkPath = this.apkList.get(position).getPath();

        dialog.setTexts(this.apkList.get(position).getTitle(), apkPath.substring(apkPath.lastIndexOf("/") + 1),
                getString(R.string.manager_install), getString(R.string.app_manager_download_dlg_right));
        dialog.show(getSupportFragmentManager(), "apk_dialog");
        dialog.setListener(new CommonDialogFragment.ButtonListener() {
            @Override
            public void onRightClick() {
                AnalyticsEvents.reportApkDelete();
                deleteApk(position);
            }

            @Override
            public void onLeftClick() {
                // The entry is read from apkList at click time, by the position captured when the
                // dialog opened.
                final ApkInfo apkInfo = apkList.get(position);
                final String appName = apkInfo.getTitle();
                final String packageName = apkInfo.getPackageName();
                final int versionCode = apkInfo.getVersionCode();
                AnalyticsEvents.reportApkInstall(packageName);
                // Installs unless the package is already installed at the same or a higher
                // version. Example: installed version 5 and APK version 5 shows the toast; APK
                // version 6 installs.
                if (!(InstallHelper.isInstalled(appContext, packageName) && (InstallHelper.getInstalledVersion(appContext, packageName) >= versionCode))) {
                    InstallHelper.installApk(BaseApplication.getInstance(), apkInfo.getPath(), packageName);
                    return;
                } else {
                    CustomToast.showLong(appContext, ApkManagerActivity.this.getString(R.string.remote_install_tip, appName));
                    return;
                }
            }
        });
    }

    private void deleteApk(int index) {
        final ApkInfo apkInfo = this.apkList.get(index);
        final String apkPath = apkInfo.getPath();
        final File apkFile = new File(apkPath);
        // A missing or read-only file is reported with a toast, and the list and grid are left as
        // they are.
        if (apkFile == null || !apkFile.exists() || !apkFile.canWrite()) {
            CustomToast.showLong(appContext, getString(R.string.manager_delete_failed) + apkInfo.getTitle());
            return;
        }
        // The check state and the grid item (removeItem is given apkList) go first and the counter
        // is updated; the file itself is deleted afterwards on the worker pool.
        this.adapter.removeCheck(index);
        this.recyclerView.removeItem(index, this.apkList);
        refreshStatus();
        TaskExecutor.getExecutor(ThreadPools.workerPool).execute(new Runnable() {
            @Override
            public void run() {
                apkFile.delete();
            }
        });
    }

    @Override
    protected void applyBackground() {
        // The background view is assigned before the base method runs so that it works on this
        // layout's view.
        backgroundView = ((SimpleDraweeView) findViewById(R.id.background_drawee_view));
        super.applyBackground();
    }

    private class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checking is ignored. A mount rescans with a null path, an eject passes the ejected
            // volume's path to the scanner, and a removal does nothing.
            if (!Intent.ACTION_MEDIA_CHECKING.equals(action)) {
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    Uri uri = Uri.parse(intent.getDataString());
                    Log.d("ApkManagerActivity", "ACTION_MEDIA_MOUNTED :" + uri.getPath());
                    reloadFromPath(null);
                } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                    String path = Uri.parse(intent.getDataString()).getPath();
                    Log.d("ApkManagerActivity", "ACTION_MEDIA_EJECT :" + path);
                    reloadFromPath(path);
                } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                }
            }
        }
    }
}
