/*
 * Runs a lottery page where points earned from listed apps pay for spins of a prize wheel. Loading
 * starts in onServiceConnected: a background thread logs in, fetches the activity and its prizes,
 * the user's app-activation history and the filtered app list, then posts WHAT_LOTTERY so bindData
 * fills the views on the main thread. A draw deducts the cost from the local balance, spins
 * RouletteView and asks the server for the prize on another thread; the wheel's callback leads to
 * showDrawResult. App clicks either require login, upload an activation to earn points, open the
 * app, or fall back to the inherited download flow. Three request codes route async results
 * through onTaskSuccess and onTaskFailed.
 */
package com.velbeno.store.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.adapter.LotteryAppAdapter;
import com.velbeno.store.bean.ActivityBean;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.UserInfo2;
import com.velbeno.store.bean.ActivityResponse2;
import com.velbeno.store.bean.LotteryPrize;
import com.velbeno.store.bean.PackageBean;
import com.velbeno.store.loader.AppInfoListLoader;
import com.velbeno.store.loader.FilteredAppListLoader;
import com.velbeno.store.loader.LotteryLoader2;
import com.velbeno.store.loader.LotteryLoader;
import com.velbeno.store.loader.PointLoader;
import com.velbeno.store.loader.TableLoader;
import com.velbeno.store.request.AlbumDetailByIdRequest;
import com.velbeno.store.request.ListActiveAppHistoryRequest;
import com.velbeno.store.request.ListPrizeRequest;
import com.velbeno.store.request.LotteryDrawRequest;
import com.velbeno.store.request.UploadActiveAppRequest;
import com.velbeno.store.request.UserLogRequest;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.LoginTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.BackgroundUtils;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.LotteryToast;
import com.velbeno.store.utils.UserPrefs;
import com.velbeno.store.widget.HeadFocusView;
import com.velbeno.store.widget.LotteryItemView;
import com.velbeno.store.widget.LotteryUserView;
import com.velbeno.store.widget.RouletteView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;
import java.util.Map;

public class LotteryActivity extends SimpleDownloadActivity {
    /**
     * Each code comes from DownloadManager.nextRequestId(); onTaskSuccess and onTaskFailed compare
     * against these fields to tell activation uploads, user-log requests and the background-image
     * download apart.
     */
    private int downloadRequestCode = DownloadManager.nextRequestId();
    private int userRequestCode = DownloadManager.nextRequestId();
    private int lotteryRequestCode = DownloadManager.nextRequestId();

    private boolean isDrawing = false;

    private UserRefreshReceiver refreshReceiver;

    private HeadFocusView profileHeadView;
    private HeadFocusView ruleHeadView;
    private HeadFocusView recordHeadView;
    private View[] focusViews;

    private SimpleDraweeView ruleDraweeView;
    private Uri ruleUri;

    private FlowView flowView;
    private MetroRecyclerView recyclerView;
    private LotteryAppAdapter adapter;
    private RouletteView rouletteView;
    private LotteryUserView userView;

    /**
     * Per-app state keyed by apkUrl; it is filled on the loading thread together with downloadList
     * and read by the item handlers.
     */
    private Map<String, UserInfo2> stateMap;
    private ActivityBean lotteryData;
    /**
     * Stays -1 until refreshMibiTitle reads the stored balance; a negative value shows empty
     * titles, and in startLottery it makes any draw fail the balance check.
     */
    private int mibiBalance = -1;

    @Override
    protected String getPageName() {
        return "LotteryActivity";
    }

    private static final int WHAT_LOTTERY = 0;
    /**
     * Bound to the main looper so that the loading thread's WHAT_LOTTERY message runs bindData on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOTTERY:
                    bindData();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The three header views hide the flow highlight while focused; any other view shows
            // it and moves it onto that view.
            if ((view == profileHeadView) || (view == ruleHeadView) || (view == recordHeadView)) {
                if (hasFocus) {
                    flowView.setVisibility(View.GONE);
                }

            } else {
                flowView.setVisibility(View.VISIBLE);
                flowView.setNextShape(1);
                flowView.moveTo(view, 1f);
            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // focusViews[0] is the focus view over the roulette; its checks run in order: login,
            // not yet published, no longer published, then draw.
            if (view == focusViews[0]) {
                AnalyticsEvents.reportLotteryCenterClick();
                // 抽奖
                if (!NetworkUtils.isLoggedIn(appContext)) {
                    ProfileActivity.start(LotteryActivity.this);
                } else if (lotteryData.isUnpublished()) {
                    LotteryToast.showLotteryNotStartToast();
                } else if (!lotteryData.isPublished()) {
                    LotteryToast.showLotteryEndToast();
                } else {
                    startLottery();
                }
            } else if (view == profileHeadView) {
                // 个人中心
                ProfileActivity.start(LotteryActivity.this);
            } else if (view == ruleHeadView) {
                // 规则
                ruleDraweeView.setVisibility(View.VISIBLE);
                // The rule image URI is kept so hideRule can evict it from the memory cache when
                // the overlay closes.
                ruleUri = UriUtil.parseUriOrNull("res:///" + R.drawable.lottery_rule);
                CommonUtils.loadImage(appContext, ruleDraweeView, ruleUri);
            } else if (view == recordHeadView) {
                // 抽奖记录
                if (!NetworkUtils.isLoggedIn(appContext)) {
                    ProfileActivity.start(LotteryActivity.this);
                } else {
                    LotteryRecordActivity.start(LotteryActivity.this, lotteryData.getId(), lotteryData.getDescription());
                }
            } else if (view == ruleDraweeView) {
                // 点击规则界面，关闭规则界面
                hideRule();
            } else {
                // Remaining views carry a numeric tag counted from 1; for example tag "3" opens
                // prize index 2, and tag 0 or a tag beyond the list size does nothing.
                int position = Integer.parseInt(view.getTag().toString());
                if (position > 0 && position <= lotteryData.getPrizeList().size()) {
                    LotteryPrizeActivity.start(LotteryActivity.this, lotteryData.getPrizeList().get(position - 1), 1, 0);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        registerUserRefresh();
        // The loading view stays up until bindData; data loading waits for onServiceConnected
        // instead of starting here.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            // Matches the registration in registerUserRefresh; nulling the field stops a second
            // unregister.
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLog.debug("LotteryActivity", "onActivityResult requestCode:" + requestCode + "   resultCode:" + resultCode);
        // 101 is the request code given to LotteryPrizeActivity in showDrawResult(). On return a
        // logged-in user draws again.
        if (requestCode == 101) {
            if (NetworkUtils.isLoggedIn(appContext)) {
                // 重新请求抽奖
                AppLog.debug("LotteryActivity", "retry startLottery");
                startLottery();
            }
        }
    }

    private void registerUserRefresh() {
        refreshReceiver = new UserRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbeno.store.intent.USER_REFRESH");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ruleDraweeView = (SimpleDraweeView) findViewById(R.id.rule_drawee_view);
        ruleDraweeView.setOnClickListener(clickListener);
        profileHeadView = (HeadFocusView) findViewById(R.id.head1);
        profileHeadView.setOnClickListener(clickListener);
        profileHeadView.setOnFocusChangeListener(focusListener);
        ruleHeadView = (HeadFocusView) findViewById(R.id.head2);
        ruleHeadView.setOnClickListener(clickListener);
        ruleHeadView.setOnFocusChangeListener(focusListener);
        recordHeadView = (HeadFocusView) findViewById(R.id.head3);
        recordHeadView.setOnClickListener(clickListener);
        recordHeadView.setOnFocusChangeListener(focusListener);
        flowView = (FlowView) findViewById(R.id.flow_view);

        rouletteView = (RouletteView) findViewById(R.id.roulette_view);
        // The wheel reports a prize index, or a negative value when the draw failed.
        rouletteView.setCallback(new RouletteView.RouletteCallback() {
            @Override
            public void onResult(final int position) {
                // reported on the wheel's own thread; toasts and the prize page need the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (position >= 0) {
                            showDrawResult(position);
                        } else {
                            // 抽奖失败
                            LotteryToast.showLotteryErrorToast();
                        }
                    }
                });
            }
        });
        initFocusViews();
        userView = (LotteryUserView) findViewById(R.id.lottery_user_view);
        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(appContext, 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View view, float value, int duration, int adapterPosition, boolean force) {
                flowView.moveTo(view, value, duration, adapterPosition, force);
            }
        });

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, View focusedItem, int position) {
                handleItemAction(position);
            }
        });
        // Focus starts on the profile header, so the flow highlight is hidden at first.
        profileHeadView.requestFocus();
    }

    @Override
    protected void loadData() {
        // Every request below is run in sequence on this thread, and each loader is read straight
        // after execute().
        new Thread() {
            @Override
            public void run() {
                String topicCode = getIntent().getStringExtra("topicCode");
                // Each early return still posts WHAT_LOTTERY, so bindData hides the loading view
                // and shows the empty tip.
                if (topicCode == null) {
                    Log.e("LotteryActivity", "topicCode == null!!!");
                    handler.sendEmptyMessage(WHAT_LOTTERY);
                    return;
                }

                LoginTask loginTask = new LoginTask();
                // Runs the login on this thread first, before the prize request is made.
                loginTask.run();
                LotteryLoader2 lotteryLoader = new LotteryLoader2(appContext);
                ListPrizeRequest lotteryRequest = new ListPrizeRequest(appContext, lotteryLoader);
                lotteryRequest.execute();
                ActivityResponse2 lotteryJsonData = lotteryLoader.getLottery();
                if (lotteryJsonData == null || lotteryJsonData.getActivity() == null) {
                    Log.e("LotteryActivity", "LotteryJsonData == null || LotteryJsonData.getLotteryData() == null!!!");
                    handler.sendEmptyMessage(WHAT_LOTTERY);
                    return;
                }
                lotteryData = lotteryJsonData.getActivity();
                if (!TextUtils.isEmpty(lotteryData.getBackgroundPic())) {
                    // The background picture is downloaded with lotteryRequestCode, the same value
                    // getDownloadPosition returns.
                    CategoryPicDownloadTask topTask = new CategoryPicDownloadTask(lotteryData.getBackgroundPic(), lotteryRequestCode);
                    TaskExecutor.execute(topTask);
                }
                AppInfoListLoader historyLoader = new AppInfoListLoader(appContext);
                ListActiveAppHistoryRequest activeHistoryRequest = new ListActiveAppHistoryRequest(appContext, historyLoader, lotteryData.getId());
                activeHistoryRequest.execute();
                // The activation history is passed to the app-list loader, which builds both the
                // app list and the per-app state map.
                List<PackageBean> packageList = historyLoader.getAppInfos();
                FilteredAppListLoader appListLoader = new FilteredAppListLoader(appContext, 20, packageList);
                AlbumDetailByIdRequest albumRequest = new AlbumDetailByIdRequest(appContext, appListLoader, topicCode);

                albumRequest.execute();

                // These fields are written on this thread and read by bindData only after the
                // message below is handled.
                downloadList = appListLoader.getAppList();
                stateMap = appListLoader.getPointsByPackage();
                if (downloadList == null || downloadList.size() == 0) {
                    Log.e("LotteryActivity", "downloadList == null || downloadList.size() == 0!!!");
                    handler.sendEmptyMessage(WHAT_LOTTERY);
                    return;
                }

                // Prize images are given to the wheel before bindData makes it visible.
                rouletteView.setPrizes(lotteryLoader.getPrizeImages());
                handler.sendEmptyMessage(WHAT_LOTTERY);

            }
        }.start();

    }

    @Override
    protected int getDownloadPosition() {
        return lotteryRequestCode;
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Returns if the activity is stopped, so no views are filled for a page that is no longer
        // shown.
        if (isStopped()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (downloadList == null || downloadList.size() <= 0) {
            showEmptyTip();
            return;
        }
        // Views are made visible only when there is at least one app to list.
        showViews();
        Log.d("LotteryActivity", "fillData list size:" + downloadList.size());
        adapter = new LotteryAppAdapter(appContext, downloadList, stateMap);
        recyclerView.setAdapter(adapter);
        refreshUserHead();
        refreshMibiTitle();
        profileHeadView.requestFocus();
        // Requested last; the table arrives in onTaskSuccess under userRequestCode and is shown in
        // userView.
        loadUserInfo();

    }

    private void loadUserInfo() {
        if (lotteryData == null) {
            return;
        }
        TableLoader mibiLoader = new TableLoader(appContext);
        UserLogRequest userLogRequest = new UserLogRequest(appContext, mibiLoader, lotteryData.getId());
        RequestTask userTask = new RequestTask(appContext, userLogRequest, this, userRequestCode);
        appHelper.execute(userTask);
    }

    /**
     * 开始抽奖 1 检查是否正在抽奖； 2 检查米币余额是否足够； 3 滚动抽奖，等待抽奖结果；
     */
    private void startLottery() {
        // isDrawing blocks a second draw while one is spinning. It is cleared only here on a short
        // balance, or in showDrawResult() once the roulette reports a result.
        if (isDrawing) {
            return;
        }
        isDrawing = true;
        // Example: balance 50 and cost 20 give 30, so the draw goes ahead with balance 30 and 30 /
        // 20 = 1 remaining spin; a balance of -1 always fails here.
        int costMibi = mibiBalance - lotteryData.getCostPoint();
        if (costMibi < 0) {
            isDrawing = false;
            LotteryToast.showMibiNotEnoughToast();
            return;
        }
        // The deduction is shown before the server answers; the stored balance is only replaced
        // when the server reports a positive point count.
        mibiBalance -= lotteryData.getCostPoint();
        int remainTimes = mibiBalance / lotteryData.getCostPoint();
        userView.setTitle(String.valueOf(mibiBalance), String.valueOf(remainTimes));
        rouletteView.startSpin();
        // The server draw runs off the UI thread while the wheel is already spinning.
        new Thread() {
            @Override
            public void run() {
                if (lotteryData == null)
                    return;

                LotteryLoader lotteryLoader = new LotteryLoader(appContext);
                LotteryDrawRequest lotteryRequest = new LotteryDrawRequest(appContext, lotteryLoader);
                lotteryRequest.setTokenAndActivityId(NetworkUtils.getToken(appContext), lotteryData.getId());
                lotteryRequest.execute();
                LotteryPrize prize = lotteryLoader.getPrize();
                if (prize != null) {
                    // A positive point count from the server overwrites the stored balance that
                    // refreshMibiTitle reads later.
                    if (lotteryLoader.getUserPoint() > 0) {
                        UserPrefs.setUserMibi(appContext, lotteryLoader.getUserPoint());

                    }
                    String prizeId = prize.getId();
                    Log.i("LotteryActivity", "lottery result:" + prize.getName());
                    // The server prize is matched by id, and the matching entry's number is passed
                    // to the wheel; the first match ends the loop.
                    for (LotteryPrize prizeItem : lotteryData.getPrizeList()) {
                        if (TextUtils.equals(prizeId, prizeItem.getId())) {
                            rouletteView.setLotteryPosition(prizeItem.getNumber());
                            return;
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * 创建 显示抽奖结果页面
     */
    private void showDrawResult(int position) {
        // Cleared before the stopped check so a later draw is not blocked after the page returns.
        isDrawing = false;
        if (isStopped())
            return;

        // The reported position is used directly as an index into the activity's prize list.
        LotteryPrize prize = lotteryData.getPrizeList().get(position);
        if (prize.getType() == 0) {
            LotteryToast.showRandomNotWinToast();
        } else {
            // A type 3 prize re-reads the stored balance before the prize page opens.
            if (prize.getType() == 3) {
                refreshMibiTitle();
            }
            LotteryPrizeActivity.start(LotteryActivity.this, prize, 0, 101);
        }

    }

    private void refreshUserHead() {
        if (NetworkUtils.isLoggedIn(appContext)) {
            String headUrl = UserPrefs.getUserHead(appContext);
            // An empty head URL falls back to the bundled default head drawable.
            if (ParamUtils.isEmpty(headUrl)) {
                profileHeadView.setImgHead("res:///" + R.drawable.profile_head);
            } else {
                profileHeadView.setImgHead(headUrl);
            }
            profileHeadView.setText(R.string.lottery_profile);

        }
    }

    private void refreshMibiTitle() {
        if (lotteryData == null) {
            userView.setTitle(null, null);
            return;
        }
        // The stored balance replaces the local one, undoing any deduction startLottery showed
        // without a server update.
        mibiBalance = UserPrefs.getUserMibi(appContext);
        if (mibiBalance < 0) {
            userView.setTitle(null, null);
            return;
        }
        // Integer division: a balance of 45 at cost 20 shows 2 remaining spins.
        int remainTimes = mibiBalance / lotteryData.getCostPoint();
        userView.setTitle(String.valueOf(mibiBalance), String.valueOf(remainTimes));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // While the rule overlay is visible, Back closes it instead of leaving the page.
                if (ruleDraweeView != null && ruleDraweeView.getVisibility() == View.VISIBLE) {
                    hideRule();
                    return true;
                }
            } else {
                // Other keys are consumed on key-down while the overlay is up, so focus cannot
                // move underneath it.
                if (ruleDraweeView != null && ruleDraweeView.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void hideRule() {
        ruleDraweeView.setVisibility(View.GONE);
        if (ruleUri != null) {
            // Frees the rule image from Fresco's memory cache; the URI is set again on the next
            // open.
            Fresco.getImagePipeline().evictFromMemoryCache(ruleUri);
        }
    }

    @Override
    protected void startUpdate(int position) {
        // Overridden to show only a toast for this page's apps.
        LotteryToast.showDownloadingToast();
    }

    @Override
    protected void handleItemAction(int position) {
        // stateMap is keyed by each listed app's apkUrl (FilteredAppListLoader).
        AppInfo app = downloadList.get(position);
        UserInfo2 appState = stateMap.get(app.getApkUrl());
        String packageName = app.getPackageName();
        // An app that is logged in, not yet marked auto-login and installed earns points through
        // an activation upload, which requires the store login first.
        if (appState.isLoggedIn() && !appState.isAutoLogin() && InstallHelper.isInstalled(appContext, packageName)) {
            if (!NetworkUtils.isLoggedIn(appContext)) {
                // 未登陆
                AnalyticsEvents.reportLotteryAppClick("login");
                ProfileActivity.start(LotteryActivity.this);
                return;
            }
            AnalyticsEvents.reportLotteryAppClick("get_mibi");
            PointLoader loader = new PointLoader(appContext, packageName);
            UploadActiveAppRequest request = new UploadActiveAppRequest(appContext, loader);
            request.setParams(app.getDisplayId(), packageName, UserPrefs.getUserName(appContext), lotteryData.getId());
            RequestTask activeAppTask = new RequestTask(appContext, request, this, downloadRequestCode);
            // This branch has no return, so super.handleItemAction also runs after the upload is
            // queued.
            appHelper.execute(activeAppTask);

        } else if (InstallHelper.isInstalled(appContext, packageName)) {
            AnalyticsEvents.reportLotteryAppClick("open");
            CommonUtils.launchApp(downloadList.get(position).getPackageName());
            return;
        }
        super.handleItemAction(position);
    }

    @Override
    protected void startDownload(int position) {
        super.startDownload(position);
        AnalyticsEvents.reportLotteryAppClick("download");
        AppInfo app = downloadList.get(position);
        // Marking the app auto-login means that once installed it takes the open branch in
        // handleItemAction instead of the points upload.
        stateMap.get(app.getApkUrl()).setAutoLogin(true);
    }

    private void showViews() {

        profileHeadView.setVisibility(View.VISIBLE);
        ruleHeadView.setVisibility(View.VISIBLE);
        recordHeadView.setVisibility(View.VISIBLE);
        rouletteView.setVisibility(View.VISIBLE);
        userView.setVisibility(View.VISIBLE);
        flowView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        for (View view : focusViews) {
            view.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.lottery_broadcast).setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateItemView(int index) {
        // Indexes outside the loaded list are ignored, for example updates that arrive before
        // loading finishes.
        if (downloadList == null || index >= downloadList.size()) {
            return;
        }
        AppInfo app = downloadList.get(index);
        UserInfo2 appState = stateMap.get(app.getApkUrl());
        LotteryItemView lotteryItemView = (LotteryItemView) recyclerView.getItemView(index);
        if (lotteryItemView == null || app == null) {
            return;
        }
        lotteryItemView.setDownloadStatus(app.getRank());
        lotteryItemView.setProgress(app.getRating());
        // Without a token only the name is shown; otherwise the name row also reflects the login
        // and auto-login flags.
        if (TextUtils.isEmpty(appState.getToken())) {
            lotteryItemView.setNameOnly(app.getName());
        } else {
            lotteryItemView.setName(app.getName(), app.getPackageName(), appState.isAutoLogin(), appState.isLoggedIn());
        }
        String mibiTip = appContext.getResources().getString(R.string.lottery_mibi_tip, appState.getToken());
        lotteryItemView.setTag(mibiTip, app.getPackageName(), appState.isAutoLogin(), appState.isLoggedIn());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Loading starts only once the service is connected, so the download state it depends on
        // is available.
        loadData();
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        BackgroundUtils.loadBackground(this, backgroundView, R.drawable.lottery_bg);
    }

    @Override
    public void onTaskSuccess(int requestCode, ClientResponse result) {
        if (requestCode == downloadRequestCode) {
            LotteryToast.showGetMibiSuccessToast();
            PointLoader pointLoader = (PointLoader) result;
            // The point loader's result is matched against package names. Only the first matching
            // app is marked as got (auto-login) before returning.
            String pointKey = pointLoader.getPointKey();
            // The first app whose package name equals the returned key is marked auto-login, its
            // row is refreshed and the balance title is re-read.
            for (AppInfo app : downloadList) {
                UserInfo2 appState = stateMap.get(app.getApkUrl());
                if (TextUtils.equals(pointKey, app.getPackageName())) {
                    appState.setAutoLogin(true);
                    refreshItemByUrl(app.getApkUrl());
                    refreshMibiTitle();
                    return;
                }
            }
        } else if (requestCode == userRequestCode) {
            TableLoader tableLoader = (TableLoader) result;
            String[][] contents = tableLoader.getTable();
            // A null or empty table leaves the previous user texts in place.
            if (contents != null && contents.length > 0) {
                userView.setTexts(contents);
            }
        }
    }

    @Override
    public void onTaskFailed(int requestCode, ClientResponse result) {
        // Only a failed activation upload is reported; failed user-log requests are silent.
        if (requestCode == downloadRequestCode) {
            LotteryToast.showLotteryErrorToast();
        }
    }

    @Override
    public void onTaskProgress(int requestCode) {
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        // Header and balance are refreshed so the page reflects the new account without reloading.
        refreshUserHead();
        refreshMibiTitle();
    }

    private class UserRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.velbeno.store.intent.USER_REFRESH".equals(intent.getAction())) {
                // On logout the header returns to its default and the balance is re-read from
                // storage.
                if (!NetworkUtils.isLoggedIn(appContext)) {
                    profileHeadView.setResetHead();
                    refreshMibiTitle();
                } else {
                    refreshUserHead();
                    refreshMibiTitle();
                }

            }
        }
    }

    private void initFocusViews() {
        // Only the roulette focus view is set up here; its index 0 is both its tag and the slot
        // clickListener checks.
        int focusIds[] = {R.id.roulette_view_focus};
        focusViews = new View[focusIds.length];
        for (int i = 0; i < focusIds.length; i++) {
            View focusView = findViewById(focusIds[i]);
            focusView.setOnFocusChangeListener(focusListener);
            focusView.setOnClickListener(clickListener);
            focusView.setTag(i);
            focusViews[i] = focusView;
        }
    }
}
