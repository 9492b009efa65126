/*
 * Shows a styled search recommendation screen: a grid of twelve blocks showing tag names or banner
 * images, above a four-column list of keyword names. onResume starts one RecommendSearchRequest,
 * and onSuccess stores banners, keywords and tags from the BannerLoader2 response. showData then
 * binds them to blocks by index and fills the list through StyledRecommendAdapter. Blocks report
 * focus and clicks to onFocusChange and onClick, which scale them, drive the activity's
 * FlowController and launch tag lists or banner intents. onKeyHandled links the last four blocks
 * to the keyword list's first row for D-pad UP and DOWN.
 */
package com.velbeno.store.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.activity.AppTagListActivity;
import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.bean.RecommendResponse.RecommendItem;
import com.velbeno.store.bean.RecommendResponse.TagItem;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.BannerLoader2;
import com.velbeno.store.request.RecommendSearchRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.RoundedBorderDrawable;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.FlowVerScrollView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class SearchRecommendStyledFragment extends SmartBaseFragment implements View.OnClickListener,
		View.OnFocusChangeListener, OnItemClickListener, OnItemFocusListener,
		OnMoveToListener {
	private static final String TAG = SearchRecommendStyledFragment.class.getSimpleName();
	private MetroRecyclerView vodRecycler;
	
	private List<RecommendItem> imageItems;
	private List<String> vodNames;
	private List<TagItem> tagItems;
	private FlowController focusController;
	/**
	 * Id this fragment tags its request with; onSuccess and onError ignore responses carrying any
	 * other id.
	 */
	private int requestCode = DownloadManager.nextRequestId();
	/**
	 * Position of the keyword label currently running a marquee; -1 before any list item gets
	 * focus.
	 */
	private int selectedIndex = -1;
	/**
	 * dataLoaded is set once a response for requestCode arrives; dataShown only after showData
	 * bound the data, so onResume can retry a display skipped while detached.
	 */
	private boolean dataLoaded = false;
	private boolean dataShown = false;
	private View appTitle;
	private View vodTitle;
	/**
	 * Block ids in the order tags and banners are matched to them. Indices 8 to 11 are the blocks
	 * that onKeyHandled links to the keyword list's first row.
	 */
	private static int[] blockIds = { R.id.block_1, R.id.block_2, R.id.block_3,
		R.id.block_4, R.id.block_5, R.id.block_6, R.id.block_7, R.id.block_8, R.id.block_9,
		R.id.block_10, R.id.block_11, R.id.block_12 };
	
	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_recommend_styled_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		
		vodRecycler= (MetroRecyclerView) rootView.findViewById(R.id.recycler_view_vod);
		// Four columns, matching the four blocks at blockIds indices 8 to 11 that map onto its
		// first row.
		MetroRecyclerView.MetroGridLayoutManager layout = new MetroRecyclerView.MetroGridLayoutManager(rootView.getContext(), 4, 1);
		vodRecycler.setLayoutManager(layout);
		vodRecycler.setOnMoveToListener(this);
		vodRecycler.setOnItemClickListener(this);
		vodRecycler.setOnItemFocusListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!dataLoaded) {
			loadData();
		} else if (!dataShown) {
			showData();
		}
	}
	
	@Override
	public boolean isBackHandled() {
		// Back is reported handled while the keyword list or any block holds focus.
		if (vodRecycler != null && vodRecycler.hasFocus())
			return true;
		for (int i = 0; i < blockIds.length; i++) {
			if (rootView.findViewById(blockIds[i]).hasFocus()) {
				return true;
			}
		}
		return false;
		
	}
	
	@Override
	protected void loadData() {
		// The list and both titles stay hidden behind the progress view until showData runs.
		progressView.setVisibility(View.VISIBLE);
		vodRecycler.setVisibility(View.GONE);
		appTitle.setVisibility(View.GONE);
		vodTitle.setVisibility(View.GONE);
		BannerLoader2 loader = new BannerLoader2(BaseApplication.getInstance());
		RecommendSearchRequest request = new RecommendSearchRequest(BaseApplication.getInstance(),loader);
		// This fragment receives the task's results, where the response is cast to BannerLoader2.
		RequestTask task = new RequestTask(BaseApplication.getInstance(),
				request, this, requestCode);
		dataCallback.execute(task);
	}
	
	@Override
	protected void showData() {
		
		// A response can arrive after detaching; dataShown then stays false so onResume retries.
		if(isNotAttached()){
			return;
		}
		// Only banners decide between content and the empty state; tags or keywords alone show
		// nothing.
		if (imageItems != null && imageItems.size() > 0) {
			progressView.setVisibility(View.GONE);
			appTitle.setVisibility(View.VISIBLE);
			// Each block is filled by its type in the layout: text blocks take tagItems[i], image
			// blocks take imageItems[i - 5], so blockIds index 5 shows the first banner. Text
			// blocks past the tag count keep their layout visibility, while image blocks without a
			// banner still become visible with only the placeholder.
			for (int i = 0; i < blockIds.length; i++) {
				View blockView = rootView.findViewById(blockIds[i]);
				if(blockView instanceof StyledTextView) {
					if (tagItems != null && i < tagItems.size()) {
						TagItem tagItem = tagItems.get(i);
						blockView.setVisibility(View.VISIBLE);
						((StyledTextView) blockView).setText(tagItem.getName());
						blockView.setTag(tagItem);
					}
				} else if(blockView instanceof SimpleDraweeView) {
					RecommendItem item = null;
					if(imageItems != null && (i - 5) < imageItems.size()) { 
						item = imageItems.get(i - 5);
					}
					((SimpleDraweeView)blockView).getHierarchy().setPlaceholderImage(new RoundedBorderDrawable(appContext));
					blockView.setVisibility(View.VISIBLE);
					if(item != null) {
						((SimpleDraweeView)blockView).setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull(item.getImg()));
						blockView.setTag(item);
					}
					// With no tags at all, each image block is moved up by the size_90 dimension.
					if (tagItems == null || tagItems.isEmpty()) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) blockView.getLayoutParams();
						layoutParams.topMargin -= getResources().getDimensionPixelSize(R.dimen.size_90);
						blockView.setLayoutParams(layoutParams);
					}
				}
				// Listeners are set on every block whether filled or not; onClick shows a toast
				// for a block with no tag object.
				blockView.setOnFocusChangeListener(this);
				blockView.setOnClickListener(this);
			}

			// The keyword list and its title appear only when keywords exist.
			if (vodNames != null && vodNames.size() > 0) {
				StyledRecommendAdapter vodAdapter = new StyledRecommendAdapter(getContext(), vodNames);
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
		/** 按下键时，如果焦点在最后一行的方块上，就把焦点切到Vod Recyclerview第一行对应的位置 **/
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// DOWN from blockIds[8] to [11] selects keyword positions 0 to 3 in the same order and
			// moves focus there.
			if (rootView.findViewById(blockIds[8]).hasFocus()) {
				vodRecycler.setSelectedItem(0);
				vodRecycler.requestFocus();
				return true;
			}
			if (rootView.findViewById(blockIds[9]).hasFocus()) {
				vodRecycler.setSelectedItem(1);
				vodRecycler.requestFocus();
				return true;
			}
			if (rootView.findViewById(blockIds[10]).hasFocus()) {
				vodRecycler.setSelectedItem(2);
				vodRecycler.requestFocus();
				return true;
			}
			if (rootView.findViewById(blockIds[11]).hasFocus()) {
				vodRecycler.setSelectedItem(3);
				vodRecycler.requestFocus();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			/** 当前焦点在Vod Recyclerview第一行的时候按上键，焦点转回上方对应的方块 **/
			if (vodRecycler.hasFocus()) {
				// UP from keyword positions 0 to 3 returns focus to blockIds[8] to [11]; any other
				// position falls through unhandled.
				if (vodRecycler.getSelectedPosition() == 0) {
					rootView.findViewById(blockIds[8]).requestFocus();
					return true;
				} else if (vodRecycler.getSelectedPosition() == 1) {
					rootView.findViewById(blockIds[9]).requestFocus();
					return true;
				} else if (vodRecycler.getSelectedPosition() == 2) {
					rootView.findViewById(blockIds[10]).requestFocus();
					return true;
				} else if (vodRecycler.getSelectedPosition() == 3) {
					rootView.findViewById(blockIds[11]).requestFocus();
					return true;
				}
			}				
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			/** 焦点不在Vod Recyclerview时，把它的选中项移到所在行的第一列 **/
			if (!vodRecycler.hasFocus() && vodRecycler.getSelectedPosition() % 4 != 0) {
				// Moves the unfocused list's remembered selection to its row's first column
				// without scrolling, e.g. 7 becomes 4; the key is still not consumed.
				vodRecycler.setSelectedItemWithOutScroll(vodRecycler.getSelectedPosition() / 4 * 4);
			}
		}
		return false;
	}

	@Override
	public void onSuccess(int requestType, ClientResponse response) {
		if (requestType == requestCode) {
			dataLoaded = true;
			// The response is the BannerLoader2 built in loadData; none of the three lists is
			// trimmed here.
			imageItems = ((BannerLoader2) response).getBanners();
			vodNames = ((BannerLoader2) response).getKeywords();
			tagItems = ((BannerLoader2) response).getTags();
			showData();
		}
	}
	

	@Override
	public void onError(int requestType, ClientResponse response) {
		if (requestType == requestCode) {
			// Marked loaded even on failure so onResume does not request again; the error state is
			// shown whatever the request code.
			dataLoaded = true;
		}
		showErrorState();
	}

	@Override
	public void onProgress(int donePercent) {
		
	}

	@Override
	public void onItemFocus(View parent, View view, int position, int id) {
		// Stops the marquee on the previously focused keyword and starts it on the new one.
		View vodTextView = vodRecycler.getItemView(selectedIndex);
		if(vodTextView != null) {
			((TextView)vodTextView).setEllipsize(null);
		}
		((TextView)view).setEllipsize(TextUtils.TruncateAt.MARQUEE);
		if (parent == vodRecycler) {
			selectedIndex = position;
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position) {
		if (parent == vodRecycler) {
			// Keyword clicks search only under the package name "tv.welrevio"; the activity is
			// cast to SearchAppActivity.
			if(appContext.getPackageName().equals("tv.welrevio")) {
				AnalyticsEvents.reportOpenVodFrom("recommend");
				((SearchAppActivity)activity).search(vodNames.get(position), 1);
			}
			
		}
	}
	
	@Override
	public void onMoveTo(View focused, float from, int index, int dalta,
			boolean flag) {
		// Passes the enclosing FlowVerScrollView's vertical offset in place of the list's own
		// dalta, so focused must have such an ancestor.
		FlowVerScrollView scrollView = findScrollParent(focused);
		focusController.scrollToView(focused, from, index, scrollView.getOffsetY(), flag);
	}

	/**
	 * String adapter like the one in showData's list, with its row cap fixed at 8.
	 */
	private static class StyledRecommendAdapter extends MetroRecyclerView.MetroAdapter {
		private List<String> items;
		private LayoutInflater inflater;
		private int maxCount;
		
		public StyledRecommendAdapter(Context context, List<String> items) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			maxCount = 8;
		}
		
		/**
		 * The first three positions get fixed ARGB colors, and the rest are reset to the holder's
		 * layout colors because holders are reused.
		 */
		public void bindItem(StyledTextHolder holder, int position) {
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
		
		public void unbindItem(StyledTextHolder holder, int position) {

		}
		
		public void recycleItem(StyledTextHolder holder) {
			
		}
		
		@Override
		public void bindItem(MetroRecyclerView.MetroViewHolder holder, int index) {
			bindItem((StyledTextHolder) holder, index);
		}

		@Override
		public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
			recycleItem((StyledTextHolder) holder);
		}

		@Override
		public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int index) {
			unbindItem((StyledTextHolder) holder, index);
		}
		
		@Override
		public int getItemCount() {
			// Returns min(size, 8), or 0 for a null list.
			return items == null ? 0 : (items.size() < maxCount ? items.size() : maxCount);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public StyledTextHolder createHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.search_recommend_item_view,
					parent, false);
			return new StyledTextHolder(view);
		}

	}
	
	@Override
	public void onClick(View v) {
		// Tag blocks open AppTagListActivity with the tag's id under "tagCode";
		// FLAG_ACTIVITY_NEW_TASK is required because it starts from the application context. A
		// block that got no TagItem in showData shows the coming-soon toast.
		if (v instanceof StyledTextView) {
			AnalyticsEvents.reportOpenAppFrom("tagList");
			TagItem item = null;
			if (v.getTag() != null) {
				item = (TagItem) v.getTag();
			}
			if (item != null) {
				Intent intent = new Intent(appContext, AppTagListActivity.class);
				intent.putExtra("tagCode", item.getId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			} else {
				CustomToast.showShortRes(appContext, R.string.home_coming_soon);
			}
		} else if (v instanceof SimpleDraweeView) {
			AnalyticsEvents.reportOpenAppFrom("recommend");
			// Banner blocks build their intent from the RecommendItem. With no item, or when no
			// activity resolves the intent, the toast is shown instead, since startActivity would
			// throw ActivityNotFoundException.
			RecommendItem item = null;
			if (v.getTag() != null) {
				item = (RecommendItem) v.getTag();
			}
			Intent intent = null;
			if (item != null) {
				intent = item.buildIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (intent == null || intent.resolveActivity(appContext.getPackageManager()) == null) {
				CustomToast.showShortRes(appContext, R.string.home_coming_soon);
			} else {
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// bringToFront keeps the 1.1x scaled block drawn over its neighbours. Text blocks hide
			// the controller's highlight and marquee their label; image blocks show the highlight
			// and move it onto the block at the same 1.1 scale, using the scroll parent's offset.
			v.bringToFront();
			v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
			if (v instanceof StyledTextView) {
				focusController.setSmooth(false);
				focusController.hide();
				((StyledTextView)v).setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else {
				focusController.show();
				FlowVerScrollView scrollView = findScrollParent(v);
				focusController.scrollToView(v, 1.1f, 0, scrollView.getOffsetY(), true);
			}
			
		} else {
			// Losing focus stops the marquee and scales the block back to 1.0.
			if (v instanceof StyledTextView) {
				((StyledTextView)v).setEllipsize(null);
			}
			v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
		}
	}

	/**
	 * Walks up the parent chain recursively until it finds a FlowVerScrollView; returns null when
	 * it reaches a view without a parent first.
	 */
	private FlowVerScrollView findScrollParent(View v) {
		FlowVerScrollView flowVerScrollView = null;
		if (v.getParent() != null) {
			ViewParent parent = v.getParent();
			if (parent instanceof FlowVerScrollView) {
				flowVerScrollView = (FlowVerScrollView) parent;
			} else {
				flowVerScrollView = findScrollParent((View)parent);
			}
		}
		return flowVerScrollView;
	}
	
	/**
	 * The inflated item view must be a TextView; its layout colors are kept so bindItem can
	 * restore them.
	 */
	private static class StyledTextHolder extends MetroRecyclerView.MetroViewHolder {
		private TextView label;
		private ColorStateList defaultColors;
    	public StyledTextHolder(View view) {
    		super(view);
    		label = (TextView)view;
    		defaultColors = label.getTextColors();
    	}
	}
}
