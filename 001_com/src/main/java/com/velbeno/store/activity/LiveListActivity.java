/*
 * Shows live categories in a left list and the channels of the chosen category in a right grid,
 * with flowView tracking the focused item of either list. Arguments for the player app (package,
 * URL, id, size, version code and minimum version) come from saved state or the intent. If any is
 * missing an error tip is shown; otherwise a ListChannelAndTypeRequest is queued, and its success
 * stores categories and binds the left list. Focusing or clicking a category runs selectCategory,
 * which swaps the right grid's channels and refills the inherited downloadList. Clicking a channel
 * launches or downloads its app for type "1" categories, or asks the player to play it,
 * downloading the player first when it is too old.
 */
package com.velbeno.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds.ColorIds;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.adapter.LiveChannelAdapter;
import com.velbeno.store.adapter.MenuAdapter2;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.CategoryInfo;
import com.velbeno.store.bean.ChannelInfo;
import com.velbeno.store.loader.LiveLoader;
import com.velbeno.store.request.ListChannelAndTypeRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.LiveDownloadItemView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////
// comments: to handle live coming. display a two-levels recyclerview,
// The left recycler view display channel categories and right recyclerview display
// every channel of onr channel category, user select any channel to play it
///////////////////////////////////////////////////////////////////////////////////////
public class LiveListActivity extends SimpleDownloadActivity implements OnMoveToListener {
    /**
     * Describe the player app to download or check. A value of -1 in any of the numbers is treated
     * as missing by loadArguments.
     */
    private long appSize;
    private int appCode, minVersionCode;
    private String packageName, appId, downloadUrl;

    private View leftLayout, arrowView;
    private FlowView flowView;
    private TextView positionText, titleView;
    private MetroRecyclerView categoryRecyclerView, channelRecyclerView;

    private List<CategoryInfo> categories;
    private LiveChannelAdapter channelAdapter;
    /**
     * Taken from DownloadManager.nextRequestId per instance. onSuccess and onFailure ignore any
     * callback whose id differs.
     */
    private final int callbackId = DownloadManager.nextRequestId();

    /**
     * -1 means nothing selected yet, so the first selectCategory call, even for position 0, passes
     * the equality check. The channel listeners index categories with this value, so they rely on
     * a category having been selected first.
     */
    private int selectedCategoryIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_live_list);
        loadArguments(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(ViewIds.title);
        titleView.setText(StringIds.live);
        flowView = (FlowView) findViewById(ViewIds.flow_view);
        leftLayout = findViewById(ViewIds.layout_app_list_left);
        positionText = (TextView) findViewById(ViewIds.tv_apppos);
        arrowView = findViewById(ViewIds.iv_arrow);

        categoryRecyclerView = (MetroRecyclerView) findViewById(ViewIds.app_list_menu_list);
        categoryRecyclerView.setAlwaysSelected();
        MetroRecyclerView.MetroGridLayoutManager layoutManager =
                new MetroRecyclerView.MetroGridLayoutManager(this, 1, 1);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // Only isVisible matters: the arrow is shown exactly while the category list's scroll bar
        // is visible, and status is ignored.
        categoryRecyclerView.setOnScrollBarStatusListener(new MetroRecyclerView.OnScrollBarStatusListener() {
            @Override
            public void onScrollBarStatusChanged(boolean status, boolean isVisible) {
                if (isVisible) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
            }
        });
        categoryRecyclerView.setOnMoveToListener(this);
        // Focus alone switches the category, so moving through the left list updates the right
        // grid without a click.
        categoryRecyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View parent, View itemView, int position, int direction) {
                selectCategory(position);
            }
        });

        categoryRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View itemView, int position) {
                selectCategory(position);
            }
        });


        channelRecyclerView = (MetroRecyclerView) findViewById(ViewIds.recycler_view);
        channelRecyclerView.setLayoutManager(
                new MetroRecyclerView.MetroGridLayoutManager(this, 3, 1));
        channelRecyclerView.setOnMoveToListener(this);
        channelRecyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View parent, View itemView, int position, int direction) {
                // position is zero-based, so the third of 12 channels shows "3/12" with "3"
                // highlighted.
                List<ChannelInfo> channels =
                        categories.get(selectedCategoryIndex).getChannelInfos();
                if (channels != null && channels.size() > 0) {
                    positionText.setVisibility(View.VISIBLE);
                    positionText.setText(position + 1 + "/" + channels.size());
                    highlightPosition(position + 1);
                } else {
                    positionText.setVisibility(View.GONE);
                }
            }
        });

        channelRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View itemView, int position) {
                CategoryInfo info = categories.get(selectedCategoryIndex);
                List<ChannelInfo> channels = info.getChannelInfos();
                if (channels != null && channels.size() > 0) {
                    ChannelInfo channel = channels.get(position);
                    String categoryType = info.getType();

                    // Channels without AppInfo keep a null package and version -1 for the install
                    // check below.
                    String pkgName = null;
                    int versionCode = -1;
                    if(channel.getAppInfo() != null){
                        pkgName = channel.getAppInfo().getPackageName();
                        versionCode = channel.getAppInfo().getVersionCode();
                    }

                    // app sub category
                    if (!TextUtils.isEmpty(categoryType) && categoryType.equals("1")) {
                        // Launches the app if it is installed at or above the channel's version
                        // code; otherwise starts a download.
                        if (isInstalledWithVersion(pkgName, versionCode)){
                            CommonUtils.launchApp(pkgName);
                        } else {
                            try {
                                // position is used directly as an index into downloadList, which
                                // selectCategory fills in channel order with only the channels
                                // that have an AppInfo.
                                if (downloadList != null && downloadList.size() > position) {
                                    startDownload(position);
                                }
                            } catch (Exception e) {
                                // If startDownload throws, the download is started straight from
                                // the channel's own AppInfo fields instead.
                                DownloadService.startDownload(appContext, channel.getAppInfo().getApkUrl(),
                                        channel.getAppInfo().getDisplayId(), channel.getAppInfo().getApkSize()
                                        , channel.getAppInfo().getPackageName(), channel.getAppInfo().getVersionCode());
                            }
                        }
                    } else {
                        // live sub category
                        if (isMinVersionInstalled()) {
                            AnalyticsEvents.reportLiveDataCategory(info.getName(), channel.getName());
                            playDestinedChannel(info.getId(), channel.getChannelId());
                        } else {
                            // Otherwise the player itself is downloaded using the values read by
                            // loadArguments, after a report and a toast.
                            AnalyticsEvents.reportLiveDataDownload(packageName);
                            CustomToast.showLong(appContext,
                                    appContext.getString(StringIds.installing));
                            DownloadService.startDownload(appContext, downloadUrl, appId, appSize, packageName, appCode);
                        }
                    }

                }
            }
        });
    }


    /**
     * Short-circuits, so the installed version is only queried when the package is installed. For
     * example, installed 120 against required 118 gives true; 117 gives false.
     */
    private boolean isInstalledWithVersion(String packageName, int versionCode) {
        return InstallHelper.isInstalled(appContext, packageName) &&
                InstallHelper.getInstalledVersionCode(appContext, packageName) >= versionCode;
    }

    /**
     * Same test as isInstalledWithVersion, applied to the player's package and minVersionCode.
     */
    private boolean isMinVersionInstalled() {
        return InstallHelper.isInstalled(appContext, packageName) &&
                InstallHelper.getInstalledVersionCode(appContext, this.packageName) >= minVersionCode;
    }

    /**
     * Starts whatever activity handles the player's action with the category and channel ids as
     * extras. FLAG_ACTIVITY_NEW_TASK places it in a new task. Exceptions, such as no activity
     * handling the action, are caught and only printed.
     */
    private void playDestinedChannel(String categoryId, String chanId) {
        try {
            Intent intent = new Intent();
            intent.setAction("cn.beelive.intent.action.PLAY_DESTINED_CHANNEL");
            intent.putExtra("category_id", categoryId);
            intent.putExtra("channel_id", chanId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the right-hand grid to the category at position. Does nothing when the same
     * category is chosen again or categories are not loaded yet. For app categories it fills
     * downloadList with each channel's AppInfo; for other categories it clears the list.
     */
    private void selectCategory(int position) {
        if (selectedCategoryIndex != position) {
            if (categories != null) {
                selectedCategoryIndex = position;
                CategoryInfo info = categories.get(position);
                List<ChannelInfo> channels = info.getChannelInfos();
                if(downloadList == null){
                    downloadList = new ArrayList<AppInfo>();
                }
                // Cleared before refilling so entries from the previous category never remain.
                downloadList.clear();

                // app category need download
                if(!TextUtils.isEmpty(info.getType()) && info.getType().equals("1") && channels != null){
                    for(ChannelInfo channel: channels){
                        if(channel.getAppInfo() != null){
                            downloadList.add(channel.getAppInfo());
                        }
                        reloadList();
                    }
                } else {
                    downloadList.clear();
                    reloadList();
                }

                // The adapter is created on the first selection and then reused, with its channel
                // list swapped and the grid refreshed.
                if (channelAdapter == null) {
                    channelAdapter = new LiveChannelAdapter(appContext, channels);
                    channelRecyclerView.setAdapter(channelAdapter);
                } else {
                    channelAdapter.setChannels(channels);
                    channelRecyclerView.refresh();
                }

                if (channels != null && channels.size() > 0) {
                    positionText.setVisibility(View.VISIBLE);
                    // A fresh category shows 0 as the current position until a channel gets focus.
                    positionText.setText("0" + "/" + channels.size());
                    highlightPosition(0);
                } else {
                    positionText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both lists report their scroll moves here, so the flow view's focus frame follows items in
     * either list.
     */
    @Override
    public void onMoveTo(View oldChild, float offx, int movex, int movey, boolean noscroll) {
        flowView.moveTo(oldChild, offx, movex, movey, noscroll);
    }

    /**
     * Left empty because loading starts from loadArguments once the arguments are known valid.
     */
    @Override
    protected void loadData() {
    }

    /**
     * The numbers are saved as strings and parsed back with ParamUtils in loadArguments, so both
     * paths share one parsing rule.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("packageName", packageName);
        outState.putString("appId", appId);
        outState.putString("downloadUrl", downloadUrl);
        outState.putString("appSize", String.valueOf(appSize));
        outState.putString("appCode", String.valueOf(appCode));
        outState.putString("minVersionCode", String.valueOf(minVersionCode));
    }

    protected void loadArguments(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            packageName = savedInstanceState.getString("packageName");
            appId = savedInstanceState.getString("appId");
            downloadUrl = savedInstanceState.getString("downloadUrl");
            appSize = ParamUtils.parseLong(savedInstanceState.getString("appSize"));
            appCode = ParamUtils.parseInt(savedInstanceState.getString("appCode"));
            minVersionCode = ParamUtils.parseInt(savedInstanceState.getString("minVersionCode"));
        } else {
            Intent intent = getIntent();
            packageName = intent.getStringExtra("packageName");
            appId = intent.getStringExtra("appId");
            downloadUrl = intent.getStringExtra("downloadUrl");
            appSize = ParamUtils.parseLong(intent.getStringExtra("appSize"));
            appCode = ParamUtils.parseInt(intent.getStringExtra("appCode"));
            minVersionCode = ParamUtils.parseInt(intent.getStringExtra("minVersionCode"));
        }

        // Any empty string or a -1 number stops loading. Only the error tip is shown, with title
        // and category list hidden.
        if (ParamUtils.isEmpty(packageName) ||
                ParamUtils.isEmpty(downloadUrl) ||
                ParamUtils.isEmpty(appId) ||
                (appSize == -1) ||
                (appCode == -1) ||
                (minVersionCode == -1)) {
            titleView.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            showErrorTip();
        } else {
            // Title and category list stay hidden behind the loading view until bindData has
            // categories to show.
            loadingView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            LiveLoader loader = new LiveLoader(this);
            ListChannelAndTypeRequest request =
                    new ListChannelAndTypeRequest(this, loader);
            // The task carries callbackId and this activity as listener, so the result arrives in
            // onSuccess or onFailure.
            RequestTask task = new RequestTask(appContext, request, this, callbackId);
            appHelper.addTask(task);
        }
    }

    @Override
    protected void bindData() {
        // A null or empty category list shows the empty tip instead of the menus.
        if (categories != null && categories.size() > 0) {
            loadingView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.VISIBLE);
            MenuAdapter2 adapter = new MenuAdapter2(this, categories);
            categoryRecyclerView.setAdapter(adapter);
            categoryRecyclerView.requestFocus();
        } else {
            showEmptyTip();
        }
    }

    /**
     * Colours the first digits of the label, as many as position has. For position 12 in "12/30",
     * characters 0 to 2 ("12") are coloured. The colour comes from a string resource parsed by
     * Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    protected void highlightPosition(int position) {
        SpannableStringBuilder style = new SpannableStringBuilder(positionText.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.parseColor(getString(ColorIds.common_highlight))),
                0, String.valueOf(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        positionText.setText(style);
    }

    @Override
    public void onStart(int id) {
    }

    @Override
    public void onSuccess(int id, ClientResponse response) {
        if (callbackId == id) {
            AnalyticsEvents.reportLiveDataHttp(true);
            // need store categories
            categories = ((LiveLoader) response).getCategories();
            bindData();
        }
    }

    @Override
    public void onFailure(int id, ClientResponse response) {
        if (callbackId == id) {
            AnalyticsEvents.reportLiveDataHttp(false);
            showErrorTip();
        }
    }

    @Override
    protected void applyBackground() {
        // backgroundView is assigned before the base class applies the background, so it targets
        // this layout's drawee view.
        backgroundView = (SimpleDraweeView) findViewById(ViewIds.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected String getPageName() {
        return "LiveListActivity";
    }

    /**
     * Refreshes one channel cell from the downloadList entry at the same index. The entry's
     * getRank value is used as the download status and its getRating value as the progress. Cells
     * that are not LiveDownloadItemView are left as they are.
     */
    @Override
    protected void updateItemView(int index) {
        if (downloadList != null && index < downloadList.size()) {
            AppInfo app = downloadList.get(index);
            View target = channelRecyclerView.getItemView(index);
            if (target instanceof LiveDownloadItemView) {
                LiveDownloadItemView view = (LiveDownloadItemView) target;
                if(view != null && app != null) {
                    view.setDownloadStatus(app.getRank());
                    view.setTag(app.getPackageName(), app.getVersionCode());
                    view.setProgress(app.getRating());
                }
            }
        }
    }
}
