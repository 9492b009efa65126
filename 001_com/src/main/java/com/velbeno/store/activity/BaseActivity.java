/*
 * Common base for the store's screens. onCreate hooks the activity into the ad SDK, the
 * application's activity list and the shared RequestManager, and registers one broadcast receiver
 * that stays until onDestroy. Subclasses call setContentView, which runs initViews and then
 * applyBackground, so a subclass must set backgroundView before applyBackground passes it to
 * BackgroundUtils. The lifecycle callbacks keep the paused and stopped flags and pair the
 * analytics start and end calls. The receiver sends background changes, cached background files,
 * package results and login success to hooks that subclasses can override, and a cached background
 * is decoded on a worker thread before being handed back to the UI thread.
 */
package com.velbeno.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velbeno.ad.sdk.AdApi;
import cn.velbeno.ad.sdk.statistics.StatisticsEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zennetra.skydatasdk.SkyDataReport;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.BackgroundUtils;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.DeviceUtils;
import com.velbeno.store.utils.ImageUtils;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Declares RequestCallback but leaves its methods and the abstract data methods to subclasses;
 * SimpleActivity below supplies empty versions of all of them except getPageName.
 */
public abstract class BaseActivity extends FragmentActivity implements RequestCallback {
    /**
     * Copied from the application's commonConfig in onCreate, so it is null until super.onCreate
     * has run.
     */
    protected RequestManager appHelper;

    protected Context appContext;

    /**
     * Looked up in initViews, one by R.id.error_layout and one by android.R.id.progress. The show*
     * helpers dereference both, so any layout that uses those helpers must contain both views.
     */
    protected View errorLayout;
    protected View loadingView;

    private ActionReceiver actionReceiver;

    /**
     * Stays null unless a subclass assigns it. The receiver ignores background-change broadcasts
     * while it is null.
     */
    protected SimpleDraweeView backgroundView;
    /**
     * File URI of the last cached background loaded by loadBackgroundImage. It is kept so that the
     * previous image can be evicted from Fresco's memory cache on the next load, and the current
     * one at onDestroy.
     */
    private Uri backgroundUri;

    /**
     * True only from onPause until the next onStart or onResume; onStop and onDestroy set it back
     * to false.
     */
    public boolean paused = false;

    /**
     * Starts true and becomes false in onStart. The background loader checks it so that a stopped
     * activity does not swap its image.
     */
    private boolean stopped = true;
    /**
     * Set from SkyReporter.isInitialized() in onResume and reused in onPause, so the SkyDataReport
     * resume and pause calls stay paired even if the reporter finishes initializing in between.
     */
    private boolean reportEnabled = false;

    protected String pageTitle;
    
    /**
     * Compared with the broadcast's extra_background_ishome flag so that only activities of the
     * matching kind react to a background change; it is also passed to
     * BackgroundUtils.loadBackground.
     */
    protected boolean isHomeBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("BaseActivity", "onCreate");

        super.onCreate(savedInstanceState);
        AdApi.startAdAction(this);
        StatisticsEvent.getInstance().update();
        // Keeps the display on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        paused = false;
        // Turns off automatic per-activity duration tracking; pages are reported by name from
        // onResume and onPause instead.
        MobclickAgent.openActivityDurationTrack(false);
        appContext = getApplicationContext();
        BaseApplication basicApp = (BaseApplication) getApplication();
        // Adds this activity to the application's list; onDestroy removes it.
        basicApp.addActivity(this);
        appHelper = basicApp.commonConfig;
        registerActionReceiver();
    }

    public RequestManager getAppHelper() {
        return appHelper;
    }

    @Override
    public void setContentView(int layoutResID) {
        Log.d("BaseActivity", "setContentView");

        // Only this layout-id overload runs initViews and then applyBackground. Both look up
        // views, so they must run after the layout is inflated.
        super.setContentView(layoutResID);
        initViews();
        applyBackground();
    }

    /**
     * The receiver lives from onCreate to onDestroy, so its hooks also fire while the activity is
     * paused or stopped. The action strings must match the senders exactly, including their
     * spelling. Only senders that hold the app's signature permission reach it: the file-cache
     * action names a file that is loaded, and deleted if it does not decode.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbeno.store.intent.CHANGE_BACKGOURND");
        filter.addAction("com.velbeno.store.intent.action_notify_file_cache");
        filter.addAction("com.velbeno.store.intent.APP_ADDED2");
        filter.addAction("com.velbeno.store.intent.APP_REMOVED2");
        filter.addAction("com.velbeno.store.intent.APP_FAILED2");
        filter.addAction("com.velbeno.store.intent.LONGIN_SUCCESS");
        // Because no handler is given, onReceive runs on the main thread, which is why the
        // receiver can touch views directly.
        registerReceiver(actionReceiver, filter, "tv.welrevio.permission.STORE_BROADCAST", null);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        paused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdApi.resume(this);
        paused = false;
        // Page start and end are reported only when the subclass returns a non-empty page name;
        // onPause applies the same test so the calls come in pairs.
        if (!ParamUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageStart(getPageName());
        }
        MobclickAgent.onResume(this);

        reportEnabled = SkyReporter.isInitialized();
        // LoadingActivity is left out of this session reporting, here and in onPause.
        if (reportEnabled && !(this instanceof LoadingActivity)) {
            SkyDataReport.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdApi.pause(this);
        paused = true;
        if (!ParamUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageEnd(getPageName());
        }
        MobclickAgent.onPause(this);

        if (reportEnabled && !(this instanceof LoadingActivity)) {
            SkyDataReport.getInstance().onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = false;
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdApi.stopAdAction(this);
        paused = false;
        BaseApplication.getInstance().removeActivity(this);

        if (actionReceiver != null) {
            // The field is cleared after unregistering, so later code sees that no receiver is
            // registered.
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        // Evicts the last cached background from memory so it does not outlive the activity.
        if (backgroundUri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(backgroundUri);
        }
    }

    @Override
    public void finish() {
        // When the launching intent carries this extra, finishing first opens MainActivity.
        if (getIntent().getStringExtra("mipt_ad_extra_from_bee_ad") != null) {
            MainActivity.start(this);
        }
        super.finish();
    }

    /**
     * Whether the activity is currently stopped.
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * For tracers
     */
    public ArrayList<BaseTracer> getTracerList() {
        // Returns a new list on each call. It is empty, never null, when the intent has no
        // extra_tracer_list. The elements are cast without a check, so the extra must hold
        // BaseTracer instances.
        ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra(
                "extra_tracer_list");
        return list != null ? new ArrayList<BaseTracer>((ArrayList) list) : new ArrayList<BaseTracer>();
    }

    /**
     * Called from setContentView. Overrides should call super first so that errorLayout and
     * loadingView are set before they are used.
     */
    protected void initViews() {
        errorLayout = findViewById(R.id.error_layout);
        loadingView = findViewById(android.R.id.progress);
        // The on-screen back button is added only on touch-enabled devices, and only when the
        // layout contains the viewstub_back stub.
        if (BaseApplication.getInstance().isTouchEnabled()) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_back);
            if (stub != null) {
                stub.inflate();
                findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On MainActivity, when the app is the home launcher, back does not finish
                        // the activity; it shows a hint toast instead.
                        if (BaseActivity.this instanceof MainActivity) {
                            if (DeviceUtils.isHomeLauncher(appContext)) {
                                CustomToast.showShortRes(appContext, R.string.home_back_remend);
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key-down and each touch-down refreshes the ad SDK's statistics. The MotionEvent
        // constant works here because ACTION_DOWN is 0 in both KeyEvent and MotionEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StatisticsEvent.getInstance().update();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Counts only the first touch-down of a gesture, not moves or lifts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            StatisticsEvent.getInstance().update();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each show* helper hides the spinner and shows errorLayout. They differ only in the text they
     * set and in whether the error image stays visible.
     */
    protected void showErrorTip() {
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        ((TextView) errorLayout.findViewById(R.id.error_text)).setText(R.string.error_tip);
    }

    protected void showErrorMessage(int errorResId) {
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        ((TextView) errorLayout.findViewById(R.id.error_text)).setText(errorResId);
    }

    protected void showEmptyTip() {
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        ((TextView) errorLayout.findViewById(R.id.error_text)).setText(R.string.empty_tip);
    }

    protected void showErrorTextOnly(int errorResId) {
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.findViewById(R.id.error_image).setVisibility(View.GONE);
        ((TextView) errorLayout.findViewById(R.id.error_text)).setText(errorResId);
    }
    
    /**
     * Subclasses return the picture position they are waiting for. With the default of -1 the
     * file-cache broadcast never matches, because the receiver rejects -1.
     */
    protected int getDownloadPosition() {
        return -1;
    }

    /**
     * Called on the main thread when the matching broadcast arrives, with a null name if the
     * intent lacks the packageName extra. The receiver catches and prints any exception thrown
     * here and in the other two package hooks.
     */
    protected void onPackageAdded(String packageName) {
        // ignore
    }

    protected void onPackageRemoved(String packageName) {
        // ignore
    }

    protected void onPackageFailed(String packageName) {
        // ignore
    }
    
    /**
     * Called when the login-success broadcast arrives. Unlike the package hooks, an exception
     * thrown here is not caught.
     */
    protected void onLoginSuccess() {
    }

    /**
     * An inner class, so each broadcast reaches this activity's fields and overridden hooks.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String pkgName = null;
            String action = intent.getAction();
            if ("com.velbeno.store.intent.CHANGE_BACKGOURND".equals(action)) {
                if (backgroundView != null) {
                    String pathString = intent
                            .getStringExtra("extra_background_path");
                    boolean isHomeBackground = intent.getBooleanExtra(
                            "extra_background_ishome", false);
                    // A home-background broadcast is ignored by non-home activities, and the other
                    // way round.
                    if (BaseActivity.this.isHomeBackground == isHomeBackground) {
                        BackgroundUtils.changeBackground(context, backgroundView, pathString);
                    }
                }
            } else if ("com.velbeno.store.intent.action_notify_file_cache".equals(action)) {
                int position = intent.getIntExtra("extra_download_pic_position", -1);
                // Matches only when the broadcast's position equals getDownloadPosition(); a
                // missing extra defaults to -1 and is dropped.
                if (position != -1 && position == getDownloadPosition()) {
                    String cachedPath = intent.getStringExtra("extra_file_cache_path");
                    if (!ParamUtils.isEmpty(cachedPath)) {
                        // An empty or missing path is skipped.
                        loadBackgroundImage(cachedPath);
                    }
                }
            } else if ("com.velbeno.store.intent.APP_ADDED2".equals(action)) {
                pkgName = intent.getStringExtra("packageName");
                Log.i("Receiver", "PACKAGE_ADDED2:" + pkgName + BaseActivity.this.getClass().getName());
                try {
                    onPackageAdded(pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.velbeno.store.intent.APP_REMOVED2".equals(action)) {
                pkgName = intent.getStringExtra("packageName");
                Log.i("Receiver", "PACKAGE_REMOVED2:" + pkgName);
                try {
                    onPackageRemoved(pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.velbeno.store.intent.APP_FAILED2".equals(action)) {
                pkgName = intent.getStringExtra("packageName");
                Log.i("Receiver", "ACTION_PACKAGE_FAILED2:" + pkgName);
                try {
                    onPackageFailed(pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.velbeno.store.intent.LONGIN_SUCCESS".equals(action)) {
                onLoginSuccess();
            }
        }

    }

    /**
     * 实质是简化了BaseActivity中requestMgr的处理
     */
    public abstract static class SimpleActivity extends BaseActivity {
        /**
         * These empty overrides meet the abstract data methods and the RequestCallback methods, so
         * a subclass only has to supply getPageName.
         */
        @Override
        protected void bindData() {
        }

        @Override
        protected void loadData() {
        }

        @Override
        public void onRequestFailed(int requestId, ClientResponse response) {
        }

        @Override
        public void onRequestFinished(int requestId) {
        }

        @Override
        public void onRequestSuccess(int requestId, ClientResponse response) {
        }
    }

    /**
     * 获取当前activity pageName
     * 
     * @return pageName
     */
    protected abstract String getPageName();

    /**
     * load data via request manager
     */
    protected abstract void loadData();

    /**
     * Called by setContentView after initViews. If backgroundView is still null, that null is
     * passed on, so subclasses assign the view first, as BaseRankingActivity does.
     */
    protected void applyBackground() {
        BackgroundUtils.loadBackground(this, backgroundView, isHomeBackground);
    }

    /**
     * bind data to UI
     */
    protected abstract void bindData();

    /**
     * Called from imageLoadListener when Fresco sets a final image with non-null info.
     */
    protected void onImageLoaded() {
        // do nothing
    }

    protected void onImageLoadFailed() {
        // do nothing
    }

    /**
     * Starts a new thread on each call. If decoding throws, the file is deleted and nothing
     * changes on screen.
     */
    private void loadBackgroundImage(final String cachedPath) {
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    drawable = ImageUtils.loadDrawableFromFile(appContext, cachedPath);
                } catch (Exception e) {
                    new File(cachedPath).delete();
                    return;
                }
                final Drawable tempDrawable = drawable;
                // The decoded drawable is applied on the UI thread, since views may only be
                // changed there.
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity stopped while the file was decoding, the result is
                        // discarded.
                        if (!isStopped()) {
                            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = backgroundView.getHierarchy();
                            hierarchy.reset();
                            if (tempDrawable != null) {
                                hierarchy.setPlaceholderImage(tempDrawable);
                            }
                            final Uri backgroundUrl = com.facebook.common.util.UriUtil.parseUriOrNull("file://" + cachedPath);
                            CommonUtils.loadImage(appContext, backgroundView, backgroundUrl,
                                    imageLoadListener);
                            // The previous URI is evicted before it is replaced, so the memory
                            // cache keeps only the newest background this activity has loaded.
                            if (backgroundUri != null) {
                                Fresco.getImagePipeline().evictFromMemoryCache(backgroundUri);
                            }
                            backgroundUri = backgroundUrl;
                        }
                    }
                });
            }
        }.start();
    }

    private  ControllerListener<ImageInfo> imageLoadListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // A final image with null info is not reported as loaded.
            if(imageInfo != null) {// 加载成功
                onImageLoaded();
            }

        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

        }

        @Override
        public void onFailure(String id, Throwable throwable) {// 加载失败
            onImageLoadFailed();
        }
    };

}
