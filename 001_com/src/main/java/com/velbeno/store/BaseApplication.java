/*
 * Sets up process-wide services when the application starts and gives activities shared state
 * through a static instance. onCreate prepares downloads and logging, then the request manager,
 * the install service and install callback, the Fresco image pipeline, an optional asset font and
 * the broadcast receivers. Activities register themselves on a stack, which answers which activity
 * is on top and whether it is paused. Home data and a touch-mode flag are also kept here, and the
 * flag is pushed into the static touch mode of FlowView and MetroRecyclerView.
 */
package com.velbeno.store;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.AppInstallService;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.log.LogInitializer;
import com.velbeno.store.activity.BaseActivity;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.receiver.InstallUmengEventReceiver;
import com.velbeno.store.receiver.PackageChangedReceiver;
import com.velbeno.store.receiver.UsbDeviceChangedReceiver;
import com.velbeno.store.receiver.UserRemoteCtrlReceiver;
import com.velbeno.store.task.InstallRequestQueue;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.ImagePostprocessor;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.flow.FlowView;

import java.util.Stack;

public class BaseApplication extends Application {

    /**
     * Assigned part-way through onCreate and never cleared, so it holds the single Application
     * object for the life of the process.
     */
    private static BaseApplication instance;

    public RequestManager commonConfig;

    private HomeData homeData;

    /**
     * Changed only through setTouchEnabled, which also forwards the value to the two view classes;
     * assigning the field directly would leave them out of step.
     */
    private boolean touchEnabled = false;

    public MainActivity mainActivity;

    /**
     * use custom typeface
     */
    public boolean useCustomFont = true;
    /**
     * Stays null until loadFont succeeds; when the asset cannot be loaded it stays null and
     * useCustomFont is turned off.
     */
    public Typeface customTypeface = null;

    public static int noIndex = -1;

    public InstallUmengEventReceiver installEventReceiver;
    /**
     * Activities are pushed in addActivity and taken out in removeActivity, so the top of the
     * stack is the most recently added activity still registered.
     */
    private Stack<BaseActivity> activityStack;

    public String processName = null;

    public BaseApplication() {
        // Built in the constructor so the receiver object exists before onCreate; its actions are
        // registered later in initInstall.
        installEventReceiver = new InstallUmengEventReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadFiles.init(this);
        AppLog.init(this);
        activityStack = new Stack<>();
        // Looked up once at startup from this context and the package name, and kept for later
        // readers of processName.
        this.processName = InstallHelper.getProcessName(this, getPackageName());
        initCommonManager();
        // The instance is published only after DownloadFiles, AppLog and the RequestManager are set up,
        // so getInstance() returns null inside those calls. Everything from LogInitializer onward
        // can use it.
        instance = this;
        LogInitializer.init(this);
        initInstall();
        initImageLoader();
        loadFont();
        registerReceivers();
    }

    private void registerReceivers() {
        registerReceiver(new UserRemoteCtrlReceiver(), new IntentFilter(
                "com.skyworth.qmz.push.action.RECEIVED_MESSAGE"));

        // One receiver instance is registered twice. A filter with a data scheme matches only
        // intents that carry data of that scheme, so the install-finished broadcast, which is
        // matched here by action alone, needs its own filter without the "package" scheme.
        PackageChangedReceiver packageChangedReceiver = new PackageChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        registerReceiver(packageChangedReceiver, intentFilter);

        IntentFilter installFinishedFilter = new IntentFilter();
        installFinishedFilter.addAction("com.velbeno.store.intent.APP_INSTALL_FINISHED");
        registerReceiver(packageChangedReceiver, installFinishedFilter);
        UsbDeviceChangedReceiver usbDeviceChangedReceiver = new UsbDeviceChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // Media mount and eject broadcasts carry a file: URI for the volume, so without this
        // scheme the filter would match none of them.
        filter.addDataScheme("file");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        registerReceiver(usbDeviceChangedReceiver, filter);
    }

    private void initInstall() {
        // install service
        new Thread() {
            @Override
            public void run() {
                // Started on its own thread, so onCreate goes on to the next steps without waiting
                // for the service call to return.
                AppInstallService.start(getApplicationContext());
            }
        }.start();

        // register event receiver
        installEventReceiver.registerActions(getApplicationContext());

        // Install requests made through InstallHelper are turned into queue entries keyed by the
        // package file path; the callback reports true in every case once the path is queued.
        InstallHelper.setInstallCallback(new InstallHelper.InstallCallback() {

            @Override
            public boolean onInstall(Context context, String pkgPath) {
                InstallRequestQueue.enqueue(pkgPath);
                return true;
            }
        });
    }

    private void initImageLoader() {
        // Both branches share the same memory cache settings; downsampling is switched on only on
        // API 21 (Lollipop) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setBitmapMemoryCacheParamsSupplier(new ImagePostprocessor())
                    .setDownsampleEnabled(true).build();
            Fresco.initialize(getApplicationContext(), config);
        } else {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setBitmapMemoryCacheParamsSupplier(new ImagePostprocessor())
                    .build();
            Fresco.initialize(getApplicationContext(), config);
        }
    }

    /**
     * Returns null until onCreate has reached its assignment of instance.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    private void initCommonManager() {
        commonConfig = RequestManager.getInstance();
    }

    public void loadFont() {
        // Runs only while the flag is set; a failed load clears it, so later calls return at once
        // and customTypeface stays null.
        if (useCustomFont) {
            try {
                customTypeface = Typeface.createFromAsset(getAssets(), "font.ttf");
            } catch (Exception e) {
                Log.e("BaseApplication", (e.getMessage() + ""));
                useCustomFont = false;
            }
        }
    }

    public void addActivity(BaseActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        if (activityStack != null) {
            // Stack.remove(Object) removes the first matching entry wherever it sits, not only the
            // top, so activities may unregister in any order.
            activityStack.remove(activity);
        }
    }

    public boolean isTopActivityActive() {
        // An empty or missing stack counts as active, so callers see true before any activity has
        // registered.
        if (activityStack == null || activityStack.size() == 0) {
            return true;
        }
        BaseActivity baseActivity = activityStack.peek();
        // Active means the top activity's paused flag is false.
        return !baseActivity.paused;
    }

    public BaseActivity getTopActivity() {
        // Returns null instead of throwing when no activity is registered.
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        BaseActivity baseActivity = activityStack.peek();
        return baseActivity;
    }

    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
    }

    public HomeData getHomeData() {
        return this.homeData;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        // The touch mode is static in both view classes, so the change reaches every FlowView and
        // MetroRecyclerView, not only those on screen.
        FlowView.setTouchMode(touchEnabled);
        MetroRecyclerView.setTouchMode(touchEnabled);
    }

    public boolean isTouchEnabled() {
        return this.touchEnabled;
    }
}
