/*
 * Extends the Fresco launcher tile into a manager entry that shows a numeric badge of pending
 * upgrades or downloads, chosen by the action string received through onActionSet. Counting runs
 * on background pools, and each result reaches the main thread through flagHandler as the
 * message's what value. Both counts are static, so every instance shares them, and each badge
 * update also broadcasts whether their sum is above zero. onDataBound always posts a fresh count,
 * while recount, driven by upgrade or download events, posts only when the count changed or the
 * flag setting is off.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.SettingActivity;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.database.AppUpdateDbHelper;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.task.AppUpdateTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;

import java.io.File;

public class LaunchManagerBlockView extends LaunchFrescoBlockView{
	
	public LaunchManagerBlockView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LaunchManagerBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected int getLayoutId() {
		return AppResourceIds.LayoutIds.block_manager_layout;
	}
	
	@Override
	protected void onLaunchFallback() {
		super.onLaunchFallback();
		// All five extras must be non-empty before anything is installed or downloaded; otherwise
		// the fallback does nothing beyond the superclass.
		String downloadUrl = intent.getStringExtra("downloadUrl");
		String appId = intent.getStringExtra("appId");
		String appSize = intent.getStringExtra("appSize");
		String appCode = intent.getStringExtra("appCode");
		String packageName = intent.getStringExtra("packageName");
		if (!ParamUtils.isEmpty(downloadUrl)
				&& !ParamUtils.isEmpty(appId)
				&& !ParamUtils.isEmpty(appSize)
				&& !ParamUtils.isEmpty(appCode)
				&& !ParamUtils.isEmpty(packageName)) {
			if(!InstallHelper.isInstalled(context, packageName)){
				CustomToast.showShort(context,
						context.getString(AppResourceIds.StringIds.installing));
			}
			// Example: appSize "5242880" and a downloaded file of exactly 5242880 bytes installs
			// at once; any other length, or no file, starts the download again.
			File downloadFile = DownloadFiles.getDownloadedFile(context,
					downloadUrl);
			// Install right away if the complete APK was already downloaded
			if (downloadFile != null
					&& downloadFile.length() == ParamUtils
							.parseLong(appSize)) {
				InstallHelper.install(BaseApplication
						.getInstance(), downloadFile
						.getAbsolutePath(), packageName);
			} else {
				AnalyticsEvents
						.reportManagerApkDownload(packageName);
				DownloadService.startDownload(context, downloadUrl,
						appId, ParamUtils.parseLong(appSize),
						packageName, ParamUtils
								.parseInt(appCode));
			}
		}
	}

	/**
	 * These are shared by all instances and written from pool threads, and flagHandler adds them
	 * to set the broadcast flag.
	 */
	private static int upgradeCount;
	private static int appDownloadCount;

	private Handler flagHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The badge number is msg.what, so 3 pending items show "3" and 0 clears both the tag
			// drawable and the number. Any exception, including a failed cast when the poster is
			// not a NumTagDraweeView, is printed and dropped.
			try {
				((NumTagDraweeView) posterImage).setDataloaed(true);
				if (msg.what > 0) {
					((NumTagDraweeView) posterImage)
							.setTagDrawable(AppResourceIds.DrawableRes.v2_my_favorite_tag_selected);
					((NumTagDraweeView) posterImage).setTagNumber(String
							.valueOf(msg.what));
				} else {
					((NumTagDraweeView) posterImage).setTagDrawable(null);
					((NumTagDraweeView) posterImage).setTagNumber("");
				}

				Intent mIntent = new Intent("com.velbeno.store.intent.MANAGER_FLAG");
				// The flag covers both static counts, not just the one this tile displays.
				mIntent.putExtra("manager_flag", appDownloadCount + upgradeCount > 0);
				getContext().sendBroadcast(mIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private String intentAction;
	
	public void  recount(){
		// Any other action leaves the badge untouched, and intentAction stays null until
		// onActionSet runs.
		if(TextUtils.equals(intentAction, "com.velbeno.store.intent.AppUpgrade")){
			TaskExecutor.getExecutor(ThreadPools.UPGRADE_POOL)
			.execute(new Runnable() {

				@Override
				public void run() {
					if(!SettingActivity.isManagerFlagEnabled()){
						upgradeCount=0;
						flagHandler.sendEmptyMessage(0);
					}else{
					int count = AppUpdateDbHelper.getInstance().getCount();
					// An unchanged count posts no message, so no redraw or broadcast follows.
					if (count != upgradeCount) {
						upgradeCount = count;
						flagHandler.sendEmptyMessage(count);
					}
					}

				}
			});
		}else if(TextUtils.equals(intentAction,"com.velbeno.store.intent.AppDownload")){
			TaskExecutor.getExecutor(ThreadPools.DOWNLOAD_POOL)
			.execute(new Runnable() {

				@Override
				public void run() {
					
					if(!SettingActivity.isManagerFlagEnabled()){
						appDownloadCount=0;
						flagHandler.sendEmptyMessage(0);
					}else{
					int count = AppDownloadDbHelper.getInstance().countOtherPackageApps();
				
					if (appDownloadCount != count) {
						appDownloadCount = count;
						flagHandler.sendEmptyMessage(appDownloadCount);
					}
					}


				}
			});
		}
	}

	@Override
	public void onDataBound() {


		super.onDataBound();
		
		// Unlike recount, both branches post unconditionally, so a newly bound tile always gets a
		// badge; the upgrade branch also queues AppUpdateTask on the same pool before the count.
		if(TextUtils.equals(intentAction, "com.velbeno.store.intent.AppUpgrade")){
			TaskExecutor.getExecutor(ThreadPools.UPGRADE_POOL)
					.execute(new AppUpdateTask());
			TaskExecutor.getExecutor(ThreadPools.UPGRADE_POOL)
			.execute(new Runnable() {

				@Override
				public void run() {
					
					if(!SettingActivity.isManagerFlagEnabled()){
						upgradeCount=0;
						flagHandler.sendEmptyMessage(0);
					}else{
					upgradeCount = AppUpdateDbHelper.getInstance().getCount();
					flagHandler.sendEmptyMessage(upgradeCount);
					}

				}
			});
		}
		if(TextUtils.equals(intentAction,"com.velbeno.store.intent.AppDownload")){
			TaskExecutor.getExecutor(ThreadPools.DOWNLOAD_POOL)
			.execute(new Runnable() {

				@Override
				public void run() {
					if(!SettingActivity.isManagerFlagEnabled()){
						appDownloadCount=0;
						flagHandler.sendEmptyMessage(0);
					}else{
					appDownloadCount = AppDownloadDbHelper.getInstance().countOtherPackageApps();
					flagHandler.sendEmptyMessage(appDownloadCount);
					}
				}
			});
		}
		


	}
	

	
	@Override
	protected void onActionSet(String action,String extras) {
		super.onActionSet(action,extras);
		this.intentAction=action;
	}
	
	/**
	 * The package name is not used; either event recounts whichever kind this tile tracks.
	 */
	public void onUpgradeEvent(String pkgName){
		recount();
	}
	
	public void onDownloadEvent(String packageName){
		recount();
	}

}
