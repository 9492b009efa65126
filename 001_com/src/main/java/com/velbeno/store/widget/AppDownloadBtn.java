/*
 * Shows one app's action label over a progress bar and keeps the label in step with download and
 * install state. setData stores the AppInfo, picks the label from its rank or, for other ranks,
 * from the installed version or a fully downloaded APK, and sets the bar from the rating. While
 * the view is attached, a registered InstallPrepareReceiver reads the stored AppInfo and switches
 * the label to the installing text when an install-prepare broadcast names the same package.
 */
package com.velbeno.store.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;

import java.io.File;

public class AppDownloadBtn extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Written by setData and read by the receiver; while it is still null the receiver ignores
     * every broadcast.
     */
    private AppInfo appInfo;
    /**
     * Non-null exactly while registered: attach skips registering when it is set, and detach
     * unregisters and clears it so the next attach registers again.
     */
    private InstallPrepareReceiver installReceiver;

    // Switches the label to "installing" once the install of the shown app is being prepared.
    private class InstallPrepareReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), "com.velbeno.store.intent.APP_INSTALL_PREPARE")) {
                if(appInfo == null) return;
                Bundle bundle = intent.getExtras();
                // Bundle getters return false and 0 for missing keys, so a broadcast without these
                // extras leaves the label unchanged.
                boolean installPrepare = bundle.getBoolean("extra_install_prepare");
                String packageName = bundle.getString("packageName");
                int installingType = bundle.getInt("extra_installing_type");
                // All three must hold: prepare true, type 102 and appInfo's package give the
                // installing text, while type 0 or another package changes nothing.
                if(installPrepare && isInstallingType(installingType)
                        && TextUtils.equals(packageName, appInfo.getPackageName())) {
                    statusText.setText(StringIds.installing);
                }
            }
        }

        /**
         * Accepts exactly 101, 102 and 103; any other code is not treated as installing.
         */
        private boolean isInstallingType(int installingType) {
            return (installingType == 101 || installingType == 102
                    || installingType == 103);
        }
    }

    public AppDownloadBtn(Context context) {
        this(context, null);
    }

    public AppDownloadBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppDownloadBtn(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        factory.inflate(LayoutIds.app_download_btn, this, true);
        setFocusable(true);
        progressBar = (ProgressBar) findViewById(ViewIds.id_app_download_status);
        statusText = (TextView) findViewById(ViewIds.id_tv_download_status);
        // Only the container takes focus; onFocusChanged copies its focus into the label's
        // selected state.
        statusText.setFocusable(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(gainFocus) {
            statusText.setSelected(true);
        }else{
            statusText.setSelected(false);
        }
    }
	/**
	 * appInfo must not be null, since its package name is read at once; ranks 1, 4 and 9 pick
	 * fixed labels and any other rank falls to the install checks.
	 */
	public void setData(AppInfo appInfo) {
	    this.appInfo = appInfo;
	    String pakckageName = appInfo.getPackageName();
	    int versionCode = appInfo.getVersionCode();
	    float rate = appInfo.getRating();
	    switch (appInfo.getRank()) {
        case 1:
            statusText.setText(StringIds.cancel_n_download);
            break;
        case 4:
            statusText.setText(StringIds.continue_download);
            break;
        case 9:
            statusText.setText(StringIds.wait_download);
            break;
        default:
            if(InstallHelper.isAppInstalled(BaseApplication.getInstance(), pakckageName)) {
                int oldVersionCode = InstallHelper.getInstalledVersionCode(BaseApplication.getInstance(), pakckageName);
                // Only a strictly newer listed version offers an update: listed 12 over installed
                // 10 shows update_app, listed 10 over installed 10 or 12 shows open.
                if(versionCode > oldVersionCode) {
                    statusText.setText(StringIds.update_app);
                }else {
                    statusText.setText(StringIds.open);
                }
            } else {
                // The installing text needs the downloaded file's length to equal the listed APK
                // size and InstallHelper to report that path as installing; a 4,000,000-byte file
                // for a 5,000,000-byte APK shows install.
                File file = DownloadFiles.getDownloadFile(BaseApplication.getInstance(),
                        DownloadFiles.getFileNameFromUrl(appInfo.getApkUrl()));
                if(file != null && file.length()==appInfo.getApkSize() && InstallHelper.isInstalling(file.getAbsolutePath())) {
                    statusText.setText(StringIds.installing);
                }else{
                    statusText.setText(StringIds.install);
                }
            }
            break;
        }
	    // The rating is scaled by 100 and rounded, so 0.75 sets the bar to 75.
	    progressBar.setProgress(Math.round(rate*100));
	}

	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
        if(installReceiver == null) {
            installReceiver = new InstallPrepareReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.velbeno.store.intent.APP_INSTALL_PREPARE");
            getContext().registerReceiver(installReceiver, filter);
        }
	}

	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    if(installReceiver != null) {
	        getContext().unregisterReceiver(installReceiver);
	        installReceiver = null;
	    }
	}
}
