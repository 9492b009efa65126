/*
 * Lists the apps that can play one video and lets the user open, download, pause or install each
 * one. launch passes the video id. Loading starts only when the download service connects.
 * onDataLoaded drops entries below their minimum version, and bindData turns each VideoInfo into
 * an AppInfo merged with the service's cached state before handing both lists to the adapter.
 * Later, download callbacks look up entries by APK URL, and package add or remove events look them
 * up by package name; the matching item view is then refreshed. onItemClick reads videoList and
 * appInfos at the same position.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.adapter.DownloadDetailAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.TopicListBean.VideoInfo;
import com.velbeno.store.loader.TopicListLoader;
import com.velbeno.store.request.PlayersRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayListActivityDialog extends BaseDownloadActivity implements MetroRecyclerView.OnScrollBarStatusListener,
        OnItemClickListener, OnMoveToListener {

    private FlowView          flowView;
    private MetroRecyclerView recyclerView;
    private TextView          titleText, errorText;
    private View              arrowView;

    /**
     * This id is required: onCreate finishes the activity when the intent carries no videoId.
     */
    private String            videoId;

    /**
     * After onDataLoaded, this holds only entries whose versionCode is at least their
     * minVersionCode.
     */
    private List<VideoInfo>   videoList;
    /**
     * Built by buildAppInfos inside bindData and null until then, which resetItemStatus and
     * handleDownloadAction check for.
     */
    private List<AppInfo>     appInfos;

    /**
     * Set only when bindData shows a non-empty list. Every download callback is ignored while it
     * is false, so none of them searches appInfos before buildAppInfos has run.
     */
    private boolean           loaded;
    /**
     * A fresh id for each instance, used as the request id of the list request built in loadData.
     */
    private int sourceType = DownloadManager.nextRequestId();
    
    private DownloadDetailAdapter adapter;

    /**
     * Starts the dialog for one video. The id travels as the "videoId" extra that onCreate
     * requires.
     */
    public static void launch(Activity from, String videoId) {
        Intent intent = new Intent(from, PlayListActivityDialog.class);
        intent.putExtra("videoId", videoId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("videoId");
        // Without a video id there is nothing to load, so the activity closes before any layout is
        // set.
        if (videoId == null) {
            finish();
        } else {
            setContentView(R.layout.activity_dialog_play_list);
            // The progress view stays visible until bindData or onDataError hides it.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingView = findViewById(R.id.small_progress);
        flowView = (FlowView) findViewById(R.id.flow_view);
        errorText = (TextView) findViewById(R.id.error_text);

        titleText = (TextView) findViewById(R.id.title);
        arrowView = findViewById(R.id.img_arrow);
        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnScrollBarStatusListener(this);
        // The list and the scroll arrow stay hidden until bindData has entries to show.
        recyclerView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // The TopicListLoader doubles as the response object, so onDataLoaded casts the response
        // back to it. This method is called from onServiceConnected, so downloadService is bound
        // by the time buildAppInfos merges cached states.
        TopicListLoader loader = new TopicListLoader(appContext);
        PlayersRequest listReq = new PlayersRequest(appContext, loader, videoId);
        RequestTask request = new RequestTask(appContext, listReq, this, sourceType);
        appHelper.execute(request);
    }

    @Override
    protected void bindData() {
        loadingView.setVisibility(View.GONE);
        // A null or empty list, including one emptied by the version filter in onDataLoaded, shows
        // the empty message instead.
        if (videoList != null && videoList.size() > 0) {
            buildAppInfos();
            adjustListMargin();
            recyclerView.setFocusable(true);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.requestFocus();
            adapter = new DownloadDetailAdapter(appContext, appInfos, videoList);
            recyclerView.setAdapter(adapter);
            // With more than three entries the arrow hint appears at once;
            // onScrollBarStatusChanged can change it afterwards.
            if (videoList.size() > 3) {
                arrowView.setVisibility(View.VISIBLE);
            }
            loaded = true;
        } else {
            errorText.setText(R.string.play_list_empty);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /** 重新设置recyclerView左边间距，保证所有数据在屏幕中间 */
    private void adjustListMargin() {
        // Only one or two entries need extra margin: the margin grows by the full item width, or
        // by half of it, plus the item spacing. For example, with a 200px width and 20px spacing,
        // one entry adds 220px and two entries add 120px. Larger lists keep the layout's margin.
        if (videoList.size() == 1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin += getResources().getDimensionPixelSize(R.dimen.metro_grid_item_common_width)
                    + getResources().getDimensionPixelSize(R.dimen.app_list_item_space_left);
            recyclerView.setLayoutParams(lp);
        } else if (videoList.size() == 2) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin += getResources().getDimensionPixelSize(R.dimen.metro_grid_item_common_width) / 2
                    + getResources().getDimensionPixelSize(R.dimen.app_list_item_space_left);
            recyclerView.setLayoutParams(lp);
        }
    }

    private void buildAppInfos() {
        // Each AppInfo copies the download fields of its VideoInfo. The APK URL is made absolute
        // with UrlConfig.buildMainUrl, and updateItemStatus and onProgress match against that
        // form. Each entry is first passed through DownloadService.updateStateFromFile, and then
        // the whole list is replaced by the result of downloadService.mergeCachedInfos.
        if (videoList != null && videoList.size() > 0) {
            appInfos = new ArrayList<AppInfo>(videoList.size());
            for (VideoInfo vInfo : videoList) {
                AppInfo appInfo = new AppInfo();
                appInfo.setApkUrl(UrlConfig.buildMainUrl(vInfo.getApkUrl()));
                appInfo.setVersionCode(vInfo.getVersionCode());
                appInfo.setVersionName(vInfo.getVersionName());
                appInfo.setApkSize(vInfo.getApkSize());
                appInfo.setName(vInfo.getName());
                appInfo.setIconPath(vInfo.getIconPath());
                appInfo.setAppId(vInfo.getAppId());
                appInfo.setPackageName(vInfo.getPackageName());
                DownloadService.updateStateFromFile(appInfo);
                appInfos.add(appInfo);
            }
            appInfos = downloadService.mergeCachedInfos(appInfos);
        }
    }

    /**
     * 更新某项目，比如某个下载任务的状态已发生变化
     * 
     * @param downUrl
     */
    private void updateItemStatus(String downUrl) {
        // A linear search for the first entry with this APK URL; when none matches, nothing
        // changes. A null item view is skipped, so only rows that have a view are redrawn with the
        // entry's current rank.
        int index = -1;
        for (int i = 0; i < appInfos.size(); i++) {
            if (TextUtils.equals(downUrl, appInfos.get(i).getApkUrl())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            AppInfo wrapper = appInfos.get(index);
            DownloadDetailItemView childView = (DownloadDetailItemView) recyclerView.getItemView(index);
            if (childView != null) {
                childView.setDownloadStatus(wrapper.getRank());
            }
        }
    }

    /**
     * 更新app信息：如安装或卸载后重置状态
     * 
     * @param pkgName
     */
    private void resetItemStatus(String pkgName) {
        // Install and removal events can arrive before the list is built; they are ignored then.
        if (appInfos == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < appInfos.size(); i++) {
            if (TextUtils.equals(pkgName, appInfos.get(i).getPackageName())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            AppInfo appInfo = appInfos.get(index);
            // Resetting the rank to 0 puts the entry back into the download group of
            // handleDownloadAction, so the next click on an app that cannot be opened starts a
            // download.
            appInfo.setRank(0);
            DownloadDetailItemView item = (DownloadDetailItemView) recyclerView.getItemView(index);
            if (item != null) {
                item.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
                item.setDownloadStatus(0);
            }
        }
    }

    @Override
    public void onItemClick(View parent, View child, int position) {
        // An installed app is opened only when its installed version reaches the video's
        // minVersionCode. For example, an installed version 5 against a minimum of 6 goes to
        // handleDownloadAction instead. Any exception while building or starting the launch intent
        // is printed and shown as a toast.
        AppInfo appInfo = appInfos.get(position);
        if (InstallHelper.isInstalled(appContext, appInfo.getPackageName())
                && InstallHelper.getInstalledVersionCode(appContext, appInfo.getPackageName()) >= videoList.get(position)
                        .getMinVersionCode()) {
            AnalyticsEvents.reportVodAppOpen(appInfo.getTitle());
            try {
                Intent intent = videoList.get(position).getLaunchInfo().buildIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.showShortRes(appContext, R.string.vod_open_error);
            }
        } else {
            handleDownloadAction(appInfo);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Loading waits for the service binding because buildAppInfos calls downloadService.
        super.onServiceConnected(name, service);
        loadData();
    }

    private void handleDownloadAction(AppInfo appInfo) {
        if (appInfos == null || appInfos.size() == 0) {
            return;
        }
        // Ranks 0, 3, 4 and 5 start a download, and ranks 1 and 9 pause it; both groups then mark
        // the entry 7. Rank 2 installs the downloaded file when DownloadFiles finds it. Any other
        // rank, 7 included, falls through, so further clicks on an entry just marked 7 do nothing
        // until its rank changes.
        switch (appInfo.getRank()) {
            case 0:
            case 3:
            case 4:
            case 5:
                AnalyticsEvents.reportVodAppDownload(appInfo.getTitle());
                downloadService.download(appInfo);
                appInfo.setRank(7);
                break;
            case 1:
            case 9:
                downloadService.pauseDownload(appInfo);
                appInfo.setRank(7);
                break;
            case 2:
                // 安装
                File file = DownloadFiles.getDownloadedFile(BaseApplication.getInstance(),
                        DownloadFiles.getFileName(appInfo.getApkUrl()));
                if (file != null) {
                    InstallHelper.install(appContext, file, appInfo.getPackageName());
                }
                break;
        }
    }

    @Override
    public void onScrollBarStatusChanged(boolean isShow, boolean isEnable) {
        // The arrow follows only whether the scroll bar is enabled; isShow is not consulted.
        if (isEnable) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMoveTo(View scroller, float relativeTo, int step, int total, boolean isSelected) {
        // Focus movement inside the list is passed straight to flowView, which moves its
        // highlight.
        flowView.moveTo(scroller, relativeTo, step, total, isSelected);
    }

    @Override
    public void onDataLoaded(int requestType, ClientResponse data) {
        // The cast holds because loadData built the request around a TopicListLoader.
        videoList = ((TopicListLoader) data).getTopics();
        if (videoList != null && videoList.size() > 0) {
            // The loop walks backwards so that removing index i never shifts entries still to be
            // checked. For example, with [a, b, c] and b filtered out, c has already been checked
            // when b is removed.
            for (int i = videoList.size() - 1; i >= 0; i--) {
                VideoInfo info = videoList.get(i);
                // 去掉版本低于播放所需最低版本的应用
                if (info.getVersionCode() < info.getMinVersionCode()) {
                    videoList.remove(i);
                }
            }
        }
        bindData();
    }

    @Override
    public void onDataError(int requestType, ClientResponse response) {
        // The title is hidden as well, so only the error text remains on screen.
        titleText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
	public void onLoading(int downSize) {
		
	}

    @Override
    protected void onPackageAdded(String packageName) {
        // Installing or removing a package resets its entry through resetItemStatus, so the item
        // drops back to the default status 0.
        super.onPackageAdded(packageName);
        resetItemStatus(packageName);
    }

    @Override
    protected void onPackageRemoved(String packageName) {
        super.onPackageRemoved(packageName);
        resetItemStatus(packageName);
    }

    @Override
    protected String getPageName() {
        return "PlayListActivityDialog";
    }

    @Override
    public void onFailed(String downUrl) {
        // Each download state callback from here on refreshes the entry through updateItemStatus
        // once loaded is true.
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }

    @Override
    public void onPaused(String downUrl) {
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }

    @Override
    public void onProgress(String apkUrl, long downSize, long totalSize) {
        // This uses the same URL lookup as updateItemStatus, but the item is forced to status 1
        // and its progress is taken from the entry's getRating value. downSize and totalSize are
        // not read here.
        if (!loaded) {
            return;
        }
        int index = -1;
        for (int i = 0; i < appInfos.size(); i++) {
            if (TextUtils.equals(apkUrl, appInfos.get(i).getApkUrl())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            AppInfo info = appInfos.get(index);
            DownloadDetailItemView childView = (DownloadDetailItemView) recyclerView.getItemView(index);
            if (childView != null) {
                childView.setDownloadStatus(1);
                childView.setProgress(info.getRating());
            }
        }
    }

    @Override
    public void onCancelled(String downUrl) {
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }

    @Override
    public void onCompleted(String downUrl, File target) {
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }

    @Override
    public void onRemoved(String downUrl) {
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }

    @Override
    public void onStarted(String downUrl) {
        if (loaded) {
            updateItemStatus(downUrl);
        }
    }
    
}
