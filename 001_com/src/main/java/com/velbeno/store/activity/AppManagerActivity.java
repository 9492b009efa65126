/*
 * Lists installed third-party apps in a grid so the user can open or uninstall them from a remote.
 * loadData builds the list on a background thread and posts it as message 1 to the handler, which
 * stores it in apps and calls bindData to attach the adapter and show the position counter. The
 * app's own package name decides which apps are listed: one build lists every unchecked app except
 * itself, with priority apps first, and another lists only unchecked apps that have a launcher
 * entry. After loading, package add and remove callbacks keep apps and the adapter in step, and
 * the status broadcast redraws the matching item tags.
 */
package com.velbeno.store.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.ApkMibiAdapter;
import com.velbeno.store.bean.ApkDownloadInfo;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.database.LotteryAppDbHelper;
import com.velbeno.store.dialog.CommonDialogFragment;
import com.velbeno.store.task.ApkMibiStatusTask;
import com.velbeno.store.task.LoadInstalledAppsTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.AppPointManager;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.ApkMibiItemView;
import com.velbeno.store.widget.MenuTitleView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnItemLongClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AppManagerActivity extends BaseActivity.SimpleActivity {
	private static final String TAG = AppManagerActivity.class.getSimpleName();
	private MetroRecyclerView recyclerView;
	private TextView positionText;
	/**
	 * Shared list behind the adapter. The handler replaces it, and package callbacks change it in
	 * place, so after each in-place change the adapter is notified or rebuilt.
	 */
	private List<ApkDownloadInfo> apps;
	private ApkMibiAdapter adapter;
	private FlowView flowView;
	private ApkMibiStatusReceiver statusReceiver;
	/**
	 * Package names that own a launcher activity, with this app's own package removed. It is
	 * filled lazily by loadLauncherPackages.
	 */
	private ArrayList<String> launcherPackages;
	private MenuTitleView titleView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				apps = (List<ApkDownloadInfo>) msg.obj;
				bindData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.LayoutIds.activity_app_manager);
		// The receiver is registered before loading. A status broadcast that arrives before apps
		// is set does nothing, because refreshMibiTag checks apps first.
		registerActionReceiver();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
			// Cleared so that a later registerActionReceiver call registers a new receiver.
			statusReceiver = null;
		}
	}

	private void registerActionReceiver() {
		if (statusReceiver == null) {
			statusReceiver = new ApkMibiStatusReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.velbeno.store.intent.APK_MIBI_STATUS");
			this.registerReceiver(statusReceiver, intentFilter);
		}
	}

	private class ApkMibiStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velbeno.store.intent.APK_MIBI_STATUS".equals(action)) {
				String lazybuyId = intent.getStringExtra("appId");
				// The extra is read as "appId" and matched against ApkInfo.getDisplayId in
				// refreshMibiTag.
				refreshMibiTag(lazybuyId);
			}
		}

	}

	@Override
	protected void loadData() {
		new Thread() {
			public void run() {
				// The list is built on this thread and handed to the UI only through message 1.
				List<ApkDownloadInfo> apps = new ArrayList<ApkDownloadInfo>();
				// Waits for work already queued on the data pool, so getApkInfos sees the results
				// of any load that is still running.
				TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
				Map<String, ApkInfo> infos = LoadInstalledAppsTask.getApkInfos();
				// If the cache is still empty, a load is queued on the same pool and waited on
				// before the map is read again. If it stays null, an empty list is posted.
				if (infos == null || infos.size() == 0) {
					// 加载已安装的app
					TaskExecutor.getExecutor(ThreadPools.dataPool).execute(new LoadInstalledAppsTask(appContext));
					TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
					infos = LoadInstalledAppsTask.getApkInfos();
				}
				if (infos != null) {
					// 显示除自身外已安装的第三方应用
					if ("tv.welrevio".equals(AppManagerActivity.this.getPackageName())) {
						Set<Entry<String, ApkInfo>> set = infos.entrySet();
						Iterator<Entry<String, ApkInfo>> iterator = set.iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, ApkInfo> entry = iterator.next();
							ApkInfo info = entry.getValue();
							if (!info.isChecked() && !AppManagerActivity.this.getPackageName().equals(info.getPackageName())) {
								ApkDownloadInfo clientInfo = new ApkDownloadInfo();
								clientInfo.setApkInfo(info);
								// The paused flag records whether the download database already
								// knows this package.
								clientInfo.setPaused(LotteryAppDbHelper.getInstance().isAppDownloaded(info.getPackageName()));
								boolean isPriority = AppPointManager.getInstance().isPriority(clientInfo);
								// Each priority app goes to index 0. For example, scanning A
								// (normal), B (priority) and C (priority) gives [C, B, A], so
								// later priority apps end up ahead of earlier ones.
								if (isPriority) {
									// 优先的应用放在最前
									apps.add(0, clientInfo);
								} else {
									apps.add(clientInfo);
								}
							}
						}
					} else if ("baofeng.market".equals(getPackageName())) {
						// 只显示有桌面入口的第三方应用
						if (launcherPackages == null || launcherPackages.isEmpty()) {
							// Runs on this background thread and only when the cache is empty, so
							// the launcher query is done once per load.
							loadLauncherPackages();
						}
						Set<Entry<String, ApkInfo>> set = infos.entrySet();
						Iterator<Entry<String, ApkInfo>> iterator = set.iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, ApkInfo> entry = iterator.next();
							ApkInfo info = entry.getValue();
							if (!info.isChecked() && launcherPackages.contains(info.getPackageName())) {
								ApkDownloadInfo clientInfo = new ApkDownloadInfo();
								clientInfo.setApkInfo(info);
								clientInfo.setPaused(LotteryAppDbHelper.getInstance().isAppDownloaded(info.getPackageName()));
								apps.add(clientInfo);
							}
						}
					}
				}
				// 数据加载完成
				handler.obtainMessage(1, apps).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void initViews() {
		super.initViews();

		((TextView) this.findViewById(AppResourceIds.ViewIds.tv_title)).setText(getString(AppResourceIds.StringIds.title_app_manager));
		titleView = (MenuTitleView) findViewById(AppResourceIds.ViewIds.menu_title_view);
		titleView.setText(AppResourceIds.StringIds.menu_uninstall, AppResourceIds.StringIds.vod_menu);
		titleView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);

		recyclerView = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.recycler_view);
		recyclerView.setScrollType(0);
		MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 6, 1);
		layoutManager.setScrollEnabled(true);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View parent, View view, int position) {
				onItemClicked(position);
			}
		});

		recyclerView.setOnItemFocusListener(new OnItemFocusListener() {
			@Override
			public void onItemFocus(View parent, View view, int position, int from) {
				// The focus position is zero-based and shown one-based. highlightPosition must run
				// after setText because it reads the text back.
				positionText.setText((position + 1) + "/" + apps.size());
				highlightPosition((position + 1));
			}
		});

		recyclerView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View parent, View view, int position) {
				AnalyticsEvents.reportUninstallLongClick();
				// Only starts the uninstall. The list changes when onPackageRemoved later reports
				// the package.
				InstallHelper.uninstallApp(AppManagerActivity.this, apps.get(position).getApkInfo().getPackageName());
				return true;
			}
		});

		recyclerView.setOnMoveToListener(new OnMoveToListener() {
			@Override
			public void onMoveTo(View oldFocus, float offset, int direct, int state, boolean visible) {
				flowView.moveTo(oldFocus, offset, direct, state, visible);
			}
		});

		positionText = (TextView) findViewById(AppResourceIds.ViewIds.tv_apppos);
		positionText.setVisibility(View.GONE);
	}

	private void postInstallEvent(ApkInfo info) {
		String appId = info.getDisplayId();
		// The status task is queued only for a valid display id, and it runs on the status pool
		// rather than the data pool.
		if (ParamUtils.isValid(appId)) {
			TaskExecutor.getExecutor(ThreadPools.statusPool).execute(new ApkMibiStatusTask(appId));
		}
	}

	private void onItemClicked(int position) {

		final ApkDownloadInfo clientDownloadInfo = apps.get(position);
		final ApkInfo appInfo = clientDownloadInfo.getApkInfo();
		// The open-app dialog is offered only in the tv.welrevio build and only when the item's
		// mibi state is non-negative. Every other case launches directly.
		if (clientDownloadInfo.getPosition() >= 0 && TextUtils.equals("tv.welrevio", getPackageName())) {
			// 没有网络需要提示
			if (!NetworkUtils.isNetworkAvailable(appContext)) {
				showOpenAppDialog(appInfo.getPackageName(), appInfo.getName());
			} else {
				// With a network, the install event is queued before the launch, and no dialog is
				// shown.
				postInstallEvent(appInfo);
				AnalyticsEvents.reportOpenAppClick();
				CommonUtils.launchApp(appInfo.getPackageName());
			}
		} else {
			AnalyticsEvents.reportOpenAppClick();
			CommonUtils.launchApp(appInfo.getPackageName());
		}
	}

	private void showOpenAppDialog(final String packageName, String appName) {
		CommonDialogFragment fragment = (CommonDialogFragment) Fragment.instantiate(AppManagerActivity.this,
				CommonDialogFragment.class.getName());
		// The texts fill the title, the tip, the left (open) button and the right (login) button,
		// matching the listener below.
		fragment.setTexts(appName, getString(AppResourceIds.StringIds.apk_mibi_get_tip), getString(AppResourceIds.StringIds.apk_mibi_get_open), getString(AppResourceIds.StringIds.apk_mibi_get_login));
		fragment.show(AppManagerActivity.this.getSupportFragmentManager(), "open_app_dialog");
		fragment.setListener(new CommonDialogFragment.ButtonListener() {
			@Override
			public void onRightClick() {
				// 登陆
				ProfileActivity.start(AppManagerActivity.this);
			}

			@Override
			public void onLeftClick() {
				AnalyticsEvents.reportOpenAppClick();
				CommonUtils.launchApp(packageName);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a Menu key down is consumed. It returns true even when no item is selected or the
		// list is not loaded, and every other key and action goes to the superclass.
		boolean ret = true;
		int key = event.getKeyCode();
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (key == KeyEvent.KEYCODE_MENU) {
				if (recyclerView == null || apps == null) return ret;
				int position = recyclerView.getSelectedPosition();
				// Guards against the -1 or stale selection the grid can report.
				if (position >= 0 && position < apps.size()) {
					ApkDownloadInfo seledItem = apps.get(position);
					ApkInfo info = seledItem.getApkInfo();
					Log.i(TAG, "name:" + info.getName() + " packageName:" + info.getPackageName() + " versionCode:" + info.getVersionCode());
					AnalyticsEvents.reportUninstallMenu();
					InstallHelper.uninstallApp(this, info.getPackageName());
				}
			} else {
				ret = super.dispatchKeyEvent(event);
			}
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}

	// 高亮显示
	protected void highlightPosition(int index) {
		// Colors only the leading digits of the counter. For the text "12/40" and index 12, len is
		// 2, so "12" is highlighted. With index 0, the "0" in "0/5" is highlighted.
		SpannableStringBuilder style = new SpannableStringBuilder(positionText.getText().toString());
		int len = String.valueOf(index).length();
		style.setSpan(new ForegroundColorSpan(getResources().getColor(AppResourceIds.ColorIds.common_highlight)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positionText.setText(style);
	}

	@Override
	protected void bindData() {
		// When the activity is stopped nothing is bound, although apps has already been set by the
		// handler.
		if (!this.isStopped()) {
			super.bindData();
			loadingView.setVisibility(View.GONE);
			if (apps != null && apps.size() > 0) {
				// The adapter wraps the same list object, so the in-place inserts in
				// onPackageAdded show up through notifyItemInserted.
				adapter = new ApkMibiAdapter(this, apps, 0, false);
				recyclerView.setAdapter(adapter);
				recyclerView.requestFocus();
			} 
			updateEmptyState();
		}
	}

	private void updateEmptyState() {
		if (apps != null && apps.size() > 0) {
			positionText.setVisibility(View.VISIBLE);
			// The counter reads 0 until the grid has focus; after that it shows the selected index
			// plus one.
			int pos = 0;
			if (recyclerView != null) {
				if (recyclerView.hasFocus()) {
					pos = recyclerView.getSelectedPosition() + 1;
				}
				positionText.setText(pos + "/" + apps.size());
				highlightPosition(pos);
			} else {
				positionText.setText("0/" + apps.size());
				highlightPosition(0);
			}
			errorLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			flowView.setVisibility(View.VISIBLE);
		} else {
			// 没有可管理的已安装应用
			titleView.setVisibility(View.GONE);
			flowView.setVisibility(View.GONE);
			showErrorTextOnly(AppResourceIds.StringIds.app_manager_tip);
			positionText.setVisibility(View.GONE);
			positionText.setText("");
		}
	}

	@Override
	protected void onPackageAdded(String packageName) {
		super.onPackageAdded(packageName);
		// Events for this app's own package are ignored.
		if (!TextUtils.equals(packageName, getPackageName())) {
			ApkInfo info = LoadInstalledAppsTask.getApkInfo(appContext, packageName);
			if (info != null) {
				if ("baofeng.market".equals(getPackageName())) {
					// Reloaded on every install so that a new app's launcher activity is included
					// before the membership check.
					loadLauncherPackages();
					if (!launcherPackages.contains(packageName)) {
						// 不是桌面应用，不做处理
						return;
					}
				}
				// A null list means loading has not delivered yet. A one-item list and a new
				// adapter are created here.
				if (apps == null) {
					apps = new ArrayList<ApkDownloadInfo>();
					ApkDownloadInfo clientInfo = new ApkDownloadInfo();
					clientInfo.setApkInfo(info);
					AppPointManager.getInstance().isPriority(clientInfo);
					apps.add(clientInfo);
					adapter = new ApkMibiAdapter(this, apps, 0, false);
					recyclerView.setAdapter(adapter);
					recyclerView.requestFocus();
				} else {
					ApkDownloadInfo clientInfo = new ApkDownloadInfo();
					clientInfo.setApkInfo(info);
					boolean isPriority = AppPointManager.getInstance().isPriority(clientInfo);
					if (isPriority) {
						apps.add(0, clientInfo);
					} else {
						apps.add(clientInfo);
					}
					if (adapter != null) {
						// The inserted index mirrors where the entry was placed: 0 for a priority
						// app, otherwise the last index.
						adapter.notifyItemInserted(isPriority ? 0 : apps.size() - 1);
					} else {
						adapter = new ApkMibiAdapter(this, apps, 0, false);
						recyclerView.setAdapter(adapter);
						recyclerView.requestFocus();
					}
				}
				updateEmptyState();
				if (apps.size() > 0) {
					flowView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onPackageRemoved(String packageName) {
		super.onPackageRemoved(packageName);
		if (!TextUtils.equals(packageName, getPackageName())) {
			if (apps != null) {
				// Only the first entry with a matching package name is handled, and then the loop
				// stops.
				for (int i = 0; i < apps.size(); i++) {
					ApkDownloadInfo info = apps.get(i);
					if (TextUtils.equals(info.getApkInfo().getPackageName(), packageName)) {
						recyclerView.removeItem(i, apps);
						updateEmptyState();
						break;
					}
				}
				if (apps.size() == 0) {
					flowView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void applyBackground() {
		backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
		super.applyBackground();
	}

	private void refreshMibiTag(String appId) {
		// Every entry with a matching display id is updated, since the loop does not stop at the
		// first match. Its priority is re-evaluated, but its place in the list does not change.
		if (apps != null && apps.size() > 0) {
			for (int i = 0; i < apps.size(); i++) {
				ApkDownloadInfo temp = apps.get(i);
				if (TextUtils.equals(appId, temp.getApkInfo().getDisplayId())) {
					AppPointManager.getInstance().isPriority(temp);
					if (recyclerView != null) {
						ApkMibiItemView itemView = (ApkMibiItemView) recyclerView.getItemView(i);
						// Only an item whose view the grid returns is redrawn; a null view is
						// skipped.
						if (itemView != null) {
							itemView.setMibiTag(temp);
						}
					}
				}
			}
		}
	}

	private void loadLauncherPackages() {
		// Rebuilt from scratch on each call, so repeated calls do not pile up entries.
		launcherPackages = new ArrayList<>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo rf : list) {
			launcherPackages.add(rf.activityInfo.packageName);
		}
		// 过滤自身
		while (launcherPackages.contains(getPackageName())) {
			launcherPackages.remove(getPackageName());
		}
	}
}
