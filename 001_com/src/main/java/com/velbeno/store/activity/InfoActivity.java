/*
 * Shows a diagnostic report in one scrolling text view: this app's signing hashes, those of an
 * installed package sharing the system uid, the stored and live silent-install checks, and adb
 * status. The report is built on a worker thread by buildInfoText, once in onCreate and again on
 * each refresh, then handed to handler, which sets the text and hides the spinner on the main
 * thread. The reset button only writes two default preferences and arms silentFlagPending after
 * confirmation. The SilentInstallHelper reset waits for the next refresh. silentFlagPending is
 * read and written only under the activity's monitor.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbeno.clientcommon.install.AdbStatus;
import com.velbeno.clientcommon.install.SilentInstallHelper;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.widget.BeeProgressV2;

import java.util.List;

public class InfoActivity extends Activity implements View.OnClickListener {
    private TextView infoView = null;
    /**
     * Created in onCreate and then used from worker threads by buildInfoText for both the saved
     * values and the live checks.
     */
    private SilentInstallHelper installHelper = null;
    /**
     * Shown before each background build and hidden by handler once the text arrives.
     */
    private BeeProgressV2 progressView = null;
    private boolean silentFlagPending = false;

    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * creates it, which is the main thread here, so handleMessage may touch views. msg.obj is
     * always a String: either the report or the text of the exception that stopped it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            infoView.setText(text);

            progressView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstancetState) {
        super.onCreate(savedInstancetState);

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        setContentView(LayoutIds.activity_info);

        installHelper = new SilentInstallHelper(this);

        findViewById(ViewIds.btn_clear_install_flag).setOnClickListener(this);
        findViewById(ViewIds.btn_refresh).setOnClickListener(this);

        progressView = (BeeProgressV2) findViewById(ViewIds.small_progress);

        ScrollView scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The layout places the scroll view below the buttons; the margin leaves 20 between them.
        params.topMargin = 20;
        scrollView.setLayoutParams(params);

        infoView = (TextView) findViewById(ViewIds.view_info);
        progressView.setVisibility(View.VISIBLE);

        // buildInfoText scans every installed package and reads signatures, so it runs off the
        // main thread and posts its result back through handler.
        new Thread() {
            @Override
            public void run() {
                // obtainMessage takes a pooled Message already targeted at handler, so sendMessage
                // needs no other setup.
                Message msg = handler.obtainMessage();
                try {
                    msg.obj = buildInfoText();
                } catch (Exception e) {
                    msg.obj = e.toString(); // a package whose signature can't be read
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_clear_install_flag) {
            showResetFlagDialog();
        } else if (id == ViewIds.btn_refresh) {
            progressView.setVisibility(View.VISIBLE);

            new Thread() {
                @Override
                public void run() {
                    // silentFlagPending is set only by the dialog's confirm button. The config
                    // reset runs once, on the next refresh after confirming, and the flag is
                    // cleared as it is read.
                    boolean resetPending;
                    synchronized (InfoActivity.this) {
                        resetPending = silentFlagPending;
                        silentFlagPending = false;
                    }
                    if (resetPending) {
                        // The reset goes through a separate helper on the application context. The
                        // report below still reads through installHelper.
                        SilentInstallHelper installConfig = new SilentInstallHelper(getApplicationContext());
                        installConfig.reset();
                    }

                    Message msg = handler.obtainMessage();
                    try {
                        msg.obj = buildInfoText();
                    } catch (Exception e) {
                        msg.obj = e.toString(); // a package whose signature can't be read
                    }
                    handler.sendMessage(msg);
                }
            } .start();
        }
    }

    /**
     * Nothing on screen changes on confirm. Both preference writes go through commit, which writes
     * synchronously on the main thread. The armed flag only takes effect when refresh is pressed.
     * Cancel just dismisses.
     */
    private void showResetFlagDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否重置静默安装标志?");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                synchronized (InfoActivity.this) {
                    silentFlagPending = true;
                }
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(InfoActivity.this).edit();
                editor.putInt("silent_install_avaliable", -1);
                editor.putString("silent_install_deviceinfo", "");
                editor.commit();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Builds the report as one string of three sections with "\n" line breaks. Appending wrapLine
     * (2) line feeds after a section's last line leaves one empty line before the next header. Any
     * exception from the InstallHelper lookups propagates, and the caller shows its text instead
     * of the report.
     */
    private String buildInfoText() throws Exception {
        String text = "";
        String linefeed = "\n";
        int wrapLine = 2;

        // app的版本信息
        text += "app版本信息";
        text += linefeed + "包名: " + getPackageName();
        PackageInfo pkgInfo = InstallHelper.getPackageInfo(this, getPackageName());
        text += linefeed + "版本名称: " + pkgInfo.versionName;
        text += linefeed + "版本号: " + pkgInfo.versionCode;
        text += linefeed + "签名sha1：  " + InstallHelper.getSha1(this, getPackageName());
        text += linefeed + "签名md5：  " + InstallHelper.getMd5(this, getPackageName());

        String sysAppPkg = findSystemAppPackage();
        // When no package shares the system uid, both hash lines read null instead of calling the
        // lookups.
        if (sysAppPkg == null) {
            text += linefeed + "系统app的sha1: null";
            text += linefeed + "系统app的md5: null";
        } else {
            text += linefeed + "系统app的sha1: " + InstallHelper.getSha1(this, sysAppPkg);
            text += linefeed + "系统app的md5: " + InstallHelper.getMd5(this, sysAppPkg);
        }

        for (int i = 0; i < wrapLine; i++) {
            text += linefeed;
        }

        // 本地配置存储信息记录
        text += "本地配置存储信息记录";
        text += linefeed + "配置版本记录: " + installHelper.getSavedDeviceInfo();
        text += linefeed + "当前版本: " + installHelper.getDeviceInfo();
        // Compares the saved and current values with TextUtils.equals, so two nulls count as the
        // same and prints true.
        text += linefeed + "版本记录与当前版本是否相同: " +
                TextUtils.equals(installHelper.getSavedDeviceInfo(), installHelper.getDeviceInfo());

        // 101 is labelled SILENT_INSTALL_ENABLE and 102 SILENT_INSTALL_ENABLE_ROOT. Any other
        // value, for example -1, falls through to SILENT_INSTALL_DISABLE.
        int installPermit = installHelper.getInstallAvailable();
        String strInstallPermit = "SILENT_INSTALL_DISABLE";
        if (installPermit == 101) {
            strInstallPermit = "SILENT_INSTALL_ENABLE";
        } else if (installPermit == 102) {
            strInstallPermit = "SILENT_INSTALL_ENABLE_ROOT";
        }
        text += linefeed + "配置安装权限记录: " + strInstallPermit;

        // 实时检查权限记录
        text += linefeed + "实时检查权限记录";
        text += linefeed + "checkOnPermission: " + installHelper.hasInstallPermission();
        text += linefeed + "checkOnSinature: " + installHelper.hasSystemSignature();
        text += linefeed + "checkOnSystemApp: " + installHelper.isSystemApp();
        // The process id is only printed inside the label. The value after it is isSystemUid's
        // result.
        int pid = Process.myPid();
        text += linefeed + "checkOnUid:[" + pid + "]: " + installHelper.isSystemUid();
        text += linefeed + "checkOnTargetInstallation: " + installHelper.installTargetApk();

        for (int i = 0; i < wrapLine; i++) {
            text += linefeed;
        }

        // A new AdbStatus is created on every build, so each refresh reads its state afresh.
        AdbStatus adbStatus = new AdbStatus();
        text += "adb权限";
        text += linefeed + "adb是否存在: " + adbStatus.isAdbExists();
        text += linefeed + "adb使用状态: " + adbStatus.getAdbUsageStatus();
        text += linefeed + "adb checkEnable: " + adbStatus.isAdbCheckEnable();

        return text;
    }

    /**
     * Returns the package name of the first installed package, in PackageManager's list order,
     * whose sharedUserId is "android.uid.system". It returns null when the list is null or empty,
     * or when no package matches. GET_SIGNATURES is requested so the returned package's signatures
     * are included.
     */
    private String findSystemAppPackage() {
        String packageName = null;

        PackageManager pkgManeger = getPackageManager();
        List<PackageInfo> packageInfoList =
                pkgManeger.getInstalledPackages(PackageManager.GET_SIGNATURES);

        if (packageInfoList == null || packageInfoList.isEmpty()) {
            return packageName;
        }

        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo info = packageInfoList.get(i);
            if (TextUtils.equals("android.uid.system", info.sharedUserId)) {
                packageName = info.packageName;
                break;
            }
        }

        return packageName;
    }
}
