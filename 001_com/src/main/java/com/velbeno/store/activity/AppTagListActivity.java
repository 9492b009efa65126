/*
 * Shows the apps for one tag code by placing AppTagListFragment in the content container. The tag
 * code comes from the launch intent, or from saved state after recreation, and is passed to the
 * fragment as the "tagCode" argument. initViews calls loadData, which calls bindData straight away
 * with no request in between. The Menu key opens search with the tracer chain, and installs are
 * forwarded to the fragment. The ResourceHolder lives from onCreate to onDestroy.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.AppTagListFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.utils.ActivityLauncher;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ResourceHolder;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;

public class AppTagListActivity extends BaseActivity implements FlowController.FlowControllerProvider {

    /**
     * Static, so it is taken once when the class loads and is shared by every instance of this
     * activity.
     */
    private static final int pageId = DownloadManager.nextRequestId();

    private String tagCode;
    private View contentView;
    private ResourceHolder statsCache;
    private AppTagListFragment listFragment;
    protected SmartFragmentAdapter fragmentHelper;
    private FlowView flowView;
    private boolean autoFocus = true;
    private FlowController focusHelper = new FlowController();

    public ResourceHolder getResourceHolder() {
        return statsCache;
    }

    @Override
    public FlowController getFlowController() {
        return focusHelper;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTagCode(savedInstanceState);
        statsCache = new ResourceHolder();
        setContentView(AppResourceIds.LayoutIds.activity_app_category);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingView.setVisibility(View.GONE);
        contentView = findViewById(AppResourceIds.ViewIds.id_content);

        flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
        focusHelper.setFlowView(flowView);

        fragmentHelper = new SmartFragmentAdapter(this, AppResourceIds.ViewIds.content_layout);
        // Called only after fragmentHelper exists, because bindData shows the fragment through it.
        loadData();
    }

    private void readTagCode(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tagCode = savedInstanceState.getString("tagCode");
        } else {
            tagCode = getIntent().getStringExtra("tagCode");
        }
    }

    @Override
    public void onItemsLoaded(int id, ClientResponse obj) {
    }

    @Override
    public void onLoadError(int id, ClientResponse obj) {
        if (!this.isFinishing()) {
            showErrorTip();
        }
    }

    @Override
    public void onRequestFinished(int id) {
        // Removes the shared pageId whatever request id has finished.
        this.appHelper.removeRequest(pageId);
    }

    @Override
    protected void loadData() {
        // The content is hidden here and shown again by bindData in the same call.
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        bindData();
    }

    @Override
    protected void bindData() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("tagCode", tagCode);
        // The same tag is used by onPackageAdded to find this fragment again.
        fragmentHelper.showFragmentWithArgs("all_app_fragment_tag", AppTagListFragment.class.getName(), bundle);
        if (fragmentHelper != null) {
            listFragment = (AppTagListFragment) fragmentHelper.getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            AnalyticsEvents.reportSearchListMenu();
            SimpleTracer tracerSelf = new SimpleTracer(AppTagListActivity.class.getSimpleName());
            tracerSelf.setText("start_search_activity");
            tracerSelf.setTextA("keyevent_menu");
            ArrayList<BaseTracer> tracerList = getTracerList();
            // The search entry is reported with the existing tracer list before this activity's
            // tracer is appended. The appended list is what search receives.
            SkyReporter.reportEnterSearch(tracerSelf, tracerList);
            tracerList.add(tracerSelf);
            ActivityLauncher.startSearch(this, tracerList);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that readTagCode or onRestoreInstanceState can restore it after recreation.
        outState.putString("tagCode", tagCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        tagCode = savedInstanceState.getString("tagCode");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPackageAdded(String packageName) {
        SmartBaseFragment fragment = fragmentHelper.findFragment("all_app_fragment_tag");
        if (fragment != null && fragment instanceof SmartBaseFragment) {
            // Forwards only the package name; the fragment decides what to refresh.
            fragment.onItemUpdated(packageName);
        }
    }

    @Override
    protected void onDestroy() {
        if (statsCache != null) {
            // Released before the superclass teardown runs.
            statsCache.release();
        }
        super.onDestroy();
    }

}
