/*
 * Shows a paged grid of apps for one tag code. Apps are fetched fifty at a time by
 * ObtainAppsByTagRequest through the activity's app helper and appended to a single list behind
 * one adapter. initViews sets up the grid, the sort-type view and the listeners, then starts the
 * first load. onItemsLoaded advances pageIndex and passes the CountedAppLoader to showData, which
 * appends the items and redraws the "focused/total" counter. Reaching the end of the grid requests
 * the next page while pages remain, and changing the sort type clears everything and first tries a
 * cached first page kept by the activity under "<tagCode>_<sortType>".
 */
package com.velbeno.store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.R;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.activity.AppTagListActivity;
import com.velbeno.store.activity.BaseActivity;
import com.velbeno.store.adapter.AppDetailAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppPage;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.CountedAppLoader;
import com.velbeno.store.request.ObtainAppsByTagRequest;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.TagTracer;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.MenuTitleView;
import com.velbeno.store.widget.StateChangeView;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;
import java.util.List;

public class AppTagListFragment extends SmartBaseFragment {
	private static final String TAG = AppTagListFragment.class.getSimpleName();

	private MetroRecyclerView recyclerView;
	private AppDetailAdapter adapter;

	private StateChangeView stateView;
	private StyledTextView positionText;
	private View smallProgressView;

	private int sortType;
	/**
	 * Items per request; the request offset is pageSize * (pageIndex + 1).
	 */
	private int pageSize = 50;
	/**
	 * Index of the last page received; -1 means none yet, so the first request starts at offset 0.
	 */
	private int pageIndex = -1;
	/**
	 * Derived from total in showData and restoreCachedList; compared with pageIndex to decide
	 * whether a scroll to the end loads more.
	 */
	private int pageCount;
	private int total;

	/**
	 * Set by loadData and cleared by every completion path and by resetState; while set, loadData
	 * returns at once, so repeated scroll-end events send no extra requests.
	 */
	public boolean loading = false;

	private String tagCode;
	private List<AppInfo> appList;
	private CountedAppLoader result;

	private FlowController listener;

	/**
	 * One-based position of the focused item, or 0 when the grid has no focus; shown as the left
	 * side of the counter.
	 */
	private int focusPosition = 0;
	private int requestId;

	/**
	 * Cleared when a load starts and set once showData or restoreCachedList has filled the grid.
	 */
	public boolean loaded = false;

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_applist_layout, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() is cast to BaseActivity, so any other host type throws ClassCastException
		// here.
		this.activity = (BaseActivity) getActivity();
		dataCallback = this.activity.getAppHelper();
		// The tag code is read on attach so the first request and the cache key use the tag from
		// the arguments.
		readTagCode();
	}

	private void readTagCode() {
		Bundle args = getArgs();
		// With no arguments, tagCode keeps its previous value.
		if (args != null) {
			tagCode = args.getString("tagCode");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (activity instanceof FlowController.FlowControllerProvider) {
			listener = ((FlowController.FlowControllerProvider) activity).getFlowController();
		}
		// The full-screen progress view stays hidden until loadData decides which progress view
		// fits.
		progressView.setVisibility(View.GONE);
		smallProgressView = rootView
				.findViewById(R.id.small_progress);
		smallProgressView.setVisibility(View.GONE);
		stateView = (StateChangeView) rootView
				.findViewById(R.id.stateView);
		positionText = (StyledTextView) rootView
				.findViewById(R.id.tv_apppos);
		positionText.setVisibility(View.GONE);
		recyclerView = (MetroRecyclerView) rootView
				.findViewById(R.id.all_app_recycler_view);
		MenuTitleView menuTitle = (MenuTitleView) rootView
				.findViewById(R.id.menu_title_view);
		menuTitle.setText(R.string.vod_menu_tip, R.string.vod_menu);

		MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(
				activity, 6, 1);
		layoutManager.setScrollEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setScrollType(0);

		appList = new ArrayList<AppInfo>();
		// The starting sort type is taken from the state view so the first request and the first
		// cache key match the sort the user sees.
		sortType = stateView.getCurrentSortType();
		bindListeners();
	}

	private void bindListeners() {
		recyclerView.setOnItemFocusListener(new OnItemFocusListener() {
			@Override
			public void onItemFocus(View convertView, View focusedView, int position,
					int sectionPosition) {
				// Converts the zero-based adapter position to a one-based count; focusing position
				// 0 with total 120 shows "1/120" with "1" highlighted.
				focusPosition = position + 1;
				positionText.setText(focusPosition + "/" + total);
				highlightPosition(focusPosition);
			}
		});
		recyclerView
				.setOnScrollEndListener(new MetroRecyclerView.OnScrollEndListener() {
					@Override
					public void onScrollToStart(int direction) {
					}

					@Override
					public void onScrollToEnd(int direction) {
						// load the next page while more pages remain
						if (pageIndex < pageCount - 1) {
							// pageIndex is the last page loaded; with total 120, pageCount is 3,
							// so scrolling to the end after page 1 loads page 2, and after page 2
							// nothing is loaded.
							loadData();
						}
					}
				});
		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View convertView, View clickedView, int position) {
				// The tracer records tag, sort, position and app, is reported as entering a
				// subpage and is then added to the activity's tracer list, which travels to the
				// details screen in the intent.
				TagTracer tracer = createTracer(position);
				ArrayList<BaseTracer> tracerList = ((BaseActivity) getActivity())
						.getTracerList();
				SkyReporter.reportEnterSubpage(tracer, tracerList);
				tracerList.add(tracer);
				Intent intent = new Intent(activity,
						AppDetailsActivity.class);
				// The details screen is reached through this action, limited to this app's
				// package, with the item's display id as "appID".
				intent.setAction("com.velbeno.store.intent.APPID");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("appID",
						appList.get(position).getDisplayId());
				intent.putParcelableArrayListExtra(
						"extra_tracer_list", tracerList);
				startActivity(intent);
			}
		});
		recyclerView.setOnMoveToListener(new OnMoveToListener() {
			@Override
			public void onMoveTo(View item, float offset,
					int rowChange, int columnChange, boolean round) {
				listener.scrollToView(item, offset, rowChange,
						columnChange, round);
			}
		});
		stateView.setOnSortTypeChangeListener(new StateChangeView.SortTypeChangeListener() {
			@Override
			public void onSortTypeChanged(View anchor, int type) {
				// The anchor is scrolled into view and the state view updated on every selection,
				// but data reloads only when the type actually differs from the current one.
				listener.scrollToView(anchor, 1.0F, 0, 0,
						true);
				stateView.setCurrentType(type);
				if (type != sortType) {
					sortType = type;
					onArgsUpdated();
				}
			}
		});
		recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus resets the counter to "0/total".
				if (!hasFocus) {
					focusPosition = 0;
					positionText.setText(focusPosition + "/" + total);
					highlightPosition(focusPosition);
				}
			}
		});
		// The first page is requested only after every listener is attached, so its results reach
		// a fully wired grid.
		loadData();
	}

	private TagTracer createTracer(int position) {
		TagTracer tracer = new TagTracer(
				AppTagListActivity.class.getSimpleName());
		tracer.setTagCode(tagCode);
		tracer.setSortType(sortType);
		tracer.setClickPosition(position);
		tracer.setAppInfo(new AppTraceInfo(appList.get(position)));
		return tracer;
	}

	// colours the leading position number of the "position/total" text
	protected void highlightPosition(int temp) {
		// The span covers as many characters as temp has digits; with the text "12/120" and temp
		// 12 the first two characters are coloured. Callers set the text to start with temp just
		// before calling.
		SpannableStringBuilder sb = new SpannableStringBuilder(
				positionText.getText().toString());
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.common_highlight)), 0, String.valueOf(temp)
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positionText.setText(sb);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyHandled(int KeyCode) {
		return false;
	}

	@Override
	public void onRequestFinished(int requestId) {
		// Clears the loading flag whether the request succeeded or failed.
		loading = false;
	}

	@Override
	protected void loadData() {
		if (loading) {
			return;
		}
		loading = true;
		loaded = false;
		// With nothing shown yet, the full-screen progress is used and focus is disabled;
		// otherwise the small progress appears while the items already shown stay usable.
		if (appList == null || appList.size() == 0) {
			progressView.setVisibility(View.VISIBLE);
			smallProgressView.setVisibility(View.GONE);
			setFocusEnabled(false);
		} else {
			progressView.setVisibility(View.GONE);
			smallProgressView.setVisibility(View.VISIBLE);
			setFocusEnabled(true);
		}
		errorLayout.setVisibility(View.GONE);
		// With pageIndex 1 the request gets start "100" and the page length "50" as its second
		// value.
		String start = String.valueOf(pageSize * (pageIndex + 1));
		String end = String.valueOf(pageSize);
		ObtainAppsByTagRequest request = new ObtainAppsByTagRequest(
				activity, new CountedAppLoader(activity),
				tagCode, sortType, start, end);
		// The id is kept so onStop and resetState can cancel this request.
		requestId = DownloadManager.nextRequestId();
		RequestTask requestTask = new RequestTask(activity, request,
				requestId);
		requestTask.setCallback(this);
		// The helper is fetched again if onAttach left it null; without an activity no request is
		// sent.
		if (dataCallback == null) {
			if (activity == null) {
				return;
			}
			dataCallback = activity.getAppHelper();
		}
		dataCallback.addRequest(requestTask);
	}

	@Override
	public void onItemsLoaded(int requestId, ClientResponse response) {
		loading = false;
		// pageIndex advances only on success, so after a failed page the next scroll to the end
		// asks for the same offset again.
		pageIndex++;
		result = (CountedAppLoader) response;
		showData();
	}

	@Override
	public void onLoadError(int requestId, ClientResponse response) {
		loading = false;
		progressView.setVisibility(View.GONE);
		smallProgressView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		// When items are already shown, a failure only shows a toast. Otherwise a 200 response
		// means the server replied with a message, which is shown in the error layout, and any
		// other code shows the generic error state.
		if (appList != null && appList.size() > 0) {
			CustomToast.showShortRes(activity,
					R.string.loadmore_fail);
		} else {
			if (response.getResponseCode() == 200) {
				errorLayout.setVisibility(View.VISIBLE);
				((TextView) errorLayout
						.findViewById(R.id.error_text))
						.setText(response.getMessage());
			} else {
				showErrorState();
			}
		}
	}

	@Override
	protected void showData() {
		if (isNotAttached()) {
			return;
		}
		loading = false;
		List<AppInfo> resultList = result.getApps();
		// For example, total 101 gives (101 + 49) / 50 = 3 pages, and total 0 gives 0 pages.
		total = result.getCount();
		// number of pages, rounded up
		pageCount = (total + pageSize - 1) / pageSize;
		if (appList == null) {
			return;
		}

		// Later pages are appended and announced as an inserted range starting at the old size.
		// The first page is cached and gets a new adapter, but only if it adds items, because
		// addAll returns false for an empty result.
		if (appList.size() > 0) {
			int start = appList.size();
			if (appList.addAll(resultList)) {
				adapter.notifyItemRangeInserted(start, resultList.size());
			}
		} else {
			if (appList.addAll(resultList)) {
				// first page is cached under "<tagCode>_<sortType>"
				((AppTagListActivity) activity).getResourceHolder()
						.putPage(new AppPage(resultList, total), tagCode + "_"
								+ sortType);
				adapter = new AppDetailAdapter<AppInfo>(activity, appList, 1);
				recyclerView.setAdapter(adapter);
			}
		}

		progressView.setVisibility(View.GONE);
		smallProgressView.setVisibility(View.GONE);
		positionText.setVisibility(View.VISIBLE);
		positionText.setText(focusPosition + "/" + total);
		highlightPosition(focusPosition);
		setFocusEnabled(true);
		loaded = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the last request sent so its callbacks do not arrive after the fragment stops.
		dataCallback.cancelRequest(requestId);
	}

	@Override
	public void onArgsUpdated() {
		// Focus is disabled while the list is rebuilt. The tag code is re-read and the state
		// cleared before the cache lookup, so the key uses the current tag and sort.
		setFocusEnabled(false);
		readTagCode();
		resetState();
		AppPage cachedPage = ((AppTagListActivity) activity).getResourceHolder()
				.getPage(tagCode + "_" + sortType);
		boolean hasCache = cachedPage != null && cachedPage.getApps() != null;
		if (hasCache) {
			smallProgressView.setVisibility(View.VISIBLE);
			// Only the first page is ever cached, so restoring sets pageIndex to 0 and the next
			// scroll to the end continues from offset 50.
			appList.addAll(cachedPage.getApps());
			restoreCachedList(cachedPage);
		} else {
			loadData();
		}
	}

	/**
	 * Rebuilds the grid from a cached first page without a request, taking total and pageCount
	 * from the page's count.
	 */
	void restoreCachedList(AppPage lastAppPage) {
		if (isNotAttached()) {
			return;
		}
		progressView.setVisibility(View.GONE);
		smallProgressView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		pageIndex = 0;
		total = lastAppPage.getCount();
		pageCount = (lastAppPage.getCount() + pageSize - 1) / pageSize;
		positionText.setText(focusPosition + "/" + total);
		highlightPosition(focusPosition);

		adapter = new AppDetailAdapter<AppInfo>(activity, appList, 1);
		recyclerView.setAdapter(adapter);
		rootView.setFocusable(true);
		setFocusEnabled(true);
		loaded = true;
	}

	/**
	 * Returns paging to its state before any load and cancels the pending request before the list
	 * is cleared. The grid is reset only when an adapter was ever set.
	 */
	private void resetState() {
		pageIndex = -1;
		pageCount = total = 0;
		focusPosition = 0;
		loading = false;
		dataCallback.cancelRequest(requestId);
		appList.clear();
		if (recyclerView.getAdapter() != null) {
			recyclerView.reset();
		}
	}

	@Override
	public void onItemUpdated(String packageName) {
		// Only the first item with the package is updated, and only when the grid returns a view
		// for it.
		if (appList == null || appList.size() <= 0) {
			return;
		}
		for (int i = 0; i < appList.size(); i++) {
			if (TextUtils.equals(appList.get(i).getPackageName(), packageName)) {
				final AppDetailItemView detailItem = (AppDetailItemView) recyclerView
						.getItemView(i);
				if (detailItem != null) {
					detailItem.setTag(appList.get(i).getPackageName(), appList
							.get(i).getVersionCode());
				}
				break;
			}
		}
	}

	public void setFocusEnabled(boolean focusEnabled) {
		// A focused state view stays focusable, because making a focused view unfocusable would
		// drop its focus.
		if (stateView.hasFocus()) {
			stateView.setFocusable(true);
		} else {
			stateView.setFocusable(focusEnabled);
		}
		recyclerView.setFocusable(focusEnabled);
		rootView.setFocusable(focusEnabled);
	}

	@Override
	public void onFocusReset() {
		// Returns focus to the grid.
		recyclerView.requestFocus();
	}
}
