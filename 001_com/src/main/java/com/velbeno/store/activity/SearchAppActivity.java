/*
 * Runs a search screen with an on-screen keyboard, a two-tab bar for apps and videos, and one
 * fragment area whose content is chosen by a tag. Keyboard callbacks rewrite keyword and then
 * either fall back to the recommendation fragment or refresh the list for the selected tab.
 * Picking a tab refreshes the list in the same way. fragmentTag, keyword and tabIndex are the
 * shared state that every show method reads, and they are saved across recreation. List fragments
 * call back through showAppEmpty and showVodEmpty, which swap in an empty page or the other tab's
 * list.
 */
package com.velbeno.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.clientcommon.log.LogcatActivity;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.SearchAppEmptyFragment;
import com.velbeno.store.fragment.SearchAppListFragment;
import com.velbeno.store.fragment.SearchRecommendStyledFragment;
import com.velbeno.store.fragment.SearchVodEmptyFragment;
import com.velbeno.store.fragment.SearchVodListFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.widget.AppTabView;
import com.velbeno.store.widget.KeyboardView;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;

/**
 * Search screen for apps and videos.
 */
public class SearchAppActivity extends BaseActivity.SimpleActivity implements FlowController.FlowControllerProvider {
    /**
     * Maps each fragment tag to the class name the fragment adapter instantiates; every tag
     * assigned to fragmentTag must have an entry here, or showFragmentWithArgs receives a null
     * class name.
     */
    private static final ArrayMap<String, String> fragmentClassNames =
            new ArrayMap<String, String>();
    static {
        fragmentClassNames.put("app_list_fragment_tag",
                SearchAppListFragment.class.getName());
        fragmentClassNames.put("vod_list_fragment_tag",
                SearchVodListFragment.class.getName());
        fragmentClassNames.put("recommend_fragment_tag",
                SearchRecommendStyledFragment.class.getName());
        fragmentClassNames.put("search_app_empty_fragment_tag",
                SearchAppEmptyFragment.class.getName());
        fragmentClassNames.put("search_vod_empty_fragment_tag",
                SearchVodEmptyFragment.class.getName());
    }

    /**
     * Holds the fragments placed in R.id.layout_data; it is created in initViews and stays null
     * until then.
     */
    private SmartFragmentAdapter fragmentSwitcher;

    private FlowView flowView;
    private KeyboardView keyboardView;
    private AppTabView tabView;
    /**
     * Tag of the fragment being shown or about to be shown; a fresh start uses the recommendation
     * tag and recreation restores the saved one.
     */
    private String fragmentTag;
    private String keyword;
    /**
     * Selected tab as refreshResults reads it: 0 is the app list and 1 the video list; any other
     * value makes refreshResults do nothing.
     */
    private int tabIndex;

    /**
     * Typed keywords that, followed by the menu key, open the log viewer, open the info screen or
     * toggle debug logging (see dispatchKeyEvent).
     */
    private final String logKey = "LOG555";
    private final String infoKey = "INFO555";
    private final String dnsKey = "555DNS";
    private final String beeKey = "555BEE";

    /**
     * Shared with fragments through getFlowController; its FlowView is attached in initViews.
     */
    private FlowController flowController = new FlowController();

    /**
     * Opens the search screen; on the "avatar" channel BeeVideo's search is started instead.
     * 
     * @param context
     * @param traces
     */
    public static void startSearch(Context context, ArrayList<BaseTracer> traces) {
        // Any exception from the channel lookup or startActivity, such as no activity matching the
        // intent, is caught and only printed, so the caller sees no error.
        try {
            String channel = ChannelUtil.getChannel(context);
            // On the "avatar" channel an implicit intent limited to another package is started
            // instead of this activity, and the tracer list is not passed on.
            if (TextUtils.equals("avatar", channel)) {
                Intent intent = new Intent("com.velbeno.videohj.intent.action.SEARCH");
                intent.setPackage("cn.beevideo");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SearchAppActivity.class);
                // Tracers travel as a parcelable list under "extra_tracer_list", and only in this
                // branch.
                intent.putParcelableArrayListExtra("extra_tracer_list", traces);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys match the ones written in onSaveInstanceState; a fresh start begins on the
        // recommendation fragment with no keyword and the app tab.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("keyword");
            fragmentTag = savedInstanceState.getString("fragment_tag");
            tabIndex = savedInstanceState.getInt("tabSelectedItem");
        } else {
            fragmentTag = "recommend_fragment_tag";
            keyword = null;
            tabIndex = 0;
        }
        // keyboardView and fragmentSwitcher are assigned in initViews, which must have run before
        // the code below uses them.
        setContentView(R.layout.activity_search_app);

        if (savedInstanceState == null) {
            keyboardView.requestDefaultFocus();
            showCurrentFragment(true);
        } else {
            // After recreation a non-empty keyword is replayed through search, which restores the
            // tab and feeds the keyword back into the keyboard view, instead of showing the saved
            // fragmentTag directly.
            keyboardView.requestBackspaceFocus();
            if ((keyword != null) && (keyword.length() > 0)) {
                search(keyword, tabIndex);
            } else {
                showCurrentFragment(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("fragment_tag", fragmentTag);
        outState.putString("keyword", keyword);
        outState.putInt("tabSelectedItem", tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        fragmentSwitcher =
                new SmartFragmentAdapter(this, R.id.layout_data);

        flowView = (FlowView) findViewById(R.id.flow_view);
        flowController.setFlowView(flowView);
        
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        // While typing, keyword changes only in these callbacks; each one sets keyword and
        // fragmentTag before a fragment is shown or updated.
        keyboardView.setOnKeyChangedListener(new KeyboardView.KeyChangeListener() {
            @Override
            public void delete() {
                // Wipes the whole keyword, clears the search held by both list fragments, then
                // returns to the recommendation fragment.
                keyword = "";
                resetResultLists();
                fragmentTag = "recommend_fragment_tag";
                showCurrentFragment(true);
            }

            @Override
            public void append(String input) {
                // input replaces keyword rather than being appended to it, so the callback is
                // taken to pass the full current text.
                keyword = input;
                refreshResults(true);
            }

            @Override
            public void clear() {
                // Trims one trailing character: "abc" becomes "ab" and the list refreshes, while
                // "a" becomes "" and the screen falls back to recommendations as in delete.
                if ((keyword != null) && (keyword.length() > 0)) {
                    keyword = keyword.substring(0, keyword.length() - 1);
                    if (keyword.length() > 0) {
                        refreshResults(true);
                    } else {
                        resetResultLists();
                        fragmentTag = "recommend_fragment_tag";
                        showCurrentFragment(true);
                    }
                } else {
                    // With no keyword there is nothing to trim, so the recommendation fragment is
                    // simply shown again.
                    fragmentTag = "recommend_fragment_tag";
                    showCurrentFragment(true);
                }
            }
        });

        tabView = (AppTabView) findViewById(R.id.app_tab_view);
        // Moving between tabs shows the focus highlight and slides it from the old tab to the new
        // one.
        tabView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View fromV, float fromScale, int fromX, int toX, boolean anim) {
                flowController.show();
                flowController.scrollToView(fromV, fromScale, fromX, toX, anim);
            }
        });
        tabView.setOnTabSelectedListener(new AppTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Stored before refreshing because refreshResults chooses the list by tabIndex;
                // false marks the refresh as coming from a tab selection rather than from typing.
                tabIndex = index;
                refreshResults(false);
            }
        });
    }

    @Override
    public FlowController getFlowController() {
        return flowController;
    }

    private void showCurrentFragment(boolean isAutoChange) {
        // The tab bar is hidden on the recommendation page; on any other page it is made visible
        // only when touch input is off, and otherwise left as it was.
        if ("recommend_fragment_tag".equals(fragmentTag)) {
            tabView.setVisibility(View.GONE);
        } else {
            if (!BaseApplication.getInstance().isTouchEnabled()) {
                tabView.setVisibility(View.VISIBLE);
            }
        }

        // The shown fragment receives the current keyword, which may be null or empty, and the
        // isAutoChange flag as arguments.
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putBoolean("isAutoChange", isAutoChange);
        fragmentSwitcher.showFragmentWithArgs(fragmentTag,
                fragmentClassNames.get(fragmentTag), args, false);
    }

    private void refreshResults(boolean isAutoChange) {
        // Only tabs 0 and 1 are handled; the video list is passed false for isAutoChange whatever
        // the caller gave, and each refresh is counted for analytics.
        if (tabIndex == 0) {
            showAppList(isAutoChange);
            AnalyticsEvents.reportSearchAppCount();
        } else if (tabIndex == 1) {
            showVodList(false);
            AnalyticsEvents.reportSearchVodCount();
        }
    }

    private void showAppList(boolean isAutoChange) {
        // If the app list is already on screen, its arguments are updated in place so the same
        // fragment is reused; otherwise fragmentTag switches to the app list and that fragment is
        // shown.
        Fragment fragment = fragmentSwitcher.getCurrentFragment();
        if ((fragment != null) && (fragment instanceof SearchAppListFragment)) {
            Bundle args = new Bundle();
            args.putString("keyword", keyword);
            args.putBoolean("isAutoChange", isAutoChange);
            fragmentSwitcher.updateFragmentArgs("app_list_fragment_tag", args);
        } else {
            fragmentTag = "app_list_fragment_tag";
            showCurrentFragment(isAutoChange);
        }
    }

    private void showVodList(boolean isAutoChange) {
        Fragment fragment = fragmentSwitcher.getCurrentFragment();
        // Same rule as showAppList, for the video list: update the visible fragment in place, or
        // switch the tag and show it.
        if ((fragment != null) && (fragment instanceof SearchVodListFragment)) {
            Bundle args = new Bundle();
            args.putString("keyword", keyword);
            args.putBoolean("isAutoChange", isAutoChange);
            fragmentSwitcher.updateFragmentArgs("vod_list_fragment_tag", args);
        } else {
            fragmentTag = "vod_list_fragment_tag";
            showCurrentFragment(isAutoChange);
        }
    }

    /**
     * Called when the app search found nothing: if videos had results, the video list is shown
     * instead; otherwise the empty page is shown with no arguments and the tab bar moves to the
     * app tab.
     */
    public void showAppEmpty(boolean hasVodResult) {
        if (hasVodResult) {
            showVodList(true);
        } else {
            fragmentTag = "search_app_empty_fragment_tag";
            fragmentSwitcher.showFragmentWithArgs(fragmentTag,
                    fragmentClassNames.get(fragmentTag), null, false);
            tabView.setSelectedItem(0);
        }
    }

    public void showVodEmpty(boolean hasAppResult) {
        if (hasAppResult) {
            showAppEmpty(false);
        } else {
            // With no results on either side, the video empty page is shown and the tab bar moves
            // to the video tab.
            fragmentTag = "search_vod_empty_fragment_tag";
            fragmentSwitcher.showFragmentWithArgs(fragmentTag,
                    fragmentClassNames.get(fragmentTag), null, false);
            tabView.setSelectedItem(1);
        }
    }

    public void selectTab(int tabIndex) {
        tabView.setSelectedItem(tabIndex);
    }

    /**
     * Puts the keyword into the keyboard input and searches in the given tab.
     * 
     * @param keyword
     * @param tabIndex
     */
    public void search(String keyword, int tabIndex) {
        // tabIndex is set before the input so that any refresh the new input causes lands on the
        // requested tab; focus moves to the backspace key before the keyword is handed over.
        this.tabIndex = tabIndex;
        keyboardView.requestBackspaceFocus();
        keyboardView.setInput(keyword);
    }

    private void resetResultLists() {
        // Finds the list fragments by tag even when they are not on screen and clears their search
        // state; the casts hold because these tags map to these classes in fragmentClassNames.
        SmartBaseFragment fragment = fragmentSwitcher
                .findFragment("app_list_fragment_tag");
		if (fragment != null) {
			((SearchAppListFragment) fragment).resetSearch();
		}

		fragment = fragmentSwitcher
				.findFragment("vod_list_fragment_tag");
		if (fragment != null) {
			((SearchVodListFragment) fragment).resetKeyword();
		}
	}

	@Override
	protected void onPackageAdded(String packageName) {
		super.onPackageAdded(packageName);
		// Install events are forwarded to the visible fragment with the package name; the cast
		// requires every fragment shown here to be a SmartBaseFragment.
		SmartBaseFragment fragment = (SmartBaseFragment) fragmentSwitcher
				.getCurrentFragment();
		if (fragment != null) {
			fragment.onTitleChanged(packageName);
		}
	}

	@Override
	protected void onPackageRemoved(String packageName) {
		super.onPackageRemoved(packageName);
		// Removal events are forwarded the same way as install events.
		SmartBaseFragment fragment = (SmartBaseFragment) fragmentSwitcher
				.getCurrentFragment();
		if (fragment != null) {
			fragment.onTitleChanged(packageName);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are inspected; key-up events go straight to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Fragment fragment = fragmentSwitcher.getCurrentFragment();
			// The current fragment gets the key first, but only when isBackHandled is true; if its
			// onKeyHandled then returns true, the event is consumed here.
			if (fragment != null && ((SmartBaseFragment) fragment).isBackHandled() && ((SmartBaseFragment) fragment).onKeyHandled(event.getKeyCode())) {
                return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back pressed with focus outside the keyboard pulls focus onto the backspace key
				// and is consumed; back pressed inside the keyboard goes on to the superclass.
				if (!keyboardView.hasAnyFocus()) {
					keyboardView.requestBackspaceFocus();
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// The menu key compares the typed keyword with the hidden keys, and the event is
				// still passed to the superclass afterwards.
				if (TextUtils.equals(keyword, logKey)) {
					openLogcat();
				} else if (TextUtils.equals(keyword, infoKey)) {
				    openInfo();
                } else if (TextUtils.equals(keyword, beeKey)) {
                    AppLog.toggleDebug();
                }
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected String getPageName() {
		return "SearchAppActivity";
	}

    @Override
    protected void applyBackground() {
        // backgroundView is set to this layout's drawee view before the superclass applies the
        // background to it.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    private void openLogcat() {
        // setPackage keeps the explicit intent inside this app's own package.
        Intent intent = new Intent(this, LogcatActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }
    
    private void openInfo() {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }
}
