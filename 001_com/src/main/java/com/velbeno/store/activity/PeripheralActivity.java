/*
 * Fetches a picture named by picUrl for this page's background. The URL comes from the saved
 * instance state after recreation, otherwise from the launching intent, and onSaveInstanceState
 * stores it again. Once the views are ready, a non-empty URL is reported as a trace and then
 * downloaded by CategoryPicDownloadTask under this instance's sourceType, which
 * getDownloadPosition also returns. applyBackground points the base class at this layout's drawee
 * view. The data and loader callbacks are empty, and the loading view is never made visible.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.utils.UrlConfig;

public class PeripheralActivity extends BaseActivity {
    private static final String TAG = PeripheralActivity.class.getSimpleName();
    
    /**
     * A fresh id for each activity instance; the same value tags the picture download and is
     * returned from getDownloadPosition.
     */
    private int sourceType = DownloadManager.nextRequestId();
    

    private String picUrl;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // picUrl is resolved before super.onCreate, so it is already set for any base-class setup
        // that runs from there.
        if (savedInstanceState != null) {
            picUrl = savedInstanceState.getString("picUrl");
        } else {
            picUrl = getIntent().getStringExtra("picUrl");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peripheral);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picUrl", picUrl);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A null or empty URL skips both the trace report and the download, which leaves the
        // background untouched.
        if (!ParamUtils.isEmpty(picUrl)) {
            SkyReporter.reportSimpleTrace(createTracer(picUrl), getTracerList());
            // The relative picUrl is made absolute with UrlConfig.buildMainUrl before it is queued
            // on TaskExecutor.
            TaskExecutor.execute(new CategoryPicDownloadTask(UrlConfig.buildMainUrl(picUrl), sourceType));
        }
    }
    
    private SimpleTracer createTracer(String text) {
        SimpleTracer mTracer = new SimpleTracer(PeripheralActivity.class.getSimpleName());
        mTracer.setText(text);
        return mTracer;
    }
    
    @Override
    protected int getDownloadPosition() {
        return sourceType;
    }

    @Override
    public void onDataLoaded(int arg0, ClientResponse arg1) {

    }

    @Override
    public void onDataError(int arg0, ClientResponse arg1) {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void bindData() {

    }

    /**
     * Keeps the loading view invisible instead of showing it, because loadData fetches nothing on
     * this page.
     */
    protected void showLoading() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * A retry only hides the error layout, and loading stays invisible because there is no request
     * to repeat.
     */
    protected void onRetry() {
        errorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyBackground() {
        // backgroundView must be set before super.applyBackground so the base class works on this
        // layout's drawee view.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

	@Override
	public void onLoading(int downSize) {
		
	}
}
