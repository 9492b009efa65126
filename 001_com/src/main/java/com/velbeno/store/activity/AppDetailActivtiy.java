/*
 * Shows one app's details in a full-screen, key-driven store page, and lets the user download,
 * install, upgrade or open that app. The launch intent gives the app id, block id, source code and
 * tracer list. Once the download service connects, the details load on a worker thread, and
 * showDetails fills the header, the download button and the tabbed pager. A new intent while the
 * screen is open pushes a snapshot of the shown details onto a back stack, and Back pops it and
 * redraws before the screen is left. The button's label and click action follow the status in
 * downloadInfo and the installed version, and download and package events update it and are passed
 * on to the pager's fragments.
 */
package com.velbeno.store.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.BaseResult;
import com.velbeno.clientcommon.MessageHandler;
import com.velbeno.clientcommon.PackageUtils;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.adapter.AppDetailPagerAdapter;
import com.velbeno.store.adapter.AppDetailTitleAdapter;
import com.velbeno.store.bean.AppDetailSnapshot;
import com.velbeno.store.bean.AppDetailsInfo;
import com.velbeno.store.bean.DownloadInfo;
import com.velbeno.store.data.AppDetailsStore;
import com.velbeno.store.data.LikeDataSource;
import com.velbeno.store.dialog.AppDescDialogFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.listener.FocusAnimatable;
import com.velbeno.store.listener.FocusAnimator;
import com.velbeno.store.listener.OnItemFocusListener;
import com.velbeno.store.listener.OnLikeClickListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.request.AppDetailLoader;
import com.velbeno.store.request.LikeRequest;
import com.velbeno.store.service.DownloadService.DownloadListener;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.tracer.AppDetailTracer;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.tracer.TracerJsonBuilder;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.utils.TracerUtils;
import com.velbeno.store.widget.AppMessageView;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.store.widget.ImageLoadSubscriber;
import com.velbeno.store.widget.MetroLayoutManager;
import com.velbeno.store.widget.MetroRecyclerView;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.store.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import tv.welrevio.R;

/**
 * Fields such as loadingView, emptyView, downloadBinder, taskDispatcher and context are used here
 * but not declared here, so they come from BaseDownloadActivity or its supertypes. The activity
 * also receives delayed messages as the MessageHandler callback and hands its focus animator to
 * views through FocusAnimatable.
 */
public class AppDetailActivtiy extends BaseDownloadActivity implements OnPageChangeListener, OnFocusChangeListener,
        MessageHandler.Callback, FocusAnimatable {
    private static final String TAG = "AppDetailActivtiy";

    /**
     * The details on screen, or null until the first load finishes. They are replaced by each load
     * and by each Back pop. Callbacks that read them first check isContentReady.
     */
    public AppDetailsInfo appDetails;
    /**
     * The id most recently requested. The worker thread compares it against the id it loaded, so
     * it can drop a stale result.
     */
    String appId;
    String blockId;
    /**
     * Source code passed to the loader. It defaults to 0 when the intent has no such extra.
     */
    int from;

    /**
     * Download record for the shown app. It is taken from appDetails in showDetails, may be
     * swapped for the service's own record, and the click handler changes its status in place.
     */
    DownloadInfo downloadInfo;

    FlowView flowView;
    StyledTextView downloadStatusView;
    ProgressBar downloadProgress;

    // title recycler
    private MetroRecyclerView titleRecycler;
    private AppDetailPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private View detailLine;
    private AppMessageView messageView;
    private SimpleDraweeView appIconView;
    RelativeLayout statusLayout;

    /**
     * Holds one snapshot per onNewIntent. dispatchKeyEvent pops it on Back, and the screen falls
     * back to normal Back handling once it is empty.
     */
    private Stack<AppDetailSnapshot> backStack;
    private AppDetailSnapshot currentSnapshot;

    /**
     * Starts at 2 and becomes 1 once a new intent arrives.
     */
    private int launchMode = 2;
    /**
     * Index of the selected pager page, kept by onPageSelected. The D-pad left and right handlers
     * use it to find the fragment whose list has focus.
     */
    private int currentPage = 0;
    /**
     * True until the first onNewIntent. Load errors show the error tip only while it is true, so a
     * failed reload keeps the previous app on screen.
     */
    boolean isInitialLaunch = true;
    /**
     * Set at the end of showDetails and cleared in onDestroy. Key, package and download callbacks
     * do nothing app-specific while it is false, because appDetails may still be null.
     */
    boolean isContentReady;

    /**
     * Refilled from getTracerList in onCreate. It is attached to download reports, and its last
     * entry may be dropped on Back.
     */
    public ArrayList<BaseTracer> tracers = new ArrayList<BaseTracer>();

    private InstallPrepareReceiver installReceiver;

    MessageHandler uiHandler;

    /**
     * A static field, so it is initialised once when the class loads and every instance shares the
     * same id. onDataLoaded and onLoadCancelled match against it.
     */
    private static final int appLoadTaskId = DownloadManager.nextRequestId();

    /**
     * Time of the last description dialog, used to ignore repeated requests within one second.
     */
    long lastDialogTime = 0;

    /**
     * Convenience overload that launches with a source code of 0.
     */
    public static void launch(Context context, String appID, String blockId, ArrayList<BaseTracer> tracers) {
        launch(context, appID, blockId, 0, tracers);
    }

    /**
     * The extra keys written here must match the ones read in onCreate and onNewIntent. The tracer
     * list is added only when it is non-null.
     */
    public static void launch(Context context, String appID, String blockId, int from, ArrayList<BaseTracer> tracers) {
        Intent intent = new Intent(context, AppDetailActivtiy.class);
        intent.putExtra("appID", appID);
        intent.putExtra("blockId", blockId);
        intent.putExtra("from", from);
        if (tracers != null) {
            intent.putParcelableArrayListExtra("extra_tracer_list", tracers);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are requested before super.onCreate and
        // setContentView, since Android rejects feature requests after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        appId = intent.getStringExtra("appID");
        blockId = intent.getStringExtra("blockId");
        from = intent.getIntExtra("from", 0);
        // The intent extras are read before super.onCreate, so any initViews or background setup
        // the superclass runs can already see appId.
        super.onCreate(savedInstanceState);

        // Saved state overrides the intent. Note the lower-case "appid" key here, matching
        // onSaveInstanceState but not the intent's "appID".
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appid");
            blockId = savedInstanceState.getString("blockId");
            from = savedInstanceState.getInt("from");
        }

        setContentView(R.layout.activity_appdetail_layout);

        // Cleared first so the list never doubles if onCreate runs again on a recreated instance.
        tracers.clear();
        tracers.addAll(getTracerList());

        backStack = new Stack<AppDetailSnapshot>();
        currentSnapshot = new AppDetailSnapshot();

        // Registered here and unregistered in onDestroy. The two calls must stay paired or the
        // receiver leaks or the unregister throws.
        installReceiver = new InstallPrepareReceiver(this);
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("com.velbeno.store.intent.APP_INSTALL_PREPARE");
        registerReceiver(installReceiver, installFilter);

        // Used by onDownloadComplete to post the delayed install-label message that handleMessage
        // receives.
        uiHandler = new MessageHandler(this);
    }

    @Override
    protected void onDestroy() {
        // The icon is cleared only after details were shown. Dropping the stack and snapshot
        // releases the app details they hold.
        if (appDetails != null) {
            appIconView.setImageURI(UriUtil.parseUriOrNull((String) null));
            backStack = null;
            currentSnapshot = null;
            appDetails = null;
        }

        isContentReady = false;

        unregisterReceiver(installReceiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        isInitialLaunch = false;
        launchMode = 1;
        currentSnapshot.setAppDetails(appDetails);
        AppDetailSnapshot snapshot = new AppDetailSnapshot();
        snapshot.setAppDetails(appDetails);
        backStack.push(snapshot);
        appIconView.setImageURI(UriUtil.parseUriOrNull((String) null));

        appId = intent.getStringExtra("appID");
        blockId = intent.getStringExtra("blockId");
        from = intent.getIntExtra("from", 0);

        loadAppDetails();
    }

    /**
     * The requested id is captured as a final copy so the UI callback can tell whether a newer
     * request has replaced it.
     */
    private void loadAppDetails() {
        final String requestedId = appId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context applicationContext = getApplicationContext();
                AppDetailsStore store = new AppDetailsStore(applicationContext);
                AppDetailLoader loader = new AppDetailLoader(applicationContext, store);
                loader.setParams(requestedId, from);
                // The store is read straight after execute returns on this same worker thread, so
                // the loader's result must be in the store by then.
                loader.execute();

                final AppDetailsInfo loadedDetails = store.getAppDetails();
                if (loadedDetails != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // a newer intent's load owns the screen now
                            if (!TextUtils.equals(requestedId, appId)) {
                                return;
                            }
                            appDetails = loadedDetails;
                            showDetails();
                        }
                    });
                } else {
                    // After onNewIntent, isInitialLaunch is false, so a failed reload shows
                    // nothing and the previous details stay visible.
                    if (isInitialLaunch) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorTip();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Called after each successful load and each Back pop. It resets tabs, selection and progress,
     * chooses a download record, fills the views, then focuses the download button. It assumes
     * appDetails is non-null.
     */
    protected final void showDetails() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        messageView.setVisibility(View.VISIBLE);
        appIconView.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        detailLine.setVisibility(View.VISIBLE);
        titleRecycler.setVisibility(View.VISIBLE);
        // Focus is cleared so only the selection, not the focus highlight, moves back to the first
        // title.
        titleRecycler.clearFocus();
        // 设置viewpager的第一个title选中(非焦点状态)
        titleRecycler.setSelectedItem(0);
        // viewpager 切换到第一个页面
        viewPager.setCurrentItem(0, false);

        downloadProgress.setProgress(0);

        AppDetailsInfo details = appDetails;
        getApplicationContext();
        downloadInfo = details.getDownloadInfo();
        // 优先使用下载服务中已有的下载信息,否则检查本地下载状态
        if (downloadBinder != null) {
            downloadInfo = downloadBinder.queryDownloadInfo(downloadInfo);
            if (!downloadBinder.containsTask(downloadInfo)) {
                DownloadService.checkLocalState(downloadInfo);
            }
        } else {
            DownloadService.checkLocalState(downloadInfo);
        }

        // 加载应用图标
        String imageUrl = appDetails.getIconUrl();
        appIconView.setImageURI(UriUtil.parseUriOrNull(UrlConfig.buildMainUrl(imageUrl)));

        messageView.setData(appDetails);

        refreshDownloadState();

        // The adapter is built once, and later loads only swap its data, so the pager keeps its
        // fragments across Back and onNewIntent.
        if (pagerAdapter == null) {
            pagerAdapter = new AppDetailPagerAdapter(appDetails, this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

        } else {
            pagerAdapter.setAppDetails(appDetails);
        }

        CommonUtils.requestFocusWhenReady(downloadStatusView);
        // Set last, so a callback arriving during the method still sees false and skips work on
        // half-filled views.
        isContentReady = true;
    }

    /**
     * The installed-version check comes first. Example: installed code 12 against a remote "12"
     * gives the open label, status 10 and a full bar, then returns. Installed 11 against "12"
     * falls through with isInstalled set, so statuses 0 and 2 show the update label instead of
     * install.
     */
    private void refreshDownloadState() {
        // 设置下载按钮文字信息
        boolean isInstalled = false;
        if (PackageUtils.isInstalled(getApplicationContext(), appDetails.getPkName())) {
            isInstalled = true;
            // 判断版本
            if (PackageUtils.getVersionCode(AppDetailActivtiy.this, appDetails.getPkName()) >= Integer
                    .valueOf(appDetails.getVersionCode())) {
                downloadStatusView.setText(getResources().getString(R.string.open));
                downloadInfo.setDownloadStatus(10);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(100);
                return;
            }
        }

        // Status codes are compared as raw integers, and any code not listed leaves the label and
        // bar as they were. getProgress is scaled by 100 and truncated, so 0.375 shows as 37.
        int state = downloadInfo.getDownloadStatus();
        if (state == 1) {
            downloadStatusView.setText(getResources().getString(R.string.pause_download));
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress((int) (downloadInfo.getProgress() * 100));
        } else if (state == 9) {
            downloadStatusView.setText(getResources().getString(R.string.cancel_download));
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress((int) (downloadInfo.getProgress() * 100));
        } else if (state == 0) {
            // 如果已经安装了这个应用
            if (isInstalled) {
                downloadStatusView.setText(getString(R.string.update_app));
            } else {
                downloadStatusView.setText(getString(R.string.install));
            }
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        } else if (state == 4
                || state == 3
                || state == 5) {
            downloadStatusView.setText(getString(R.string.continue_download));
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress((int) (downloadInfo.getProgress() * 100));
        } else if (state == 2) {
            if (isInstalled) {
                downloadStatusView.setText(getString(R.string.update_app));
            } else {
                downloadStatusView.setText(getString(R.string.install));
            }
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress(100);
        }
    }

    @Override
    protected final void initViews() {
        // The superclass setup runs first, then every content view starts hidden behind the
        // loading view until showDetails reveals them.
        super.initViews();

        loadingView.setVisibility(View.VISIBLE);
        appIconView = (SimpleDraweeView) findViewById(R.id.id_app_icon);
        appIconView.setVisibility(View.GONE);

        // ImageLoadSubscriber is given the activity and used as the icon's placeholder drawable.
        appIconView.getHierarchy().setPlaceholderImage(new ImageLoadSubscriber(this));

        downloadProgress = (ProgressBar) findViewById(R.id.id_app_download_status);
        statusLayout = (RelativeLayout) findViewById(R.id.id_rl_status);
        statusLayout.setVisibility(View.GONE);

        downloadStatusView = (StyledTextView) findViewById(R.id.id_tv_download_status);
        // The button starts unfocusable. showDetails later asks for focus on it through
        // CommonUtils.requestFocusWhenReady.
        downloadStatusView.setFocusable(false);

        flowView = (FlowView) findViewById(R.id.flow_view);
        // The two bitmaps are the ones onFocusChange switches between, depending on which view
        // holds focus.
        flowView.setBitmapResIds(new int[]{R.drawable.v2_square_flow_bg,
                R.drawable.v2_flow_bg
        });

        detailLine = findViewById(R.id.detail_line);
        titleRecycler = (MetroRecyclerView) findViewById(R.id.detail_title_recycler);
        MetroLayoutManager layoutManager = new MetroLayoutManager(this, 1, 0);
        titleRecycler.setLayoutManager(layoutManager);
        // 总是让recyclerview保持选中item
        titleRecycler.setAlwaysSelected();
        // 默认选中第一个
        titleRecycler.setSelectedItem(0);

        String[] titles = getResources().getStringArray(R.array.app_detail_title);
        AppDetailTitleAdapter titleAdapter = new AppDetailTitleAdapter(this, titles);
        titleRecycler.setAdapter(titleAdapter);

        // The title row forwards its own fromSide flag, while the message view below always passes
        // true.
        titleRecycler.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void applyFocusEffect(View view, float scale, int offsetX, int offsetY, boolean fromSide) {
                focusAnimator.applyFocusEffect(view, scale, offsetX, offsetY, fromSide);
            }
        });

        // Focusing a title switches the pager without animation. onPageSelected syncs the other
        // way, from page to title.
        titleRecycler.setOnItemFocusListener(new OnItemFocusListener() {

            @Override
            public void scrollToPage(int pagePosition) {
                // 非平滑滚动切换页面
                viewPager.setCurrentItem(pagePosition, false);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // ViewPager keeps up to three pages on each side of the current one alive. The pager
        // itself takes no focus, so focus goes to its children.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setFocusable(false);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnFocusChangeListener(this);

        // 下载按钮点击时触发
        downloadStatusView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PackageUtils.isInstalled(AppDetailActivtiy.this,
                        appDetails.getPkName())) {
                    // 判断版本
                    if (PackageUtils.getVersionCode(
                            AppDetailActivtiy.this,
                            appDetails.getPkName()) >= Integer.valueOf(appDetails
                            .getVersionCode())) {
                        // --- umeng统计 ---
                        Map<String, String> tracerMap = new ArrayMap<String, String>();
                        tracerMap.put("event", "open_detail_click");
                        MobclickAgent.onEvent(context, "app_detail", tracerMap);
                        // --- umeng统计 ---

                        CommonUtils.launchApp(appDetails.getPkName());
                    } else {
                        String apkUrl = appDetails.getApkUrl();

                        if (ParamUtils.isEmpty(apkUrl)) {
                            ToastHelper.show(AppDetailActivtiy.this,
                                    R.string.no_apkurl_toast);
                            return;
                        }

                        int status = downloadInfo.getDownloadStatus();
                        // Statuses 0, 3, 4 and 5 start a download, 1 and 9 stop one, and 2
                        // installs the file. Any other code, including 7, is ignored by this
                        // click.
                        if (status == 0
                                || status == 3
                                || status == 4
                                || status == 5) {
                            ArrayList<BaseTracer> downloadTracers = tracers;
                            int dlType = 1;

                            SimpleTracer tracer = new SimpleTracer(AppDetailActivtiy.class.getSimpleName());
                            tracer.setAppTraceInfo(new AppTraceInfo(appDetails));
                            if (dlType == 0) {
                                tracer.setAction("download_general");
                            } else if (dlType == 1) {
                                tracer.setAction("download_upgrade");
                            }
                            TracerUtils.prepareTracer(tracer, downloadTracers);
                            // The report JSON, type and block id are set on the record before
                            // startDownload, so the service receives them with the task.
                            downloadInfo.setSkyReportJson(TracerJsonBuilder.toJsonWithAppInfo(tracer,
                                    downloadTracers));
                            downloadInfo.setDownloadType(dlType);
                            downloadInfo.setBlockId(blockId);
                            downloadBinder.startDownload(downloadInfo);

                            // The status is set to 7 locally right after start or stop, so further
                            // clicks match no branch until something else updates the status.
                            downloadInfo.setDownloadStatus(7);
                            downloadStatusView.setText(getResources().getString(R.string.pause_download));
                            downloadProgress.setVisibility(View.VISIBLE);
                        } else if (status == 1) {
                            downloadBinder.stopDownload(downloadInfo);

                            downloadInfo.setDownloadStatus(7);
                            downloadStatusView.setText(getResources().getString(R.string.continue_download));
                        } else if (status == 2) {
                            // The downloaded file is found by the file name derived from the APK
                            // URL. The installing label and status 6 appear only when a silent
                            // install is possible, and install is called either way.
                            File apkFile = DownloadFiles.getDownloadedFile(AppDetailActivtiy.this,
                                    DownloadFiles.getFileName(apkUrl));
                            if (apkFile != null) {
                                if (PackageUtils.canSilentInstall(apkFile.getAbsolutePath())) {
                                    downloadInfo
                                            .setDownloadStatus(6);
                                    downloadStatusView.setText(R.string.installing);
                                }
                                PackageUtils.install(AppDetailActivtiy.this,
                                        apkFile.getAbsolutePath());
                            } else {
                                Log.e(TAG, apkUrl + ": apkFile is null");
                            }
                        } else if (status == 9) {
                            // Stopping from status 9 returns the label to install.
                            downloadBinder.stopDownload(downloadInfo);

                            downloadInfo.setDownloadStatus(7);
                            downloadStatusView.setText(getResources().getString(R.string.install));
                        }
                    }
                } else {
                    // Same flow as the upgrade branch above, but the app is not installed, so
                    // dlType is 0 and the report action is download_general.
                    String apkUrl = appDetails.getApkUrl();

                    if (ParamUtils.isEmpty(apkUrl)) {
                        ToastHelper.show(AppDetailActivtiy.this,
                                R.string.no_apkurl_toast);
                        return;
                    }

                    int status = downloadInfo.getDownloadStatus();
                    // Same status dispatch as the upgrade branch: 0, 3, 4 and 5 start, 1 and 9
                    // stop, 2 installs.
                    if (status == 0
                            || status == 3
                            || status == 4
                            || status == 5) {
                        ArrayList<BaseTracer> downloadTracers = tracers;
                        int dlType = 0;

                        SimpleTracer tracer = new SimpleTracer(AppDetailActivtiy.class.getSimpleName());
                        tracer.setAppTraceInfo(new AppTraceInfo(appDetails));
                        if (dlType == 0) {
                            tracer.setAction("download_general");
                        } else if (dlType == 1) {
                            tracer.setAction("download_upgrade");
                        }
                        TracerUtils.prepareTracer(tracer, downloadTracers);
                        downloadInfo.setSkyReportJson(TracerJsonBuilder.toJsonWithAppInfo(tracer,
                                downloadTracers));
                        downloadInfo.setDownloadType(dlType);
                        downloadInfo.setBlockId(blockId);
                        // After startDownload the status is set to 7, just as in the upgrade
                        // branch.
                        downloadBinder.startDownload(downloadInfo);

                        downloadInfo.setDownloadStatus(7);
                        downloadStatusView.setText(getResources().getString(R.string.pause_download));
                        downloadProgress.setVisibility(View.VISIBLE);
                    } else if (status == 1) {
                        downloadBinder.stopDownload(downloadInfo);

                        downloadInfo.setDownloadStatus(7);
                        downloadStatusView.setText(getResources().getString(R.string.continue_download));
                    } else if (status == 2) {
                        // The APK file is looked up by the name taken from apkUrl, as in the
                        // upgrade branch.
                        File apkFile = DownloadFiles.getDownloadedFile(AppDetailActivtiy.this,
                                DownloadFiles.getFileName(apkUrl));
                        if (apkFile != null) {
                            if (PackageUtils.canSilentInstall(apkFile.getAbsolutePath())) {
                                downloadInfo
                                        .setDownloadStatus(6);
                                downloadStatusView.setText(R.string.installing);
                            }
                            PackageUtils.install(AppDetailActivtiy.this,
                                    apkFile.getAbsolutePath());
                        } else {
                            Log.e(TAG, apkUrl + ": apkFile is null");
                        }
                    } else if (status == 9) {
                        downloadBinder.stopDownload(downloadInfo);

                        downloadInfo.setDownloadStatus(7);
                        downloadStatusView.setText(getResources().getString(R.string.install));
                    }
                }
            }
        });
        downloadStatusView.setOnFocusChangeListener(this);

        messageView = (AppMessageView) findViewById(R.id.id_appmessage);
        messageView.setVisibility(View.GONE);
        messageView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void applyFocusEffect(View view, float scale, int offsetX, int offsetY, boolean fromSide) {
                focusAnimator.applyFocusEffect(view, scale, offsetX, offsetY, true);
            }
        });

        messageView.setOnLikeClickListener(new OnLikeClickListener() {

            @Override
            public boolean onLikeClick() {
                if (appDetails == null) {
                    return false;
                }

                if (appDetails.isLike() && appDetails.isHate()) {
                    LikeRequest request = new LikeRequest(AppDetailActivtiy.this,
                            new LikeDataSource(AppDetailActivtiy.this));
                    request.setParams(appDetails.getId(), "5");
                    RequestTask task = new RequestTask(AppDetailActivtiy.this, request, DownloadManager.nextRequestId());
                    task.setCallback(AppDetailActivtiy.this);
                    taskDispatcher.execute(task);

                    // 更新评价信息
                    String ratingInfo = appDetails.getRatingInfo();
                    // The rating is split at the first slash and the left count goes up by one,
                    // e.g. "12/30" becomes "13/30".
                    int index = ratingInfo.indexOf('/');
                    String lo = ratingInfo.substring(0, index);
                    String ho = ratingInfo.substring(index + 1, ratingInfo.length());
                    int lCount = Integer.parseInt(lo) + 1;
                    appDetails.setRatingInfo("" + lCount + "/" + ho);
                    appDetails.setLike(false);

                    downloadStatusView.requestFocus();

                    // --- umeng统计 ---
                    Map<String, String> tracerMap = new ArrayMap<String, String>();
                    tracerMap.put("event", "app_like");
                    MobclickAgent.onEvent(context, "app_detail", tracerMap);
                    // --- umeng统计 ---

                    return true;
                }

                return false;
            }

            @Override
            public void showDescription() {
                // Example: dialogs asked for at 5000, 5800 and 6100 ms. The first opens, the
                // second is ignored (800 ms gap), and the third opens (1100 ms after the last one
                // shown).
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastDialogTime) > 1000) {
                    AppDescDialogFragment dialog = (AppDescDialogFragment) AppDescDialogFragment
                            .instantiate(
                                    AppDetailActivtiy.this,
                                    AppDescDialogFragment.class.getName());
                    dialog.setContent(appDetails.getDescription(), appDetails.getReportJson());
                    dialog.show(getSupportFragmentManager(), "screen");
                    lastDialogTime = currentTime;
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isContentReady) {
                    return super.dispatchKeyEvent(event);
                }

                // An empty stack lets Back fall through to super, which leaves the screen.
                // Otherwise the previous app is restored and the key is consumed.
                if (!backStack.isEmpty()) {
                    currentSnapshot = backStack.pop();
                    if (currentSnapshot != null) {
                        // The trailing tracer is compared with appDetails before appDetails is
                        // replaced, so only the tracer for the app being left is removed.
                        int size = tracers.size();
                        if (size - 1 >= 0
                                && tracers.get(size - 1) instanceof AppDetailTracer) {
                            AppDetailTracer tracer = (AppDetailTracer) tracers
                                    .get(size - 1);
                            if (tracer.getAppTraceInfo() != null
                                    && TextUtils.equals(tracer.getAppTraceInfo().getAppId(),
                                    appDetails.getId())) {
                                tracers.remove(size - 1);
                            }
                        }

                        appDetails = currentSnapshot.getAppDetails();

                        showDetails();
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!isContentReady) {
                    return super.dispatchKeyEvent(event);
                }

                // 焦点在最后一个item时拦截右键
                SmartBaseFragment fragment = (SmartBaseFragment) pagerAdapter.getItem(currentPage);
                if (fragment == null) {
                    return super.dispatchKeyEvent(event);
                }
                MetroRecyclerView recyclerVeiw = (MetroRecyclerView) fragment.getContentView();
                if (recyclerVeiw == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (recyclerVeiw.hasFocus()) {
                    int size = recyclerVeiw.getAdapter().getItemCount();
                    int lastVisibleItem = recyclerVeiw.getSelectedPosition();
                    // Example: 8 items with item 7 selected consumes the key, so focus cannot
                    // leave the list to the right.
                    if (lastVisibleItem == size - 1) {
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (!isContentReady) {
                    return super.dispatchKeyEvent(event);
                }

                // 焦点在第一个item时拦截左键
                SmartBaseFragment fragment = (SmartBaseFragment) pagerAdapter.getItem(currentPage);
                if (fragment == null) {
                    return super.dispatchKeyEvent(event);
                }
                MetroRecyclerView recyclerVeiw = (MetroRecyclerView) fragment.getContentView();
                if (recyclerVeiw == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (recyclerVeiw.hasFocus()) {
                    int firstVisibleItem = recyclerVeiw.getSelectedPosition();
                    // Focus on item 0 consumes left, keeping focus inside the list.
                    if (firstVisibleItem == 0) {
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (!isContentReady) {
                    return super.dispatchKeyEvent(event);
                }

                // Up from the title row jumps straight to the download button rather than the
                // nearest view above.
                if (titleRecycler.hasFocus()) {
                    downloadStatusView.requestFocus();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDataLoaded(int taskID, BaseResult result) {
        if (isFinishing()) {
            return;
        }

        if (taskID == appLoadTaskId) {
            appDetails = ((AppDetailsStore) result).getAppDetails();
            if (appDetails == null) {
                return;
            }
            downloadProgress.setProgress(0);
        }
    }

    @Override
    public final void onLoadError(int taskID, BaseResult result) {
        if (isInitialLaunch) {
            showErrorTip();
        }
    }

    @Override
    public final void onLoadCancelled(int taskID) {
        taskDispatcher.cancel(appLoadTaskId);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        loadAppDetails();
    }

    @Override
    protected final void onDownloadWaiting() {
        // 排队中不显示进度条等待
    }

    @Override
    protected final void onPackageRemoved(String pkgName) {
        if (isContentReady) {
            if (pkgName.equals(appDetails.getPkName())) {
                DownloadService.checkLocalState(downloadInfo);
                refreshDownloadState();
            }

            if (pagerAdapter != null) {
                SmartBaseFragment fragment = (SmartBaseFragment) pagerAdapter.getItem(2);
                if (fragment != null) {
                    fragment.onPackageRemoved(pkgName);
                }
            }
        }
    }

    @Override
    protected final void onPackageAdded(String pkgName) {
        if (isContentReady) {
            if (pkgName.equals(appDetails.getPkName())) {
                // 判断版本
                if (PackageUtils.getVersionCode(AppDetailActivtiy.this, pkgName) >= Integer
                        .valueOf(appDetails.getVersionCode())) {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(100);
                    downloadStatusView.setText(R.string.open);
                    downloadInfo.setDownloadStatus(0);
                } else {
                    refreshDownloadState();
                }
            }

            if (pagerAdapter != null) {
                SmartBaseFragment fragment = (SmartBaseFragment) pagerAdapter.getItem(2);
                if (fragment != null) {
                    fragment.onPackageAdded(pkgName);
                }
            }
        }
    }

    @Override
    protected final void onPackageInstallFailed(String pkgName) {
        // isContentReady is checked first, so appDetails is not read before it is loaded.
        if (isContentReady && appDetails.getPkName().equals(pkgName)) {
            downloadStatusView.setText(getString(R.string.install_fail));
        }
    }

    @Override
    public final void onDownloadStarted(String url) {
        if (isContentReady) {
            super.onDownloadStarted(url);
            if (url.equals(appDetails.getApkUrl())) {
                downloadProgress.setVisibility(View.VISIBLE);
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadStarted(url);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadProgress(String url, long done, long total) {
        if (isContentReady) {
            super.onDownloadProgress(url, done, total);
            if (url.equals(appDetails.getApkUrl())) {
                // done is cast to float before dividing to avoid integer division. Example:
                // 3,000,000 of 12,000,000 bytes gives 0.25, shown as 25.
                int progress = (int) (((float) done / total) * 100);
                downloadProgress.setProgress(progress);
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadProgress(url, done, total);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadResumed(String url) {
        if (isContentReady) {
            super.onDownloadResumed(url);
            if (url.equals(appDetails.getApkUrl())) {
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadResumed(url);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(String url) {
        if (isContentReady) {
            super.onDownloadFailed(url);
            if (url.equals(appDetails.getApkUrl())) {
                Log.e(TAG, "onDownloadFail,url:" + url);
                // A failure for this app hides the bar, offers to continue and shows a toast.
                downloadProgress.setVisibility(View.INVISIBLE);
                downloadStatusView.setText(R.string.continue_download);
                ToastHelper.show(context, R.string.download_error);
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadFailed(url);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadCancelled(String url) {
        if (isContentReady) {
            // Cancellation changes nothing on this screen's own views, only the fragments hear of
            // it.
            if (url.equals(appDetails.getApkUrl())) {

            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadCancelled(url);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadSucceeded(String url) {
        if (isContentReady) {
            super.onDownloadSucceeded(url);
            // Success needs no change on this screen's own views beyond the superclass handling.
            if (url.equals(appDetails.getApkUrl())) {
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadSucceeded(url);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadComplete(String url, File apkFile) {
        if (isContentReady) {
            super.onDownloadComplete(url, apkFile);
            if (url.equals(appDetails.getApkUrl())) {
                // When a silent install is not possible, the install label is set 500 ms later
                // through message 5. The URL travels in msg.obj, so handleMessage can check that
                // the same app is still shown.
                if (!PackageUtils.canSilentInstall(apkFile.getAbsolutePath())) {
                    // 不静默安装时延迟刷新按钮文案
                    Message msg = uiHandler.obtainMessage(5);
                    msg.obj = url;
                    uiHandler.sendMessageDelayed(msg, 500);
                }
            }

            if (pagerAdapter != null) {
                for (SmartBaseFragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof DownloadListener) {
                        ((DownloadListener) fragment).onDownloadComplete(url, apkFile);
                    }
                }
            }
        }
    }

    @Override
    public final FocusAnimator getFocusAnimator() {
        return focusAnimator;
    }

    /**
     * Created during construction, before onCreate. flowView is only read when an effect is
     * applied, so it must be set in initViews before any focus moves.
     */
    FocusAnimator focusAnimator = new FocusAnimator() {

        @Override
        public void applyFocusEffect(View view, float scale, int offsetX, int offsetY, boolean fromSide) {
            flowView.flowToViewWithOffset(view, scale, offsetX, offsetY, fromSide);
        }
    };

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    @Override
    protected final void initBackgroundView() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.initBackgroundView();
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 5 is posted only by onDownloadComplete. The destroyed, null and URL checks drop
        // it when the screen closed or switched app within the delay.
        switch (msg.what) {
            // 下载完成
            case 5:
                if (!isActivityDestroyed() && appDetails != null
                        && TextUtils.equals((String) msg.obj, appDetails.getApkUrl())) {
                    // 下载完成后显示安装文案
                    downloadStatusView.setText(getResources().getString(R.string.install));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        titleRecycler.setSelectedItem(position);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.id_tv_download_status) {
            focusAnimator.applyFocusEffect(v, 1, 0, 0, true);
        } else if (v.getId() == R.id.id_detail_recyclerview) {
            if (!hasFocus) {
                flowView.setBitmapResId(R.drawable.v2_flow_bg);
            } else {
                flowView.setBitmapResId(R.drawable.v2_square_flow_bg);
            }
        } else if (v.getId() == R.id.app_desc) {
            if (!hasFocus) {
                flowView.setBitmapResId(R.drawable.v2_flow_bg);
            } else {
                focusAnimator.applyFocusEffect(v, 1, 0, 0, true);
                flowView.setBitmapResId(R.drawable.v2_square_flow_bg);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("appid", appId);
        outState.putString("blockId", blockId);
        outState.putInt("from", from);
    }
}
