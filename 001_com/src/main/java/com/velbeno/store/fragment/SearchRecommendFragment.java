/*
 * Shows a search recommendation screen with two four-column lists: app titles, and below them a
 * list of names that are searched on click. onResume starts one HotSearchAppsRequest through
 * loadData. onSuccess stores the results, trims the apps and calls showData, which fills both
 * lists through RecommendAdapter. The dataLoaded and dataShown flags let later resumes skip the
 * request or retry the display. onKeyHandled moves D-pad focus between the lists by column,
 * onItemFocus runs a marquee on the focused label, and onItemClick opens app details or starts a
 * search, while moved focus is scrolled by the activity's FlowController.
 */
package com.velbeno.store.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.AppPageLoader2;
import com.velbeno.store.request.HotSearchAppsRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendFragment extends SmartBaseFragment implements OnItemClickListener, OnItemFocusListener,
		OnMoveToListener {
	/**
	 * Also returned as the page name by getPageName.
	 */
	private static final String TAG = SearchRecommendFragment.class.getSimpleName();

	private MetroRecyclerView appRecycler;
	private MetroRecyclerView vodRecycler;
	
	private List<AppInfo> appList;
	private List<String> vodNames;
	private FlowController focusController;
	/**
	 * Id this fragment tags its request with; onSuccess and onError compare against it to ignore
	 * responses to other requests.
	 */
	private int requestCode = DownloadManager.nextRequestId();
	/**
	 * Positions of the label currently running a marquee in each list; -1 until an item in that
	 * list first gets focus.
	 */
	private int appSelectedIndex = -1;
	private int vodSelectedIndex = -1;
	/**
	 * dataLoaded is set once a response for requestCode arrives, on success or error; dataShown is
	 * set only after showData filled the lists, so onResume can redisplay data that arrived while
	 * the fragment was detached.
	 */
	private boolean dataLoaded = false;
	private boolean dataShown = false;
	private View appTitle;
	private View vodTitle;
	/**
	 * Upper bound for both the trimmed app list and each adapter's row count; set in initViews.
	 */
	private int maxItems;
	
	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_recommend_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// focusController stays null when the activity is not a FlowControllerProvider, and
		// onMoveTo relies on it being set.
		if (activity instanceof FlowController.FlowControllerProvider) {
			focusController = ((FlowController.FlowControllerProvider) activity)
					.getFlowController();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		appTitle = rootView.findViewById(R.id.tv_title_app);
		vodTitle = rootView.findViewById(R.id.tv_title_vod);
		
		appRecycler = (MetroRecyclerView) rootView.findViewById(R.id.recycler_view_app);
		vodRecycler= (MetroRecyclerView) rootView.findViewById(R.id.recycler_view_vod);
		// Four columns per row; the hard-coded 4 in onKeyHandled assumes this grid shape for both
		// lists.
		MetroRecyclerView.MetroGridLayoutManager layout = new MetroRecyclerView.MetroGridLayoutManager(rootView.getContext(), 4, 1);
		appRecycler.setLayoutManager(layout);
		appRecycler.setOnMoveToListener(this);
		appRecycler.setOnItemClickListener(this);
		appRecycler.setOnItemFocusListener(this);
		
		MetroRecyclerView.MetroGridLayoutManager layout2 = new MetroRecyclerView.MetroGridLayoutManager(rootView.getContext(), 4, 1);
		vodRecycler.setLayoutManager(layout2);
		vodRecycler.setOnMoveToListener(this);
		vodRecycler.setOnItemClickListener(this);
		vodRecycler.setOnItemFocusListener(this);
		// A package name equal to "tv.welrevio" gives 8 items per list, any other package 20.
		if(!TextUtils.equals("tv.welrevio", appContext.getPackageName())){
			maxItems = 20;
		}else{
			maxItems = 8;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume requests data; later resumes only call showData again when an earlier
		// call left nothing shown, such as a response that arrived while detached or an empty app
		// list.
		if (!dataLoaded) {
			loadData();
		} else if (!dataShown) {
			showData();
		}
	}
	
	@Override
	public boolean isBackHandled() {
		// Back is reported handled whenever either list holds focus.
		return (appRecycler != null && appRecycler.hasFocus()) || (vodRecycler != null && vodRecycler.hasFocus());
	}
	
	@Override
	protected void loadData() {
		// Both lists and titles stay hidden behind the progress view until showData decides what
		// to reveal.
		progressView.setVisibility(View.VISIBLE);
		appRecycler.setVisibility(View.GONE);
		vodRecycler.setVisibility(View.GONE);
		appTitle.setVisibility(View.GONE);
		vodTitle.setVisibility(View.GONE);
		AppPageLoader2 loader = new AppPageLoader2(BaseApplication.getInstance());
		HotSearchAppsRequest request = new HotSearchAppsRequest(BaseApplication.getInstance(),loader);
		// This fragment receives the task's onSuccess and onError, where the returned response is
		// cast to AppPageLoader2.
		RequestTask task = new RequestTask(BaseApplication.getInstance(),
				request, this, requestCode);
		dataCallback.execute(task);
	}
	
	@Override
	protected void showData() {
		// A response can arrive after the fragment is detached; dataShown then stays false so
		// onResume retries.
		if(isNotAttached()){
			return;
		}
		// The second list is shown only when the app list is non-empty; an empty app list shows
		// the empty state even if vodNames has entries.
		if (appList != null && appList.size() > 0) {
			progressView.setVisibility(View.GONE);
			// Titles are copied in appList order, so a list position in onItemClick indexes the
			// same AppInfo.
			List<String> names = new ArrayList<String>();
			for (AppInfo info : appList) {
				names.add(info.getTitle());
			}
			RecommendAdapter appAdapter = new RecommendAdapter(getContext(), names, maxItems);
			appRecycler.setAdapter(appAdapter);
			appRecycler.setFocusable(true);
			appRecycler.setVisibility(View.VISIBLE);
			appTitle.setVisibility(View.VISIBLE);
			
			if (vodNames != null && vodNames.size() > 0) {
				RecommendAdapter vodAdapter = new RecommendAdapter(getContext(), vodNames, maxItems);
				vodRecycler.setAdapter(vodAdapter);
				vodRecycler.setFocusable(true);
				vodRecycler.setVisibility(View.VISIBLE);
				vodTitle.setVisibility(View.VISIBLE);
			}	
			dataShown = true;
		} else {
			showEmptyState();
		}
	}
	
	@Override
	public boolean onKeyHandled(int keyCode) {
		/** 按下键并且App Recyclerview里的列表在当前可见的元素的最后一行，就把焦点切成Voc Recyclerview的焦点**/
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (appRecycler.hasFocus()) {
				int visibleItemCount = appRecycler.getChildCount();
				// Computes the first position of the last row among the attached children; a
				// selection at or past it leaves the app list on DOWN. Example: 10 children give
				// 10 - 2 = 8, 8 children give 8 - 4 = 4.
				int itemCount = 4;
				if (visibleItemCount % itemCount == 0) {
					visibleItemCount -= itemCount;
				} else {
					int cursor = visibleItemCount % itemCount;
					visibleItemCount -= cursor;
				}
				if (appRecycler.getSelectedPosition() >= visibleItemCount) {
					// Keeps the column when moving down: app position 9 selects position 1 in the
					// second list.
					vodRecycler.setSelectedItem(appRecycler.getSelectedPosition() % 4);
					vodRecycler.requestFocus();
					return true;
				}
			}			
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			/** 当前焦点在Vod Recyclerview的时候按上键，焦点转回App Recyclerview的最后一行 **/
			if (vodRecycler.hasFocus() && vodRecycler.getSelectedPosition() < 4) {
				// Only the second list's first row (positions 0 to 3) moves up. The target is the
				// same column in the app list's last attached row, clamped to the last child: 8
				// children and column 2 give 4 + 2 = 6; 10 children and column 3 give 8 + 3 = 11,
				// clamped to 9.
				int visibleItemCount = 0;
				int totalCount = appRecycler.getChildCount();
				if (totalCount % 4 == 0) {
					visibleItemCount = totalCount - 4 + vodRecycler.getSelectedPosition();
				} else {
					visibleItemCount = totalCount / 4 * 4 + vodRecycler.getSelectedPosition();
				}
				if (visibleItemCount >= appRecycler.getChildCount()) {
					visibleItemCount = appRecycler.getChildCount() - 1;
				}
				appRecycler.setSelectedItem(visibleItemCount);
				appRecycler.requestFocus();
				return true;
			}				
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			/** 当前焦点左右两个Recyclerview都要判断一下，如果是左边一列的，就不动，否则焦点都往第一列转 **/
			if (!appRecycler.hasFocus() && appRecycler.getSelectedPosition() % 4 != 0) {
				// For a list that does not hold focus, its remembered selection moves to the first
				// column of its row without scrolling, e.g. 6 becomes 4.
				appRecycler.setSelectedItemWithOutScroll(appRecycler.getSelectedPosition() / 4 * 4);
			}
			if (!vodRecycler.hasFocus() && vodRecycler.getSelectedPosition() % 4 != 0) {
				vodRecycler.setSelectedItemWithOutScroll(vodRecycler.getSelectedPosition() / 4 * 4);
			}
		}
		// Every key not consumed above, LEFT included, returns false.
		return false;
	}

	@Override
	public void onSuccess(int requestType, ClientResponse response) {
		if (requestType == requestCode) {
			dataLoaded = true;
			// The response is the AppPageLoader2 built in loadData; apps are trimmed to maxItems
			// before display.
			appList = ((AppPageLoader2) response).getAppInfos();
			CommonUtils.trimToCount(appList, maxItems);
			// Names for the second list come from getBlockPackages and are not trimmed here;
			// RecommendAdapter caps how many are shown.
			vodNames = ((AppPageLoader2) response).getBlockPackages();
			showData();
		}
			
	}
	

	@Override
	public void onError(int requestType, ClientResponse response) {
		if (requestType == requestCode) {
			// Marked loaded even on failure, so onResume does not request again; the error state
			// is shown whatever the request code.
			dataLoaded = true;
		}
		showErrorState();
	}

	@Override
	public void onProgress(int donePercent) {
		
	}

	@Override
	public void onItemFocus(View parent, View view, int position, int id) {
		// Stops the marquee on the previous label of both lists, starts it on the newly focused
		// one, then records the position under the list it belongs to.
		View appTextView = appRecycler.getItemView(appSelectedIndex);
		if(appTextView != null) {
			((TextView)appTextView).setEllipsize(null);
		}
		View vodTextView = vodRecycler.getItemView(vodSelectedIndex);
		if(vodTextView != null) {
			((TextView)vodTextView).setEllipsize(null);
		}
		((TextView)view).setEllipsize(TextUtils.TruncateAt.MARQUEE);
		if (parent == appRecycler) {
			appSelectedIndex = position;
		} else if (parent == vodRecycler) {
			vodSelectedIndex = position;
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position) {
		if (parent == appRecycler) {
			AnalyticsEvents.reportOpenAppFrom("recommend");
			// position indexes appList directly, which matches because showData built the names in
			// appList order.
			AppDetailsActivity.startFrom(activity, appList.get(position).getDisplayId(), 1, null);
		} else if (parent == vodRecycler) {
			// Clicks in the second list search only under the package name "tv.welrevio";
			// otherwise nothing happens. The activity is cast to SearchAppActivity.
			if(appContext.getPackageName().equals("tv.welrevio")) {
				AnalyticsEvents.reportOpenVodFrom("recommend");
				((SearchAppActivity)activity).search(vodNames.get(position), 1);
			}
			
		}
	}
	
	@Override
	public void onMoveTo(View focused, float from, int index, int dalta,
			boolean flag) {
		// Forwards the list's move to the activity's FlowController, which onActivityCreated must
		// have found.
		focusController.scrollToView(focused, from, index, dalta, flag);
	}

	/**
	 * Adapter showing at most maxCount strings from the given list, one TextView per item.
	 */
	private static class RecommendAdapter extends MetroRecyclerView.MetroAdapter {
		private List<String> items;
		private LayoutInflater inflater;
		private int maxCount;
		
		public RecommendAdapter(Context context, List<String> items, int maxCount) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.maxCount = maxCount;
		}
		
		/**
		 * The first three positions get their own fixed ARGB colors. All others are reset to the
		 * holder's layout colors, because a reused holder may still carry one of those colors.
		 */
		public void bindItem(TextHolder holder, int position) {
			if (position == 0) {
				holder.label.setTextColor(0xFFFF111C); 
			} else if (position == 1) {
				holder.label.setTextColor(0xFFFF7608);
			} else if (position == 2) {
				holder.label.setTextColor(0xFFFFA800);
			} else {
				holder.label.setTextColor(holder.defaultColors);
			}
			
			holder.label.setText(items.get(position));
		}
		
		public void unbindItem(TextHolder holder, int position) {

		}
		
		public void recycleItem(TextHolder holder) {
			
		}
		
		@Override
		public void bindItem(MetroRecyclerView.MetroViewHolder holder, int index) {
			bindItem((TextHolder) holder, index);
		}

		@Override
		public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
			recycleItem((TextHolder) holder);
		}

		@Override
		public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int index) {
			unbindItem((TextHolder) holder, index);
		}
		
		@Override
		public int getItemCount() {
			// Returns min(size, maxCount), or 0 for a null list: 12 names with maxCount 8 show 8.
			return items == null ? 0 : (items.size() < maxCount ? items.size() : maxCount);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public TextHolder createHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.search_recommend_item_view,
					parent, false);
			return new TextHolder(view);
		}

	}
	

	   
	/**
	 * The inflated item view itself must be a TextView; its layout text colors are captured here
	 * so bindItem can restore them.
	 */
	private static class TextHolder extends MetroRecyclerView.MetroViewHolder {
		private TextView label;
		private ColorStateList defaultColors;
    	public TextHolder(View view) {
    		super(view);
    		label = (TextView)view;
    		defaultColors = label.getTextColors();
    	}
	}
	
}
