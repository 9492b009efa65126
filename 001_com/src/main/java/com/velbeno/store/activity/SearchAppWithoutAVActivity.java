/*
 * Runs an app-only search screen in which an on-screen keyboard drives one fragment area showing
 * recommendations, app results or an empty page. The tab bar in the shared layout is hidden.
 * Keyboard callbacks update keyword and then either refresh the app list or fall back to the
 * recommendation fragment. fragmentTag and keyword are the shared state, saved across recreation.
 * Most paths compare fragmentTag first and skip showing a fragment that is already selected.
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
import com.velbeno.store.R;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.SearchAppEmptyFragment;
import com.velbeno.store.fragment.SearchAppListFragment;
import com.velbeno.store.fragment.SearchRecommendFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.widget.KeyboardView;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;

public class SearchAppWithoutAVActivity extends BaseActivity.SimpleActivity implements FlowController.FlowControllerProvider {
    /**
     * Tag-to-class table for the fragment adapter; it covers only the recommendation, app list and
     * app empty pages, so fragmentTag must stay within these three tags.
     */
    private static final ArrayMap<String, String> fragmentClassNames =
            new ArrayMap<String, String>();
    static {
        fragmentClassNames.put("app_list_fragment_tag",
                SearchAppListFragment.class.getName());
        fragmentClassNames.put("recommend_fragment_tag",
                SearchRecommendFragment.class.getName());
        fragmentClassNames.put("search_app_empty_fragment_tag",
                SearchAppEmptyFragment.class.getName());
    }

    private SmartFragmentAdapter fragmentSwitcher;

    private FlowView flowView;
    private KeyboardView keyboardView;
    private String fragmentTag;
    private String keyword;

    /**
     * Typed keywords that, followed by the menu key, open the log viewer, open the info screen or
     * toggle debug logging.
     */
    private final String logKey = "LOG555";
    private final String infoKey = "INFO555";
    private final String dnsKey = "555DNS";
    private final String beeKey = "555BEE";

    private FlowController flowController = new FlowController();

    /**
     * Opens the search screen; on the "avatar" channel BeeVideo's search is started instead.
     * 
     * @param context
     * @param traces
     */
    public static void startSearch(Context context, ArrayList<BaseTracer> traces) {
        // Exceptions from the channel lookup or startActivity are caught and only printed.
        try {
            String channel = ChannelUtil.getChannel(context);
            // On the "avatar" channel an implicit intent limited to another package is started
            // instead, without the tracer list.
            if (TextUtils.equals("avatar", channel)) {
                Intent intent = new Intent("com.velbeno.videohj.intent.action.SEARCH");
                intent.setPackage("cn.beevideo");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SearchAppWithoutAVActivity.class);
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

        // Only keyword and fragment tag are restored, because this screen keeps no tab state.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("keyword");
            fragmentTag = savedInstanceState.getString("fragment_tag");
        } else {
            fragmentTag = "recommend_fragment_tag";
            keyword = null;
        }
        // keyboardView and fragmentSwitcher are assigned in initViews, which must have run before
        // they are used below.
        setContentView(R.layout.activity_search_app);

        if (savedInstanceState == null) {
            keyboardView.requestDefaultFocus();
            showKeywordFragment(true);
        } else {
            // A non-empty saved keyword is replayed through search into the keyboard view rather
            // than by showing the saved tag directly.
            keyboardView.requestBackspaceFocus();
            if ((keyword != null) && (keyword.length() > 0)) {
                search(keyword);
            } else {
                showKeywordFragment(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("fragment_tag", fragmentTag);
        outState.putString("keyword", keyword);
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
        keyboardView.setOnKeyChangedListener(new KeyboardView.KeyChangeListener() {
            @Override
            public void delete() {
                // Clears the whole keyword and the app list's search, and switches to
                // recommendations only if another page is selected, so a recommendation fragment
                // already on screen is not replaced.
                keyword = "";
                clearAppList();
                if (!TextUtils.equals(fragmentTag, "recommend_fragment_tag")) {
                    fragmentTag = "recommend_fragment_tag";
                    showKeywordFragment(true);
                }
            }

            @Override
            public void append(String input) {
                // The callback passes the full text, which replaces keyword.
                keyword = input;
                refreshResults(true);
            }

            @Override
            public void clear() {
                // Drops the last character: "ab" becomes "a" and the list refreshes, while "a"
                // becomes "" and the screen falls back to recommendations unless they are already
                // selected.
                if ((keyword != null) && (keyword.length() > 0)) {
                    keyword = keyword.substring(0, keyword.length() - 1);
                    if (keyword.length() > 0) {
                        refreshResults(true);
                    } else {
                        clearAppList();
                        if (!TextUtils.equals(fragmentTag, "recommend_fragment_tag")) {
                            fragmentTag = "recommend_fragment_tag";
                            showKeywordFragment(true);
                        }
                    }
                } else {
                    if (!TextUtils.equals(fragmentTag, "recommend_fragment_tag")) {
                        fragmentTag = "recommend_fragment_tag";
                        showKeywordFragment(true);
                    }
                }
            }
        });

        // This screen reuses the tabbed layout, so its tab bar is looked up only to hide it.
        View tabView = findViewById(R.id.app_tab_view);
        tabView.setVisibility(View.GONE);
    }

    @Override
    public FlowController getFlowController() {
        return flowController;
    }

    private void showKeywordFragment(boolean isAutoChange) {
        // The shown fragment receives keyword and isAutoChange as arguments; fragmentTag must
        // already be a key in fragmentClassNames.
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putBoolean("isAutoChange", isAutoChange);
        fragmentSwitcher.showFragmentWithArgs(fragmentTag,
                fragmentClassNames.get(fragmentTag), args, false);
    }

    private void refreshResults(boolean isAutoChange) {
        // There is only the app list to refresh, and every refresh is counted for analytics.
        showAppList(isAutoChange);
        AnalyticsEvents.reportSearchAppCount();
    }

    private void showAppList(boolean isAutoChange) {
        // Reuses the visible app list by updating its arguments; otherwise it switches to the app
        // list, unless fragmentTag already names it, in which case nothing is shown.
        Fragment fragment = fragmentSwitcher.getCurrentFragment();
        if ((fragment != null) && (fragment instanceof SearchAppListFragment)) {
            Bundle args = new Bundle();
            args.putString("keyword", keyword);
            args.putBoolean("isAutoChange", isAutoChange);
            fragmentSwitcher.updateFragmentArgs("app_list_fragment_tag", args);
        } else if (!TextUtils.equals(fragmentTag, "app_list_fragment_tag")) {
            fragmentTag = "app_list_fragment_tag";
            showKeywordFragment(isAutoChange);
        }
    }

    /**
     * Puts the keyword into the keyboard input and searches for it.
     * 
     * @param keyword
     */
    public void search(String keyword) {
        // There is no tab to set: focus moves to the backspace key and the keyword is handed to
        // the keyboard view.
        keyboardView.requestBackspaceFocus();
        keyboardView.setInput(keyword);
    }

    public void showAppEmpty() {
        // Shows the empty page with no arguments, skipping the call when it is already the
        // selected tag.
        if (!TextUtils.equals(fragmentTag, "search_app_empty_fragment_tag")) {
            fragmentTag = "search_app_empty_fragment_tag";
            fragmentSwitcher.showFragmentWithArgs(fragmentTag,
                    fragmentClassNames.get(fragmentTag), null, false);
        }
    }

    private void clearAppList() {
        // Clears the app list fragment's search even when it is not on screen; the cast relies on
        // this tag mapping to SearchAppListFragment.
        SmartBaseFragment fragment = fragmentSwitcher
                .findFragment("app_list_fragment_tag");
		if (fragment != null) {
			((SearchAppListFragment) fragment).resetSearch();
		}
	}

	@Override
	protected void onPackageAdded(String packageName) {
		super.onPackageAdded(packageName);
		// Install events are forwarded to the visible fragment, which must be a SmartBaseFragment.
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
		// Only key-down events are inspected; the fragment gets the key first when isBackHandled
		// is true and consumes it if onKeyHandled returns true.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Fragment fragment = fragmentSwitcher.getCurrentFragment();
			if (fragment != null && ((SmartBaseFragment) fragment).isBackHandled() && ((SmartBaseFragment) fragment).onKeyHandled(event.getKeyCode())) {
                return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back pressed outside the keyboard returns focus to its backspace key and is
				// consumed; otherwise back reaches the superclass.
				if (!keyboardView.hasAnyFocus()) {
					keyboardView.requestBackspaceFocus();
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// The menu key compares the typed keyword with the hidden keys, then still passes
				// the event on.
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
		// Returns the same page name as SearchAppActivity.
		return "SearchAppActivity";
	}

    @Override
    protected void applyBackground() {
        // Assigned before the superclass call so the background is applied to this layout's drawee
        // view.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    private void openLogcat() {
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
