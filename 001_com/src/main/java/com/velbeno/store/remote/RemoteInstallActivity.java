/*
 * Shows the address of the on-device remote-install web server, and starts WebService when the
 * device has a local IP. Window flags and the no-title feature are set before super.onCreate. A
 * ScanTask is then queued, the layout is set, and the views are looked up. The port shown is 1122
 * or 1123 depending on the package name, which is the same choice WebService makes, so the two
 * must change together.
 */
package com.velbeno.store.remote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.activity.BaseActivity;
import com.velbeno.store.task.ScanTask;
import com.velbeno.store.task.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

/**
 * 远程安装activity
 */
public class RemoteInstallActivity extends BaseActivity.SimpleActivity {
    private TextView urlView;
    private Intent serviceIntent;

    @Override
    protected String getPageName() {
        return "RemoteInstallActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTitle = getString(StringIds.stat_remote_install_string);

        // 全屏显示,和下面的过滤器要卸载super.onCreate前面;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before any content is added, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        TaskExecutor.execute(new ScanTask());

        setContentView(LayoutIds.remote_install);

        // This must come after setContentView; otherwise findViewById returns null and urlView
        // stays null.
        initTitleAndUrl();

        serviceIntent = new Intent(this, WebService.class);
        // 检测本地wifi地址，并显示
        String localIpAddress = IpAddressUtils.getLocalIpAddress();

        // 断网时地址为null
        if (localIpAddress == null) {
            // With no address, the service is not started and the URL text is cleared.
            Toast.makeText(this, StringIds.msg_net_off, Toast.LENGTH_SHORT).show();
            urlView.setText("");
        } else {
            startService(serviceIntent);
            // Must match the port WebService binds for the same package name.
            int port = 1122;
            if (TextUtils.equals(this.getPackageName(), "baofeng.market")) {
                port = 1123;
            }

            urlView.setText("http://" + localIpAddress + ":" + port);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page start and end, and resume and pause, are paired between onResume and onPause so the
        // analytics calls always match.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    private void initTitleAndUrl() {
        ((TextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.tv_title)).setText(getString(com.velbeno.store.AppResourceIds.StringIds.remote_install));

        urlView = (TextView) findViewById(ViewIds.urlText);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void applyBackground() {
        // The background view is looked up here before delegating to the base implementation.
        backgroundView = (SimpleDraweeView) findViewById(ViewIds.background_drawee_view);
        super.applyBackground();
    }
}
