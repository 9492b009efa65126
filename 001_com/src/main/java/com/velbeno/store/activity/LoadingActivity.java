/*
 * Runs the startup screen: it clears old home data, starts the startup tasks, shows an ad, and
 * opens MainActivity only once two flags are both true. homeDataReady is set by HomeDataReceiver
 * when the local home-data broadcast arrives. adFinished is set by the ad listener, or by a
 * delayed Runnable for one package name. An ad click intent is kept in pendingIntent and launched
 * only after home data is ready. tryEnterMain is the single exit; each callback that changes a
 * flag calls it, and it finishes the activity once both flags hold.
 */
package com.velbeno.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.velbeno.ad.sdk.listener.AdListener;
import cn.velbeno.ad.sdk.util.AdManager;
import cn.velbeno.ad.sdk.widget.AppStartView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.AppInstallService;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.task.ActivationReporter;
import com.velbeno.store.task.BackgroundImageTask;
import com.velbeno.store.task.HomeDataTask;
import com.velbeno.store.task.InstalledAppSyncTask;
import com.velbeno.store.task.SignInCheckTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.BackgroundUtils;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity.SimpleActivity {
	private static final String TAG = LoadingActivity.class.getSimpleName();
	/**
	 * Set when the ad reports no ad, an error or completion, or when a pending ad intent fails to
	 * launch; for one package it is set only after skipAfterDelay's pause.
	 */
	private boolean adFinished;
	private boolean homeDataReady;
	private HomeDataReceiver receiver;
	private SignInCheckTask startupHelper;
	/**
	 * Holds the first intent handed over by an ad click; later ones are ignored while it is
	 * non-null, and it is cleared when launching it or MainActivity fails.
	 */
	private Intent pendingIntent;
	private SimpleDraweeView loadingBackgroundView;
	private Handler delayHandler;

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageTitle = getString(R.string.stat_loading_page_string);
		// Cleared before super.onCreate so data from an earlier run is not mistaken for ready
		// data; readiness here comes only from the broadcast.
		BaseApplication.getInstance().setHomeData(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		initTouchMode();
		// Registered before initServices queues HomeDataTask, so the update broadcast cannot be
		// sent before a receiver is listening.
		registerHomeDataReceiver();
		initServices();
		loadAd();
		AnalyticsEvents.reportLoadingStart();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Only for this package name is the loading background replaced by its own drawable.
		if (TextUtils.equals(getPackageName(), "baofeng.market")) {
			loadingBackgroundView = (SimpleDraweeView) this.findViewById(R.id.load_bg);
			BackgroundUtils.loadBackground(this, loadingBackgroundView, R.drawable.app_baofeng_bg);
		}
	}

	private void initServices() {
		AppInstallService.init();
		TaskExecutor.executeOnSecondary(new ActivationReporter());
		startupHelper = new SignInCheckTask();
		startupHelper.startCheck();
		TaskExecutor.execute(new HomeDataTask());
		TaskExecutor.execute(new BackgroundImageTask());
		TaskExecutor.executeOnPrimary(new InstalledAppSyncTask());
		tryEnterMain();
	}

	private void initTouchMode() {
		String deviceType = ParamUtils.getDeviceType(appContext);

		// Touch mode is turned on only for the two car device types; every other value, including
		// null, turns it off.
		if (TextUtils.equals(deviceType, "car") || TextUtils.equals(deviceType, "carocean")) {
			AppLog.debug(TAG, "initTouchMode On");
			BaseApplication.getInstance().setTouchEnabled(true);
		} else {
			AppLog.debug(TAG, "initTouchMode Off");
			BaseApplication.getInstance().setTouchEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageTitle); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageTitle);
		MobclickAgent.onPause(this);
	}

	private void loadAd() {
		AppStartView appStartView = (AppStartView) findViewById(R.id.app_start_view);
		appStartView.setAdListener(new AdListener() {
			@Override
			public void onNoAd() {
				Log.i(TAG, "onNoAd");
				// For that one package, the end of the ad is followed by a three-second pause
				// before leaving; other packages continue at once.
				if (TextUtils.equals(getPackageName(), "baofeng.market")) {
					skipAfterDelay();
				} else {
					adFinished = true;
					tryEnterMain();
				}

			}

			@Override
			public void onLoadSuccess(int materialType, int adPlayDuration) {
				Log.i(TAG, "onLoadSuccess materialType:" + materialType + "  adPlayDuration:" + adPlayDuration);
			}

			@Override
			public void onError(int errorCode) {
				Log.i(TAG, "onError:" + errorCode);
				if (TextUtils.equals(getPackageName(), "baofeng.market")) {
					skipAfterDelay();
				} else {
					adFinished = true;
					tryEnterMain();
				}
			}

			@Override
			public void onShowComplete() {
				Log.i(TAG, "onShowComplete");
				if (TextUtils.equals(getPackageName(), "baofeng.market")) {
					skipAfterDelay();
				} else {
					adFinished = true;
					tryEnterMain();
				}
			}

			@Override
			public void onAdIntent(Intent intent) {
				// Only the first ad intent is accepted; it is launched now if home data is ready,
				// otherwise HomeDataReceiver launches it later.
				if (pendingIntent == null) {
					pendingIntent = intent;
					startPendingIntent();
				}

			}

		});
	}

	// 首页数据和广告都结束后才进入主界面
	private void tryEnterMain() {
		// Both conditions must hold, so whichever of the ad callback and the broadcast comes
		// second does the actual exit.
		if (homeDataReady && adFinished) {
			if (startupHelper != null) {
				startupHelper.logoutIfNeeded();
			}
			try {
				AdManager.release();
				MainActivity.start(this);
			} catch (Exception e) {
				e.printStackTrace();
				pendingIntent = null;
			}
			AnalyticsEvents.reportLoadingExit();
			finish();
		}
	}

	private void startPendingIntent() {
		// Does nothing until home data is ready; the broadcast receiver calls this again once it
		// is.
		if (homeDataReady) {
			try {
				startActivity(pendingIntent);
				AdManager.release();
			} catch (Exception e) {
				e.printStackTrace();
				pendingIntent = null;
				adFinished = true;
				tryEnterMain();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
		receiver = null;
		if (delayHandler != null) {
			// Removes the pending delayed Runnable so it cannot call tryEnterMain after the
			// activity is destroyed.
			delayHandler.removeCallbacksAndMessages(null);
		}
	}

	private void registerHomeDataReceiver() {
		receiver = new HomeDataReceiver();
		IntentFilter filter = new IntentFilter("com.velbeno.store.intent.action.http_home_data_update");
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
	}

	private void skipAfterDelay() {
		delayHandler = new Handler();
		// 3 * 1000 ms gives a 3000 ms pause before adFinished is set and the exit is tried.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adFinished = true;
				tryEnterMain();
			}
		}, 3 * 1000);
	}

	private class HomeDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("com.velbeno.store.intent.action.http_home_data_update", intent.getAction())) {
				homeDataReady = true;
				// Once an ad intent is pending, the broadcast launches that intent first and then
				// tries MainActivity.
				if (pendingIntent != null) {
					startPendingIntent();
					// A non-null value means the launch succeeded; after a failed launch
					// startPendingIntent has already cleared it and called tryEnterMain itself.
					if (pendingIntent != null) {
						tryEnterMain();
					}
				} else {
					tryEnterMain();
				}

			}

		}
	}

}
