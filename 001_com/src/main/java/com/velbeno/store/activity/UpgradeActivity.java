/*
 * Runs the in-app upgrade dialog for a NewVersionInfo handed over by start(). The info is kept
 * across recreation through the saved state. initViews builds one of two layouts: the upgrade
 * prompt, or a "no upgrade" panel that shows the installed version. bindData needs
 * downloadService, so it runs from onServiceConnected. It reads the cached AppInfo and, based on
 * its rank, shows either a progress layout or the prompt with buttons. Button clicks go through
 * startInstall and handleDownloadStatus, which either install an APK already on disk or start a
 * download. The download callbacks then update the progress, show a retry state or close the
 * screen, gated by the initialized flag. A FlowView frame follows the focused button.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.store.widget.UpgradeProgressView;
import com.velbeno.ui.flow.FlowView;

import java.io.File;

/**
 * 升级Activity
 *
 */
public class UpgradeActivity extends BaseDownloadActivity implements View.OnClickListener, View.OnFocusChangeListener{

	/** 新版本信息 */
	private NewVersionInfo newVersionInfo;
	/** app信息 */
	private AppInfo appInfo;
	/** 当前升级View容器 */
	private View qrLayout, spanView, noUpdateLayout, dialogErrorLayout;
	/** 标题显示 */
	private StyledTextView titleView, upgradeButton, laterButton, cancelButton, upgradeVersionText,
			currentVersionText, newVersionText, tipText, progressText, qrTitle1, qrTitle2, noUpgradeTitle;
    /** 进度条 */
    private UpgradeProgressView progressView;
	/** 图标 */
	private ImageView iconView, iconNameView;
    /** 选框闪烁View */
    private FlowView flowView;

	/** 是否已经初始化 */
    private boolean initialized = false;
    /** 更新信息提示滚动View*/
    private ScrollView tipScrollView;

	/**
	 * The extra key "newVersionInfo" is the same key read in onCreate and written in
	 * onSaveInstanceState. The custom pending transition replaces the default activity animation.
	 */
	public static void start(Activity activity, NewVersionInfo newVersionInfo) {
        Intent upgradeIntent = new Intent(activity, UpgradeActivity.class);
        upgradeIntent.putExtra("newVersionInfo", newVersionInfo);
        activity.startActivity(upgradeIntent);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_xxx);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the info comes from the intent. After recreation it comes from the
		// bundle filled in onSaveInstanceState.
		if (savedInstanceState == null) {
			newVersionInfo = getIntent().getParcelableExtra("newVersionInfo");
		} else {
			newVersionInfo = savedInstanceState.getParcelable("newVersionInfo");
		}
		setContentView(R.layout.fragment_upgrade_dialog);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The prompt, progress and button views are looked up only in this branch. The other
		// branch builds only the "no upgrade" panel.
		if (newVersionInfo != null && newVersionInfo.isUpgradable()) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			qrTitle1 = (StyledTextView) findViewById(R.id.dlg_qr_title1);
			qrTitle2 = (StyledTextView) findViewById(R.id.dlg_qr_title2);

			// Each title has its sub-string drawn in the highlight color by buildHighlightText.
			qrTitle1.setText(buildHighlightText(R.string.dlg_qrcode_title, R.string.dlg_qrcode_title_sub, R.color.upgrade_sub_title_hl));
			qrTitle2.setText(buildHighlightText(R.string.dlg_qrcode_title2, R.string.dlg_qrcode_title2_sub, R.color.upgrade_sub_title_hl));

			qrLayout = findViewById(R.id.dlg_qr_layout);
			iconView = (ImageView) findViewById(R.id.imgv_upgrade_icon);
			iconNameView = (ImageView) findViewById(R.id.imgv_upgrade_icon_name);
			upgradeVersionText = (StyledTextView) findViewById(R.id.tv_upgrade_version);
			newVersionText = (StyledTextView) findViewById(R.id.tv_new_version);
			currentVersionText = (StyledTextView) findViewById(R.id.tv_current_version);

			tipText = (StyledTextView) findViewById(R.id.dlg_tip);
			progressView = (UpgradeProgressView) findViewById(R.id.progress);
			progressText = (StyledTextView) findViewById(R.id.tv_progress);
			dialogErrorLayout = findViewById(R.id.dlg_error_layout);

			tipScrollView = (ScrollView) findViewById(R.id.dlg_upgrade_tip_layout);
			// The tip scroll view cannot take focus, so key focus stays among the buttons.
			tipScrollView.setFocusable(false);

			spanView = findViewById(R.id.span);
			upgradeButton = (StyledTextView) findViewById(R.id.dlg_upgrade_btn);
			laterButton = (StyledTextView) findViewById(R.id.dlg_later_btn);
			cancelButton = (StyledTextView) findViewById(R.id.dlg_cancel_btn);
            flowView = (FlowView) findViewById(R.id.flow_view);

			// Each button moves the FlowView frame onto itself when its focus changes, and routes
			// clicks to onClick.
			upgradeButton.setOnFocusChangeListener(this);
			laterButton.setOnFocusChangeListener(this);
			cancelButton.setOnFocusChangeListener(this);

			upgradeButton.setOnClickListener(this);
			laterButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		} else {
            noUpgradeTitle = (StyledTextView) findViewById(R.id.tv_no_upgrade_title);
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			titleView = (StyledTextView) findViewById(R.id.tv_title);
			titleView.setText(getResources().getString(R.string.upgrade_title));
            noUpgradeTitle = (StyledTextView) findViewById(R.id.tv_no_upgrade_title);
            PackageInfo packageInfo = InstallHelper.getPackageInfo(appContext, appContext.getPackageName());
            noUpgradeTitle.setText(getString(R.string.dlg_current_version_v, packageInfo.versionName));
			noUpdateLayout = findViewById(R.id.rl_noupdate);
			noUpdateLayout.setVisibility(View.VISIBLE);
			// Set here because bindData does no further work when the version is not upgradable.
			initialized = true;
		}
	}

	@Override
	protected void bindData() {
		if (newVersionInfo != null && newVersionInfo.isUpgradable()) {
			appInfo = newVersionInfo.getAppInfo(appContext);
			// From here on, the object returned by the download service's cache drives everything:
			// its rank picks the layout and its rating feeds the progress bar.
			appInfo = downloadService.getCachedInfo(appInfo);

			if (!downloadService.isDownloading(appInfo)) {
				DownloadService.updateStateFromFile(appInfo);
			} else {
				// The rating is used as a fraction. onProgress multiplies it by 100, so for
				// example 0.42 is shown as "42%".
				progressView.setProgress(appInfo.getRating());
			}

			iconView.setVisibility(View.VISIBLE);
			newVersionText.setText(getString(R.string.dlg_new_version, newVersionInfo.getNewVersionName()));
			currentVersionText.setText(getString(R.string.dlg_current_version, newVersionInfo.getCurrVersionName()));

			// A rank of 1 or 9 shows the progress layout. Any other rank shows the prompt with its
			// description, QR area and buttons.
			if (appInfo.getRank() == 1 || appInfo.getRank() == 9) {
				progressText.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
				newVersionText.setVisibility(View.VISIBLE);
				currentVersionText.setVisibility(View.VISIBLE);
				if (!newVersionInfo.isLevelNormal()) {
					cancelButton.setVisibility(View.VISIBLE);
					// Focus can only be requested once the button has a size. The listener waits
					// for a layout pass that gives non-zero width and height, then removes itself
					// so it runs once.
					cancelButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int width = cancelButton.getWidth();
							int height = cancelButton.getHeight();
							if (width > 0 && height > 0) {
                                cancelButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								cancelButton.requestFocus();
							}
						}
					});
				}
			} else {
				String version = newVersionInfo.getNewVersionName();

                String upgradInfo = getString(R.string.boot_upgrade_title, version);
                // The version name is located inside the formatted title and only that span is
                // colored. For example, a three-character version found at index 5 highlights
                // characters 5 to 7.
                int startIndex = upgradInfo.indexOf(version);
                iconNameView.setVisibility(View.VISIBLE);
                upgradeVersionText.setText(
                    ParamUtils.highlight(
                        upgradInfo,
                        startIndex,
                        version.length(),
                        getResources().getColor(R.color.upgrade_sub_title_hl)
                    )
                );
                upgradeVersionText.setVisibility(View.VISIBLE);
                // 升级内容
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(newVersionInfo.getDesc());

                qrLayout.setVisibility(View.VISIBLE);
                // The upgrade button is shown in both cases. When isLevelNormal() is false, the
                // later button and the spacer between them are shown as well.
                if(newVersionInfo.isLevelNormal()){
                    upgradeButton.setVisibility(View.VISIBLE);
                }else {
                    upgradeButton.setVisibility(View.VISIBLE);
                    laterButton.setVisibility(View.VISIBLE);
					spanView.setVisibility(View.VISIBLE);
                }

                // A 200 ms delay lets the new views settle before focus and the FlowView frame
                // move to the upgrade button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.requestFocusWhenReady(upgradeButton);
                        flowView.moveTo(upgradeButton, 1.0f);
                    }
                }, 200);
			}

			initialized = true;
		} else if (newVersionInfo != null){
			appInfo = newVersionInfo.getAppInfo(appContext);
			initialized = true;
		}
	}

	/** 处理下载服务器对应的状态 */
	private void handleDownloadStatus() {
		Log.i("Catch","rootPath:"+ DownloadFiles.getRootPath(appContext));
		Log.i("UpgradeActivity","download status : " + appInfo.getRank());
		// Ranks 0, 3, 4 and 5 set rank 7 and start a download while the screen stays open. Ranks 1
		// and 9 do the same and then close the screen. Rank 2 installs the APK file for the app's
		// URL when that file exists. Any other rank does nothing.
		switch (appInfo.getRank()) {
            case 0:
            case 3:
            case 4:
            case 5:
                appInfo.setRank(7);
                downloadService.download(appInfo);
                break;
            case 1:
            case 9:
                appInfo.setRank(7);
                downloadService.download(appInfo);
                finish();
                break;
            case 2:
            {
                File apkFile = DownloadFiles.getFileByUrl(appContext, appInfo.getApkUrl());
                if (apkFile != null && apkFile.exists()) {
                    InstallHelper.install(getApplicationContext(), apkFile, getPackageName());
					if(newVersionInfo != null && appInfo != null) {
						// After installing, the screen closes when isLevelNormal() is false.
						if (TextUtils.equals(appInfo.getApkUrl(), appInfo.getApkUrl()) && !newVersionInfo.isLevelNormal()) {
							finish();
						}
					}
                }
                break;
            }
		}
	}

	/* 开始安装 **/
	private void startInstall() {
		// The file name comes from the new version's URL, and only a file that passes
		// DownloadFiles.isValidFile is installed directly.
		String apkName = DownloadFiles.getFileName(newVersionInfo.getUrl());
		File apkFile = DownloadFiles.getFileByName(appContext, apkName);

		if (apkFile != null && DownloadFiles.isValidFile(apkFile.getName())) {
			InstallHelper.installByPath(appContext, apkFile.getAbsolutePath(), getPackageName());
			if (!newVersionInfo.isLevelNormal()) {
				finish();
			}
		} else {
			// With no usable file, the prompt views are swapped for the progress layout before the
			// download is started below.
			iconNameView.setVisibility(View.GONE);
			upgradeVersionText.setVisibility(View.GONE);
			newVersionText.setVisibility(View.VISIBLE);
			currentVersionText.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			qrLayout.setVisibility(View.GONE);
			spanView.setVisibility(View.GONE);
			laterButton.setVisibility(View.GONE);
			upgradeButton.setVisibility(View.GONE);
			tipText.setVisibility(View.GONE);
			if(!newVersionInfo.isLevelNormal()) {
				cancelButton.setVisibility(View.VISIBLE);
                flowView.setVisibility(View.VISIBLE);
                // With smoothing off, the frame jumps straight to the cancel button after the 100
                // ms delay instead of sliding there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.requestFocusWhenReady(cancelButton);
                        flowView.setSmooth(false);
                        flowView.moveTo(cancelButton, 1.0f);
						flowView.setVisibility(View.VISIBLE);
                    }
                }, 100);
			} else {
                flowView.setVisibility(View.GONE);
            }
            // Starts or resumes the download according to the current rank.
            handleDownloadStatus();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the version info so onCreate can rebuild the screen after recreation.
		outState.putParcelable("newVersionInfo", newVersionInfo);
	}
	
	@Override
	protected String getPageName() {
		return "UpgradeActivity";
	}

	@Override
	protected void loadData() {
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

    /**
     * Colors the first occurrence of the sub string inside the text. For example, content "Scan to
     * upgrade" with sub "upgrade" highlights 7 characters from index 8.
     */
    private SpannableStringBuilder buildHighlightText(int textId, int subTextId, int color){
        String sub = getString(subTextId);
        String content = getString(textId);
        SpannableStringBuilder newWord = ParamUtils.highlight(content,
                content.indexOf(sub), sub.length(), getResources().getColor(color));

        return newWord;
    }

	@Override
	public void onClick(View view) {
        int id = view.getId();
		if (id == R.id.dlg_later_btn) {
			finish();
		} else if (id == R.id.dlg_upgrade_btn) {
			startInstall();
		} else if (id == R.id.dlg_cancel_btn) {
			onCancelClicked();
		}
	}

	private void onCancelClicked() {
		// Rank 5 is the retry path after onFailed. It resets the progress to 0%, hides the error
		// layout and restores the cancel button's normal text before downloading again. When
		// isLevelNormal() is true, the button and the frame are hidden as well.
		if (appInfo.getRank() == 5) {
			progressView.setProgress(0);
			progressView.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressText.setText("0%");
			dialogErrorLayout.setVisibility(View.GONE);
			cancelButton.setText(R.string.dlg_cancel_btn_text);
			if(newVersionInfo.isLevelNormal()) {
				cancelButton.setVisibility(View.GONE);
				flowView.setVisibility(View.GONE);
			}
			handleDownloadStatus();
		} else {
			handleDownloadStatus();
		}
	}

	@Override
	public void onStarted(String apkurl) {
		if (!isStopped() && !initialized) {
		}
	}

	@Override
	public void onPaused(String apkurl) {
		if (!isStopped() && !initialized) {
		}
	}

	@Override
	public void onProgress(String apkurl, long downloadedSize, long totalSize) {
		// Progress is drawn only after binding, and only for this app's URL. The percentage comes
		// from appInfo's rating rather than from the sizes passed in, and the int cast truncates,
		// so 0.999 shows "99%".
		if (!isStopped() && initialized && newVersionInfo != null && appInfo != null) {
			if(TextUtils.equals(apkurl, appInfo.getApkUrl())) {
				progressText.setText((int) (appInfo.getRating() * 100) + "%");
                progressView.setProgress(appInfo.getRating());
			}

		}
	}

	public void onDownloadResumed(String apkurl) {
		if (!isStopped() && !initialized) {
		}
	}

	@Override
	public void onCompleted(String apkurl, File apkFile) {
		if (!isStopped() && initialized && newVersionInfo != null && appInfo != null) {
			// A finished download of this app's URL closes the screen when isLevelNormal() is
			// false.
			if (TextUtils.equals(apkurl, appInfo.getApkUrl()) && !newVersionInfo.isLevelNormal()) {
				finish();
			}
		}
	}

	@Override
	public void onFailed(String apkurl) {
		if (!isStopped() && initialized && newVersionInfo != null && appInfo != null) {
			if(TextUtils.equals(apkurl, appInfo.getApkUrl())) {
				// On failure the error layout replaces the progress bar. The cancel button is
				// relabeled with the dlg_download_newly text and takes focus, so the next press
				// goes through onCancelClicked.
				dialogErrorLayout.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
                cancelButton.requestFocus();
                flowView.setVisibility(View.VISIBLE);
				cancelButton.setText(getString(R.string.dlg_download_newly));
			}
		}
	}

	@Override
	public void onCancelled(String apkurl) {
		if (!isStopped() && !initialized) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
		if (!isDown) {
			return super.dispatchKeyEvent(event);
		}
		int keyCode = event.getKeyCode();
		// Back always closes this screen and consumes the key. When the version is upgradable and
		// isLevelNormal() is true, it also finishes the application's main activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(newVersionInfo != null && newVersionInfo.isUpgradable()){
				if(!newVersionInfo.isLevelNormal()) {
					finish();
				}else {
					finish();
					BaseApplication baseApplication = BaseApplication.getInstance();
					baseApplication.mainActivity.finish();
				}
			}else {
				finish();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// bindData runs only here, once downloadService is available.
		bindData();
	}

    @Override
    public void onFocusChange(View view, boolean focused) {
        // This runs both when a button gains focus and when it loses focus, and each time it moves
        // the frame to that button.
        flowView.moveTo(view, 1.0f);
    }
}
