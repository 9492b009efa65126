/*
 * Shows a web page, named by the "ad_url" intent extra and expanded by UrlConfig.buildMainUrl, in
 * a WebView sized to the full screen. initViews reads the intent, configures the WebView, installs
 * a WebViewClient and then calls loadAd. loadAd loads the URL and reports a trace, or shows the
 * empty tip when there is no URL. While a page loads the loading view is shown. A successful load
 * fades the WebView in and hides the loading view when the fade ends, and a load error hides the
 * WebView and shows the error tip. The Menu key reloads the page, and Back steps through the
 * WebView's history before falling through to the base handling.
 */
package com.velbeno.store.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.utils.UrlConfig;

public class TopicsAdActivity extends BaseActivity {

    private static final String TAG = TopicsAdActivity.class.getSimpleName();
    private String adUrl = null;
    private WebView webView = null;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_ad);
        loadData();
    }

    @Override
    public void initViews() {
        super.initViews();
        parseIntent();

        // Width and height are set to the display's pixel size, so the WebView fills the screen
        // whatever the layout file says.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        webView = (WebView) findViewById(R.id.webview_content);
        ViewGroup.LayoutParams viewParams = webView.getLayoutParams();
        viewParams.width = displayMetrics.widthPixels;
        viewParams.height = displayMetrics.heightPixels;
        webView.setLayoutParams(viewParams);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();

        // 设置webView背景透明 不透明 : 0 > 透明
        webView.setBackgroundColor(0);
        // Together with the transparent color above, this removes any background drawable, so the
        // activity's background shows through the page.
        webView.setBackgroundResource(0);

        // Below API 19 the page is made to fit the width with the SINGLE_COLUMN layout. On newer
        // versions overview mode plus a wide viewport do the same job. Each setting is written
        // only when it is not already on.
        if (Build.VERSION.SDK_INT < 19) {
            //让WebView自适应宽度
            if (!webSettings.getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            //让WebView自适应宽度
            if (!webSettings.getLoadWithOverviewMode()) {
                webSettings.setLoadWithOverviewMode(true);
            }
            if (!webSettings.getUseWideViewPort()) {
                webSettings.setUseWideViewPort(true);
            }
        }

        webView.setWebViewClient(new WebViewClient() {

            // Tracks whether the current load has failed, so onPageFinished knows whether to
            // reveal the page.
            private boolean loadFailed = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resets on every page start, so an earlier failure does not stop a later
                // successful load from fading in.
                loadFailed = false;
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a failed load, showErrorTip has already hidden the WebView, and returning
                // here keeps it hidden.
                if (loadFailed) {
                    return;
                }

                //初始化alpha=0的值
                webView.setAlpha(0);
                //恢复webView可见
                webView.setVisibility(View.VISIBLE);
                //webView渐现动画
                fadeInView(webView);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "store topic advertising failed, url: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
                loadFailed = true;
                showErrorTip();
            }
        });
        loadAd();
    }

    /**
     * 解析传递的参数，得到相关的广告请求地址
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // When there is no intent or the extra is absent, adUrl stays null and loadAd shows
            // the empty tip.
            adUrl = intent.getStringExtra("ad_url");
            if (!ParamUtils.isEmpty(adUrl)) {
                adUrl = UrlConfig.buildMainUrl(adUrl);
            }
        }
    }

    /**
     * 加载广告信息
     */
    private void loadAd() {
        if (adUrl != null) {
            webView.loadUrl(adUrl);
            // A trace is reported for each load attempt, including reloads from the Menu key.
            SkyReporter.reportSimpleTrace(createTracer(adUrl), getTracerList());
        } else {
            showEmptyTip();
        }
    }

    /**
     * 创建广告打印
     * @param url 广告请求地址
     */
    private SimpleTracer createTracer(String url) {
        SimpleTracer tracer = new SimpleTracer(TopicsAdActivity.class.getSimpleName());
        tracer.setText(url);
        return tracer;
    }

    /**
     * 分发按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled. Key-up events always go to the base class.
        final boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        if (!isDown) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            loadAd();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Back is consumed only while the WebView has history. Otherwise it reaches the base
            // class.
            webView.goBack();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void applyBackground() {
        // Assigned before the base call so that call works with this layout's background view.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    public void onRequestSuccess(int what, ClientResponse response) {

    }

    @Override
    public void onRequestFailed(int what, ClientResponse response) {

    }

    @Override
    public void onRequestCancelled(int what) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void showEmptyTip() {
        // The loading view and the WebView are both hidden, so only the base class's empty tip
        // stays on screen.
        loadingView.setVisibility(View.GONE);
        //隐藏webView
        webView.setVisibility(View.INVISIBLE);
        super.showEmptyTip();
    }

    @Override
    protected void showErrorTip() {
        loadingView.setVisibility(View.GONE);
        //隐藏webView
        webView.setVisibility(View.INVISIBLE);
        super.showErrorTip();
    }

    /**
     * webView 渐变显示动画效果
     */
    private void fadeInView(View webView) {
        // The view was set to alpha 0 before this, so the animation jumps to 0.35 and then rises
        // to fully opaque over 660 ms, slowing toward the end.
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(webView, "alpha", 0.35f, 1.0f);

        fadeInAnim.setDuration(660);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());
        fadeInAnim.setRepeatCount(0);

        fadeInAnim.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The loading view stays visible until the fade completes.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }
        });

        fadeInAnim.start();
    }


}
