/*
 * Shows one app's details: the icon, a download button, a header view and a title bar that drives
 * a ViewPager of detail pages. A load starts with loadData, which sends an AppInfoRequest tagged
 * with a fresh taskId. onDetailLoaded or onDetailFailed then acts only on the response whose id
 * matches that taskId. A successful load fills downloadList and currentDetail, and bindData pushes
 * both into the views. Opening another app in the same activity (onNewIntent) pushes the shown
 * detail onto detailHistory, and the back key pops it and rebinds it without a new request.
 * showLoading and showContent switch between the loading state and the content state.
 */
package com.velbeno.store.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.AppDetailPagerAdapter;
import com.velbeno.store.adapter.TitleBarAdapter;
import com.velbeno.store.bean.AppDetailInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.HistoryAppFragment;
import com.velbeno.store.fragment.RelativeAppsFragment;
import com.velbeno.store.fragment.ScreenShotsFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.loader.AppDetailLoader;
import com.velbeno.store.request.AppInfoRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.AppDetailView;
import com.velbeno.store.widget.AppDownloadBtn;
import com.velbeno.store.widget.DefaultImageDrawable;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用详情界面
* @ClassName: AppDetailsActivity 
 */
public class AppDetailsActivity extends SimpleDownloadActivity implements FlowController.FlowControllerProvider {

    private View  detailLine;                           // 分隔线
    private SimpleDraweeView iconDraweeView;            // 应用icon
    private AppDownloadBtn downloadBtn;                 // 下载按钮
    private AppDetailView detailView;                   // 详情界面头部

    private MetroRecyclerView titleRecycler;            // 标题
    private ViewPager viewPager;                        // 内容viewPager

    private AppDetailInfo currentDetail;                // 当前正在显示的应用
    /**
     * A new id is taken for every load. The detail callbacks ignore any
     * response whose requestId differs.
     */
    private int taskId = DownloadManager.nextRequestId();  //请求任务id 
    private FlowView flowView;                          // 焦点
    private FlowController focusManager = new FlowController();
    private AppDetailPagerAdapter pagerAdapter;
    /**
     * Previously shown details, most recent on top. onNewIntent pushes currentDetail, which may
     * still be null if the earlier load never finished, and the back key pops entries to restore
     * them.
     */
    private Stack<AppDetailInfo> detailHistory = new Stack<AppDetailInfo>(); //跳转历史记录

    public static void start(Context context, String appId) {
        startFrom(context, appId, 0, null);
    }

    public static void startWithTracers(Context context, String appId, ArrayList<BaseTracer> tracers) {
        startFrom(context, appId, 0, tracers);
    }

    /**
     * Every start path ends here. The tracer list is only put in the intent when it is non-null,
     * and "from" defaults to 0 for the two shorter helpers.
     */
    public static void startFrom(Context context, String appId, int from, ArrayList<BaseTracer> tracers) {
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra("appID", appId);
        intent.putExtra("from", from);
        if (tracers != null) {
            intent.putParcelableArrayListExtra("extra_tracer_list", tracers);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.activity_appdetails_layout);

        // Content views stay hidden until bindData calls showContent, so the screen shows only the
        // loading view until a matching response arrives.
        showLoading();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Saves the detail being replaced so the back key can restore it after the new app has
        // loaded.
        detailHistory.push(currentDetail);

        // The icon is reset to a placeholder with a null URI, so the old app's icon is not shown
        // while the new one loads.
        iconDraweeView.getHierarchy().reset();
        iconDraweeView.getHierarchy().setPlaceholderImage(new DefaultImageDrawable(this.appContext));
        iconDraweeView.setImageURI(UriUtil.parseUriOrNull((String) null));
        showLoading();

        // load new app info
        setIntent(intent);
        loadData();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键时回到上一个应用详情
        int keyCode = event.getKeyCode();
        // Back steps through detailHistory before leaving the activity. A popped entry that is
        // null or has no app is dropped, and the key then falls through to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
            if (detailHistory.size() > 0) {
                currentDetail = detailHistory.pop();
                if (currentDetail != null && currentDetail.getApp() != null) {
                    AppInfo appInfo = currentDetail.getApp();
                    // The saved AppInfo is refreshed from the download files and becomes the only
                    // item of downloadList, so the button shows its current download state.
                    DownloadService.updateStateFromFile(appInfo);
                    downloadList.clear();
                    downloadList.add(appInfo);
                    bindData();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public FlowController getFlowController() {
        return focusManager;
    }

    @Override
    protected void initViews() {
        super.initViews();
        flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
        focusManager.setFlowView(flowView);
        focusManager.hide();

        detailLine = findViewById(AppResourceIds.ViewIds.detail_line);
        iconDraweeView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.icon_drawee_view);

        downloadBtn = (AppDownloadBtn) findViewById(AppResourceIds.ViewIds.app_download_btn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleItemAction(0);
            }
        });

        downloadBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus frame is moved onto the button with a scale of 1.0 whenever its focus
                // changes.
                focusManager.focusView(v, 1.0F);
            }
        });

        detailView = (AppDetailView) findViewById(AppResourceIds.ViewIds.app_detail_view);

        titleRecycler = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.detail_title_recycler);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1, 0);
        titleRecycler.setLayoutManager(layoutManager);
        titleRecycler.setAlwaysSelected();
        titleRecycler.setSelectedItem(0);
        String[] titles = this.getResources().getStringArray(
                AppResourceIds.ArrayIds.app_detail_title);
        TitleBarAdapter adapter = new TitleBarAdapter(this, titles);
        titleRecycler.setAdapter(adapter);

        titleRecycler.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View targetView, float offset, int parent, int view, boolean post) {
                focusManager.scrollToView(targetView, offset, parent, view, post);
            }
        });
        // Focusing or clicking a title selects the pager page at the same position without
        // animation, so titles and pages line up by index.
        titleRecycler.setOnItemFocusListener(new OnItemFocusListener() {

            @Override
            public void onItemFocus(View parent, View view, int position, int id) {
                viewPager.setCurrentItem(position, false);
            }
        });

        titleRecycler.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                viewPager.setCurrentItem(position, false);
            }
        });

        viewPager = (ViewPager) findViewById(AppResourceIds.ViewIds.viewpager);
        // With a limit of 3, neighbouring pages stay alive, so getFragment can return the
        // fragments that onPageSelected and the package callbacks query.
        viewPager.setOffscreenPageLimit(3);
        // The pager itself takes no focus, so key focus moves between the title bar, the button
        // and the views inside the pages.
        viewPager.setFocusable(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the title bar in step when the page changes by another route, such as
                // handleItemAction or bindData.
                titleRecycler.setSelectedItem(arg0);

                if (pagerAdapter.getFragment(arg0) instanceof ScreenShotsFragment) {
                    List<?> urls = ((ScreenShotsFragment) pagerAdapter.getFragment(arg0))
                            .getScreenUrls();
                    // If the selected page has a null or empty list, focus goes back to the title
                    // bar so it is not left on a page with nothing to focus. Pages of any other
                    // fragment type are left alone.
                    if (urls == null || urls.isEmpty()) {
                        titleRecycler.requestFocus();
                    }
                } else if (pagerAdapter.getFragment(arg0) instanceof RelativeAppsFragment) {
                    List<?> list = ((RelativeAppsFragment) pagerAdapter.getFragment(arg0))
                            .getAppList();
                    if (list == null || list.isEmpty()) {
                        titleRecycler.requestFocus();
                    }
                } else if (pagerAdapter.getFragment(arg0) instanceof HistoryAppFragment) {
                    List<AppInfo> list = ((HistoryAppFragment) pagerAdapter.getFragment(arg0))
                            .getAppList();
                    if (list == null || list.isEmpty()) {
                        titleRecycler.requestFocus();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    @Override
    protected void handleItemAction(int position) {
        // When the item at position has rank 0, the pager scrolls smoothly to page 1 before the
        // base class handles the action. The size check guards against a position past the end of
        // the list.
        if (downloadList != null && downloadList.size() > position
                && downloadList.get(position).getRank() == 0) {
            viewPager.setCurrentItem(1, true);
        }
        super.handleItemAction(position);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        String appId = intent.getStringExtra("appID");
        // The "from" extra is read but its value is not used here.
        intent.getIntExtra("from", 0);
        final AppDetailLoader loader = new AppDetailLoader(appContext);
        AppInfoRequest request = new AppInfoRequest(appContext, loader);
        request.setAppId(appId);
        // A new id is taken for each load. When a load replaces another, the older response no
        // longer matches taskId and is ignored.
        taskId = DownloadManager.nextRequestId();
        RequestTask task = new RequestTask(appContext, request, this, taskId);
        appHelper.execute(task);
    }

    /**
     * Requires currentDetail with a non-null app and a first entry in downloadList. onDetailLoaded
     * and the back key both set these before calling it.
     */
    @Override
    protected void bindData() {
        super.bindData();
        String appIdFrame = currentDetail.getApp().getDisplayId();
        String updateTime = currentDetail.getApp().getUpdateTime();
        AppInfo appInfo = downloadList.get(0);
        // The display id and update time from the detail's app are copied onto downloadList's
        // item, but only when they are non-empty. That item then becomes currentDetail's app, so
        // the header and the button share one AppInfo.
        if(!TextUtils.isEmpty(appIdFrame))
            appInfo.setAppId(appIdFrame);
        if(!TextUtils.isEmpty(updateTime))
            appInfo.setUpdateTime(updateTime);
        currentDetail.setApp(appInfo);

        showContent();
        // showContent runs first because focus can only be requested once the button is visible.
        CommonUtils.requestFocusWhenReady(downloadBtn);
        
        // A failure while loading the icon or the background is caught here, so the header, button
        // and pager are still bound.
        try {
            loadBackground();
        } catch (Exception e) { 
            e.printStackTrace();
        }

        detailView.setData(currentDetail);
        downloadBtn.setData(appInfo);

        // The adapter is created on the first bind only. Later binds, after onNewIntent or the
        // back key, reuse it through updateData.
        if (pagerAdapter == null) {
            pagerAdapter = new AppDetailPagerAdapter(currentDetail, this,
                    this.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updateData(currentDetail);
        }
        // Every bind opens on page 0, including a restore from history.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * loading成功显示内容区
     */
    private void showContent() {
        // Undoes showLoading, and the focus frame is turned on with smooth movement off.
        loadingView.setVisibility(View.GONE);
        focusManager.show();
        focusManager.setSmooth(false);
        downloadBtn.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
        titleRecycler.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        iconDraweeView.setVisibility(View.VISIBLE);
        detailLine.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides every content view and the focus frame, leaving only the loading view. It also hides
     * errorLayout, so a new load clears an earlier error.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        focusManager.hide();
        downloadBtn.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        titleRecycler.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        iconDraweeView.setVisibility(View.GONE);
        detailLine.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateItemView(int position) {
        // downloadBtn displays downloadList's item at position, which is 0 here, so the button
        // shows that item's state.
        downloadBtn.setData(downloadList.get(position));
    }

    // 加载应用图标, 并根据图标主色生成渐变背景
    private void loadBackground() throws Exception{
        String url = currentDetail.getApp().getIconUrl();
        // Nothing is loaded when the icon URL is empty, and the icon view and background are then
        // left as they are.
        if (!TextUtils.isEmpty(url)) {
            ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(UriUtil.parseUriOrNull(UrlConfig.buildMainUrl(url))).build();
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request);
            com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
            // The same request feeds two consumers: the decoded bitmap goes to the palette for the
            // background colour, and the drawee controller set below draws the icon.
            imagePipeline.fetchDecodedImage(request, this).subscribe(
                    new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {

                        @Override
                        protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {}

                        @Override
                        protected void onNewResultImpl(final Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                
                                // The copy is taken because the pipeline's bitmap may only be used
                                // during this callback, while the palette runs later and
                                // asynchronously. The copy is recycled after the palette is
                                // generated.
                                final Bitmap copy = Bitmap.createBitmap(bitmap);
                                Palette.Builder builder = Palette.from(copy);
                                if (builder != null) {
                                    builder.generate(new Palette.PaletteAsyncListener() {


                                        @Override
                                        public void onGenerated(Palette palette) {
                                            if (palette != null) {
                                                try {
                                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                                    if (swatch != null) {
                                                        // Each channel is masked and shifted out of the RGB
                                                        // value. For 0x3366CC, red is 0x33 = 51, green 0x66
                                                        // = 102 and blue 0xCC = 204. Each is then passed to
                                                        // interpolateColor together with the fixed values
                                                        // 26, 43 and 65.
                                                        int color = swatch.getRgb();
                                                        int red = CommonUtils.interpolateColor(
                                                                (color & 0xFF0000) >> 16, 1.0f,
                                                                26, 0.5f);
                                                        int green = CommonUtils.interpolateColor(
                                                                (color & 0x00FF00) >> 8, 1.0f,
                                                                43, 0.5f);
                                                        int blue = CommonUtils.interpolateColor(
                                                                color & 0x0000FF, 1.0f, 65,
                                                                0.5f);

                                                        int startRGB = Color.rgb(red, green, blue);
                                                        // The middle and end stops are 10 and 20 lower per
                                                        // channel, clamped at 0. A red of 15 gives 5 for the
                                                        // middle and 0 for the end, so the gradient gets
                                                        // darker from top to bottom.
                                                        int centerRGB = Color.rgb(
                                                                Math.max(0, red - 10),
                                                                Math.max(0, green - 10),
                                                                Math.max(0, blue - 10));
                                                        int endRGB = Color.rgb(
                                                                Math.max(0, red - 20),
                                                                Math.max(0, green - 20),
                                                                Math.max(0, blue - 20));
                                                        int[] bgColors = {
                                                                startRGB, centerRGB, endRGB
                                                        };
                                                        GradientDrawable bgGradient = new GradientDrawable(
                                                                GradientDrawable.Orientation.TOP_BOTTOM,
                                                                bgColors);
                                                        bgGradient.setShape(GradientDrawable.RECTANGLE);
                                                        backgroundView.setImageDrawable(bgGradient);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                // This is reached only when the palette is non-null,
                                                // so a null palette leaves the copy unrecycled.
                                                copy.recycle();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

            // The placeholder is set before the controller, so it shows until the icon has
            // decoded.
            iconDraweeView.getHierarchy().setPlaceholderImage(new DefaultImageDrawable(this.appContext));
            iconDraweeView.setController(controller);
        }
    }

    @Override
    public void onDetailLoaded(int requestId, ClientResponse loader) {
        // Responses from earlier loads carry an older id and are dropped, so a slow reply cannot
        // overwrite a newer app.
        if (requestId == taskId) {
            currentDetail = ((AppDetailLoader) loader).getDetail();
            if (downloadList == null) {
                // downloadList ends up with exactly one item: the loaded app, which bindData then
                // merges and binds.
                downloadList = new ArrayList<>();
            } else {
                downloadList.clear();
            }
            downloadList.add(currentDetail.getApp());
            bindData();
        }
    }

    @Override
    public void onDetailFailed(int requestId, ClientResponse loader) {
        if (requestId == taskId) {
            // A loader position of 2 shows the no-content message. Any other failure shows the
            // generic error tip.
            if (((AppDetailLoader) loader).getPosition() == 2) {
                showErrorMessage(AppResourceIds.StringIds.app_detail_no_content);
            } else {
                showErrorTip();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Data is loaded once the download service is connected, which means the first request
        // waits for that connection.
        loadData();
    }

    @Override
    protected void onPackageAdded(String pkgName) {
        super.onPackageAdded(pkgName);
        // Each fragment the adapter still holds gets onTitleChanged with the package name. Null
        // slots are skipped, and nothing happens before the first bind has created the adapter.
        if(pagerAdapter != null && viewPager != null){
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                SmartBaseFragment f = pagerAdapter.getFragment(i);
                if(f != null){
                    f.onTitleChanged(pkgName);
                }
            }
        }
    }

    @Override
    protected void onPackageRemoved(String pkgName) {
        super.onPackageRemoved(pkgName);
        // Works like onPackageAdded, but calls onSubtitleChanged on each fragment.
        if(pagerAdapter != null && viewPager != null){
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                SmartBaseFragment f = pagerAdapter.getFragment(i);
                if(f != null){
                    f.onSubtitleChanged(pkgName);
                }
            }
        }
    }

    @Override
    protected void applyBackground() {
        // backgroundView is set from this layout before the base method runs, so it is already
        // assigned when the base method executes. loadBackground later draws the gradient into it.
        backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected String getPageName() {
        
        // A fixed name is returned instead of the class name, so renaming the class does not
        // change it.
        return "AppDetailsActivity";
    }
}
