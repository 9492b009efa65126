/*
 * Runs the home screen: a row of tabs in a title bar drives a ViewPager of fragment pages, with a
 * shared focus frame, a broadcast banner and a search icon around them. onCreate restores or reads
 * the cached home data, registers a receiver for manager and broadcast intents, starts background
 * tasks and then calls loadData. When the data has tabs, loadData binds the pager and title bar,
 * can start a version check and forwards any action passed to start. Selecting a tab and changing
 * pages keep each other in step through onItemFocus and onPageSelected. dispatchKeyEvent handles
 * the menu, back and up keys, and onPackageAdded and onPackageRemoved pass package changes on to
 * every page.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.adapter.HomeTitleAdapter;
import com.velbeno.store.adapter.HomeViewPageAdapter;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.BaseFragment;
import com.velbeno.store.fragment.ManageFragment;
import com.velbeno.store.loader.VersionLoader;
import com.velbeno.store.request.ClientVersionRequest;
import com.velbeno.store.task.ApkScanTask;
import com.velbeno.store.task.BroadcastTask;
import com.velbeno.store.task.ConfigFetchTask;
import com.velbeno.store.task.LoadInstalledAppsTask;
import com.velbeno.store.task.LoginTask;
import com.velbeno.store.task.StartupTask;
import com.velbeno.store.task.StorageCleanTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.task.UserSignStatusTask;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.tracer.TraceCounter;
import com.velbeno.store.utils.ActivityLauncher;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.DeviceUtils;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.BroadCastView;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.HomeUserHeadLayout;
import com.velbeno.store.widget.SearchIconView;
import com.velbeno.store.widget.CustomToast2;
import com.velbeno.ui.FlowHorScrollView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, FlowController.FlowControllerProvider,
		OnItemFocusListener {
	private MetroRecyclerView titleBar;
	private ViewPager pager;
	private HomeTitleAdapter titleAdapter;
	private HomeViewPageAdapter pagerAdapter;
	private View contentView;
	private HomeData homeData;
	private HomeBroadcastReceiver homeReceiver;
	private boolean tabHasFocus;
	private FlowView flowView;
	private BroadCastView broadCastView;
	private HomeUserHeadLayout userHeadLayout;
	private SearchIconView searchIcon;
	private CustomToast2 refreshTip = null;
	private boolean firstRefreshTip = true;
	/**
	 * Holds the flow view once initViews sets it and is shared with child screens through
	 * getFlowController; every focus move on this screen goes through it.
	 */
	private FlowController focusHelper = new FlowController();
	/**
	 * Static, so every instance uses the same id, and onRequestSuccess compares against it to pick
	 * out the version check answer.
	 */
	private static final int requestCode = DownloadManager.nextRequestId();
	/**
	 * Filled by the version check and read by checkUpgrade and getVersionInfo; it stays null until
	 * a check succeeds.
	 */
	private NewVersionInfo versionInfo;
	
	private RequestTask versionRequest;

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public FlowController getFlowController() {
		return focusHelper;
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// Only the action and appID extras of the calling activity's intent are copied, and only
		// when they are non-empty; loadData later fires that action once the home data is bound.
		String action = null; //launch there only when action string is not null
		String appID = null;
		if (activity.getIntent() != null) {
			Intent locIntent = activity.getIntent();
			action = locIntent.getStringExtra("action");
			appID = locIntent.getStringExtra("appID");
		}
		if (!TextUtils.isEmpty(action)) {
			intent.putExtra("action", action);
		}
		if (!TextUtils.isEmpty(appID)) {
			intent.putExtra("appID", appID);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object keeps a reference to this activity as its main activity.
		BaseApplication.getInstance().mainActivity = MainActivity.this;
		StartupTask.init();
		
		// After recreation the saved home data is pushed back into the application, because
		// loadData reads it from there rather than from the bundle.
		if (savedInstanceState != null) {
			tabHasFocus = savedInstanceState.getBoolean("isTabHasFocus");
			homeData = savedInstanceState.getParcelable("mHomeData");
			BaseApplication.getInstance().setHomeData(homeData);
		} else {
			// On a fresh start the tabs begin with focus; after recreation the saved focus state
			// is used instead.
			tabHasFocus = true;
		}

		setContentView(AppResourceIds.LayoutIds.activity_main);
		// The start event is reported only on a fresh launch, not after a recreation.
		if(savedInstanceState == null)
			AnalyticsEvents.reportMainStart();
		// The receiver and background tasks are set up before loadData, and onDestroy unregisters
		// the receiver.
		registerHomeReceiver();
		registerDataHandlers();
		refreshTip = new CustomToast2(appContext);
		loadData();

		// 初始化提示内存清理
		CustomToast.showShort(BaseApplication.getInstance(),
				BaseApplication.getInstance().getResources().getString(AppResourceIds.StringIds.memory_clean_tip));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Null until bindData has run, for example when the home data had no tabs.
		if(pagerAdapter != null) {
			pagerAdapter.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
	}

	private void registerHomeReceiver() {
		homeReceiver = new HomeBroadcastReceiver();
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("com.velbeno.store.intent.MANAGER_FLAG");
		homeFilter.addAction("com.velbeno.store.intent.MANAGER_UPDATE_FLAG");
		homeFilter.addAction("com.velbeno.store.intent.BROAD_CAST");
		registerReceiver(homeReceiver, homeFilter);
	}

	private class HomeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("com.velbeno.store.intent.MANAGER_FLAG".equals(action)) {
				// The flag is not changed while the title bar's selected position equals its child
				// count minus one; with 5 children, that is position 4.
				if (titleBar == null || titleBar.getSelectedPosition() != titleBar.getChildCount() - 1)
					setManagerFlagVisible(intent.getBooleanExtra("manager_flag", false));
			} else if ("com.velbeno.store.intent.MANAGER_UPDATE_FLAG".equals(action)) {
				// These broadcasts can arrive before bindData has created the pager.
				if (pagerAdapter == null || pager == null) {
					return;
				}
				int count = pagerAdapter.getCount();
				// Only the first ManageFragment found is refreshed; the loop stops there.
				for (int i = 0; i < count; i++) {
					BaseFragment fragment = pagerAdapter.getFragment(i);
					if (fragment != null && fragment instanceof ManageFragment) {
						((ManageFragment) fragment).refreshManagerBlocks();
						break;
					}
				}
			} else if ("com.velbeno.store.intent.BROAD_CAST".equals(action)) {
				ArrayList mHomeBroadCastItems = intent
						.getParcelableArrayListExtra("home_broad_cast");
				broadCastView.setData(mHomeBroadCastItems);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here and read back into tabHasFocus in onCreate, which passes it to
		// HomeTitleAdapter.
		outState.putBoolean("isTabHasFocus", titleBar.hasFocus());
		outState.putParcelable("mHomeData", homeData);
	}

	private void registerDataHandlers() {
		// The app-list scan and storage clean go to their own thread pools; the other five tasks
		// are submitted to the primary executor in this order.
		TaskExecutor.executeOnPool(new LoadInstalledAppsTask(appContext), ThreadPools.scanExecutor);
		TaskExecutor.executeOnPool(new StorageCleanTask(), ThreadPools.cleanExecutor);
		TaskExecutor.executeOnPrimary(new UserSignStatusTask());
		TaskExecutor.executeOnPrimary(new LoginTask());
		TaskExecutor.executeOnPrimary(new ConfigFetchTask());
		TaskExecutor.executeOnPrimary(new BroadcastTask());
		TaskExecutor.executeOnPrimary(new ApkScanTask());
	}

	@Override
	protected void initViews() {
		super.initViews();

		flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
		focusHelper.setFlowView(flowView);

		userHeadLayout = (HomeUserHeadLayout) findViewById(AppResourceIds.ViewIds.home_user_head_layout);
		broadCastView = (BroadCastView) findViewById(AppResourceIds.ViewIds.broad_cast_view);
		broadCastView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The last argument asks the frame to jump onto the banner at once instead of
					// animating across.
					focusHelper.scrollToView(v, 1.0f, 0, 0, true);
				}
			}
		});

		searchIcon = (SearchIconView) findViewById(AppResourceIds.ViewIds.search_icon_view);
		searchIcon.setOnSearchMoveToListener(new SearchIconView.SearchMoveListener() {
			@Override
			public void onMoveLeft() {
				// Leaving the search icon to the left selects the first tab, and leaving it to the
				// right selects the last, before focus returns to the title bar.
				titleBar.setSelectedItem(0);
				titleBar.requestFocus();
			}

			@Override
			public void onMoveRight() {
				titleBar.setSelectedItem(titleBar.getAdapter().getItemCount() - 1);
				titleBar.requestFocus();
			}

			@Override
			public void onFocusAnimate(View selectedItem, float value, int position, int lastPosition,
					boolean immediate) {
				// The icon's own padding is set on the frame before each move, so the frame fits
				// the icon and not the previous target.
				focusHelper.setPadding(searchIcon.getFlowPadding(), 0, searchIcon.getFlowPadding(),0);
				focusHelper.scrollToView(selectedItem, value, position, lastPosition, immediate);
			}
		});
		searchIcon.setOnSearchClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents.reportSearchMainClick();
				// The click path and the menu key in dispatchKeyEvent do the same work: report,
				// build a one-item tracer list, launch search, then record the event in
				// openSearch.
				SimpleTracer simpleTracer = new SimpleTracer(MainActivity.class.getSimpleName());
				simpleTracer.setText("start_search_activity");
				SkyReporter.report(simpleTracer ,null);

				ArrayList<BaseTracer> tracerList = new ArrayList<BaseTracer>();
				tracerList.add(simpleTracer);
				ActivityLauncher.startSearch(MainActivity.this, tracerList);

				openSearch();
			}
		});

		pager = (ViewPager) findViewById(AppResourceIds.ViewIds.viewpager);
		pager.setOnPageChangeListener(this);
		contentView = findViewById(AppResourceIds.ViewIds.content_layout);
		// Kept hidden until bindData has data to show; showErrorTip takes over when it has none.
		contentView.setVisibility(View.GONE);

		titleBar = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.titlebar);
		titleBar.setSelectAfterKeyDown();
		MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(this, 1, 0);
		titleBar.setLayoutManager(manager);
		titleBar.setAlwaysSelected();
		titleBar.setOnItemFocusListener(this);
		titleBar.setOnMoveToListener(new OnMoveToListener() {
			@Override
			public void onMoveTo(View itemView, float val, int selectedPos, int oldSelectedPos, boolean isSelected) {
				focusHelper.scrollToView(itemView, val, selectedPos, oldSelectedPos, isSelected);
			}
		});
		titleBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View parent, View view, int position) {
				// A click selects both the page and the tab, so the two stay in step even without
				// a focus change.
				pager.setCurrentItem(position);
				titleBar.setSelectedItem(position);
			}
		});
	}

	@Override
	protected void applyBackground() {
		// The flag and the background view have to be set before the base method runs, because it
		// works with them.
		isHomeBackground = true;
		backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
		super.applyBackground();
	}

	@Override
	protected void loadData() {
		homeData = BaseApplication.getInstance().getHomeData();
		// Binds only when cached home data has at least one tab. Otherwise the error tip shows.
		if (homeData != null && homeData.getTabs() != null && !homeData.getTabs().isEmpty()) {
			bindData();
			//auto upgrade
			if(TextUtils.equals("tv.welrevio", getPackageName()))
					startVersionCheck();
			Intent intent = getIntent();
			String action = intent.getStringExtra("action");
			String appID = intent.getStringExtra("appID");
			if (!TextUtils.isEmpty(action)) {
				// Fires an implicit intent with the action forwarded by start, plus appID when
				// present; if no activity handles it, the failure is only logged.
				Intent i = new Intent();
				i.setAction(action);
				if (!TextUtils.isEmpty(appID)) {
					i.putExtra("appID", appID);
				}
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Log.w("MainActivity", "no activity for action: " + action);
				}
			}
		} else {
			showErrorTip();
		}
	}
	
	private void startVersionCheck() {
		ClientVersionRequest request = new ClientVersionRequest(this, new VersionLoader(this));
		// The static request code ties the answer to onRequestSuccess, with this activity as the
		// listener.
		versionRequest = new RequestTask(this, request, requestCode);
		versionRequest.setListener(this);
		appHelper.execute(versionRequest);
	}

	@Override
	protected void bindData() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		pagerAdapter = new HomeViewPageAdapter(this, getSupportFragmentManager(), homeData.getTabs());
		// Setting the offscreen limit to the page count keeps every page's fragment alive, so the
		// loops over getFragment can reach them all.
		pager.setOffscreenPageLimit(pagerAdapter.getCount());
		pager.setAdapter(pagerAdapter);

		titleAdapter = new HomeTitleAdapter(this, homeData.getTabs(), tabHasFocus);
		titleBar.setAdapter(titleAdapter);

		// Focus goes to the title bar first, then selectSavedTab moves the selection to the start
		// page.
		titleBar.requestFocus();
		selectSavedTab();
	}

	private void selectSavedTab() {
		int code = SettingActivity.getStartPageCode();
		List<HomeData.HomeTableData> tabs = homeData.getTabs();
		// Selects the first tab whose code matches the start page set in settings; if none
		// matches, the selection is left unchanged.
		for (int i = 0; i < tabs.size(); i++) {
			HomeData.HomeTableData item = tabs.get(i);
			if (item.getTabCode() == code) {
				titleBar.setSelectedItem(i);
				break;
			}
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, ClientResponse response) {
		if(requestCode == MainActivity.requestCode) {
			VersionLoader loader = (VersionLoader) response;
			this.versionInfo = loader.getVersionInfo();
			checkUpgrade(false);
		}
	}
	
	public void checkUpgrade(boolean required) {
		// Because && binds tighter than ||, this reads as required || (versionInfo != null &&
		// upgradable). With required true, the upgrade screen opens even if versionInfo is still
		// null.
		if(required || versionInfo != null && versionInfo.isUpgradable())
			UpgradeActivity.start(this, versionInfo);
	}

	public NewVersionInfo getVersionInfo() {
		return versionInfo;
	}

	@Override
	public void onRequestFailed(int requestCode, ClientResponse response) {
	}

	@Override
	public void onRequestFinished(int requestCode) {
	}

	@Override
	public void onItemFocus(View parent, View view, final int position, int oldPosition) {
		int count = pagerAdapter.getCount();
		Log.i("MainActivity", "@onItemFocus:" + position + "/" + count);
		// Title items at or past the page count have no page to show, so the pager is only moved
		// for positions below it.
		if (position < count) {
			pager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// A block of the next page takes focus while that page is still off screen, where the frame
		// does not follow it; once the page settles the frame moves onto it.
		if (arg0 == ViewPager.SCROLL_STATE_IDLE && pager.hasFocus()) {
			focusHelper.focusView(pager.findFocus(), 1.1f);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reset on every page change, before the tab and scroll positions are updated.
		TraceCounter.getInstance().reset();
		// The old tab position is read before the selection moves, because the direction of the
		// turn comes from comparing it with the new one.
		int from = titleBar.getSelectedPosition();
		titleBar.setSelectedItem(position);
		
		// Adjusts where the other pages are scrolled to, but only while the title bar has focus.
		updateScrollViews(position);
		BaseFragment fragment = pagerAdapter.getFragment(position);
		ViewGroup page = fragment != null ? (ViewGroup) fragment.findView(AppResourceIds.ViewIds.scroll_view) : null;
		if (pager.hasFocus() && page != null) {
			// The remote turned the page: the focus enters at the edge it came from, the first shown
			// column after RIGHT and the last after LEFT (the pager's pick, the first focusable, is
			// handed on by the page's layout, since a focused block brings itself to front).
			int edge = position > from ? page.getScrollX() : page.getScrollX() + page.getWidth();
			View next = FocusFinder.getInstance().findNextFocusFromRect(page, new Rect(edge, 0, edge, 0),
					position > from ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
			if (next != null) {
				next.requestFocus();
			}
		}
		if(fragment != null && fragment instanceof ManageFragment) {
			// A detached fragment is skipped for the upgrade info, but the manager flag is still
			// hidden once its tab is shown.
			if(!fragment.isDetached())
				((ManageFragment)fragment).showUpgradeInfo();
			setManagerFlagVisible(false);
		}
		HomeData.HomeTableData homeTableData = homeData.getTabs().get(position);
		// A tab with its own background image shows it; otherwise the base background is applied
		// through the base method, not this class's override.
		if (homeTableData != null && !TextUtils.isEmpty(homeTableData.getBgImg())) {
			backgroundView.setImageURI(UriUtil.parseUriOrNull(homeTableData.getBgImg()));
		} else {
			super.applyBackground();
		}
	}
	

	private void updateScrollViews(int selectedPos) {
		if(titleBar.hasFocus()) {
			for(int i = 0; i < pagerAdapter.getCount(); i++) {
				BaseFragment fragment = pagerAdapter.getFragment(i);
				if (fragment == null) {
					continue;
				}
				FlowHorScrollView scrollView = (FlowHorScrollView) fragment.findView(AppResourceIds.ViewIds.scroll_view);
				if(scrollView != null) {
					// Pages at or after the selected one scroll to their start and earlier pages
					// to their end. With 4 pages and page 2 selected, pages 2 and 3 go to the
					// start and pages 0 and 1 to the end, so each page shows the side nearest the
					// selected one.
					if(i >= selectedPos) {
						scrollView.scrollToStart();
					} else {
						scrollView.scrollToEnd();
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// user, message, search
			if (userHeadLayout.isUserItemFocused()) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				AnalyticsEvents.reportSearchMainMenu();
				SimpleTracer simpleTracer = new SimpleTracer(MainActivity.class.getSimpleName());
				simpleTracer.setText("start_search_activity");
				SkyReporter.report(simpleTracer ,null);

				ArrayList<BaseTracer> tracerList = new ArrayList<BaseTracer>();
				tracerList.add(simpleTracer);
				ActivityLauncher.startSearch(MainActivity.this, tracerList);

				openSearch();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// if tab not select, return to selection
				if (!titleBar.hasFocus()) {
					titleBar.requestFocus();
					return true;
				}
				// else if tab is selected, but not home tab, change to home tab
				else if (titleBar.hasFocus() && titleBar.getSelectedPosition() != 0) {
					titleBar.setSelectedItem(0);
					return true;
				} else
				{
					// Under one package name, back on the first tab only shows a toast when this
					// app is the device's home launcher, and otherwise finishes; under any other
					// package name the exit recommendation screen opens instead.
					if (TextUtils.equals("baofeng.market", getPackageName())) {
						if (DeviceUtils.isHomeLauncher(appContext)) {
							CustomToast.showShort(appContext,
									BaseApplication.getInstance().getResources().getString(AppResourceIds.StringIds.home_back_remend));
							return true;
						}
						finish();
						return true;
					} else {
						ExitRecommendActivity.start(this);
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Up on the title bar works as a refresh gesture for every page except the manager
				// page.
				if (titleBar.hasFocus()) {
					BaseFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
					if (!(fragment instanceof ManageFragment)) {
						// The first up press only shows a hint. Later presses refresh the page
						// when it has more than one block, and show a different tip otherwise.
						if(firstRefreshTip) {
							firstRefreshTip = false;
							refreshTip.setText(AppResourceIds.StringIds.main_refresh_tip1);
							refreshTip.show();
						} else if(fragment.hasMultipleBlocks()) {
							fragment.refresh();
							refreshTip.setText(AppResourceIds.StringIds.main_refresh_tip2);
							refreshTip.show();
						} else {
							refreshTip.setText(AppResourceIds.StringIds.main_refresh_tip3);
							refreshTip.show();
						}
					}
				}
			}
		} 
		// Key-ups, and key-downs not consumed above, fall through to the normal dispatch so focus
		// can still move.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reports the search entry to analytics.
	 */
	private void openSearch() {
		String title = this.getResources().getString(AppResourceIds.StringIds.search);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("position", "-1");
		MobclickAgent.onEvent(this, "launcher_button_search", map);
	}

	private void setManagerFlagVisible(boolean visible) {
		if (titleBar != null && titleBar.getAdapter() != null) {
			int managerPos;
			// Finds the index of the first ManageFragment; with none, managerPos ends equal to the
			// page count.
			for (managerPos = 0; managerPos < pagerAdapter.getCount(); managerPos++) {
				BaseFragment fragment = pagerAdapter.getFragment(managerPos);
				if (fragment instanceof ManageFragment) {
					break;
				}
			}
			View view = titleBar.getItemView(managerPos);
			// getItemView can return null for a position with no bound item view, and then the
			// flag is left as it is.
			if (view != null) {
				View flagView = view.findViewById(AppResourceIds.ViewIds.img_flag);
				flagView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected void onPackageAdded(String packageName) {
		super.onPackageAdded(packageName);
		// Package events can arrive before bindData has created the adapter, so they are dropped
		// until then.
		if (pagerAdapter == null || pager == null) {
			return;
		}
		int count = pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			BaseFragment fragment = pagerAdapter.getFragment(i);
			if (fragment != null) {
				// Each existing page is told about the new package; pages whose fragment is null
				// are skipped.
				fragment.onItemUpdated(packageName);
			}
		}
	}

	@Override
	protected void onPackageRemoved(String packageName) {
		super.onPackageRemoved(packageName);
		if (pagerAdapter == null || pager == null) {
			return;
		}
		int count = pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			BaseFragment fragment = pagerAdapter.getFragment(i);
			if (fragment != null) {
				// Removal uses refreshItem where install uses onItemUpdated, and each non-null
				// page receives the package name.
				fragment.refreshItem(packageName);
			}
		}
	}

}
