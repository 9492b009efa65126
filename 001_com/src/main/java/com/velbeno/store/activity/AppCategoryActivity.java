/*
 * Shows one top-level app category as a left-hand menu of subcategories beside an app list
 * fragment. onCreate fills the title map, reads the category codes and action from saved state or
 * the launch intent, and sets the layout. initViews builds the menu and starts loadData, which
 * requests the subcategories. onDataLoaded stores them, and bindData adds the search and "all"
 * entries, selects the entry that matches the action and catCode, and shows AppListFragment. Later
 * focus moves rewrite action and catCode and pass new arguments to that fragment through a
 * debounced handler. onSaveInstanceState saves those same fields.
 */
package com.velbeno.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.MenuAdapter;
import com.velbeno.store.bean.CategoryInfo2;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.AppListFragment;
import com.velbeno.store.fragment.SmartBaseFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.store.loader.CategoryListLoader;
import com.velbeno.store.request.ObtainChildAppClassRequest;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.utils.ActivityLauncher;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ResourceHolder;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the FlowControllerProvider by returning its own stateManager, which follows the menu's
 * scrolling.
 */
public class AppCategoryActivity extends BaseActivity implements FlowController.FlowControllerProvider {
    // =================== static ========================== //
    private static final int loadRequestId = DownloadManager.nextRequestId();

    // =================== references ====================== //
    public MetroRecyclerView menuList;
    private TextView titleView;
    private ImageView arrowView;

    private RelativeLayout leftLayoutView;

    protected SmartFragmentAdapter fragmentSwitcher;

    private View contentView;
    AppListFragment appListFragment;
    private ResourceHolder resourceHolder;

    private FlowView flowView;
    // =================== members ========================= //

    private List<CategoryInfo2> categories;
    private String bigCatCode;
    private String catCode;
    private String action;
    private String blockId;
    private String title;
    /**
     * Starts at 0, so a first focus on position 0, the search entry, is ignored by the focus
     * listener.
     */
    private int selectedIndex;//将选中值保存，防止重复选择

    /**
     * Makes only the first focus update go out at once; later updates wait 300 ms.
     */
    private boolean firstFocus = true;

    public ResourceHolder getResourceHolder() {
        return resourceHolder;
    }

    /**
     * Maps a bigCatCode to its title bar text; readArguments looks the code up here.
     */
    private Map<String, String> categoryTitles = new HashMap<String, String>();

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These entries must be in place before readArguments runs, or every known code would get
        // the generic title.
        categoryTitles.put("AV", getString(AppResourceIds.StringIds.titlebar_video));
        categoryTitles.put("GAME", getString(AppResourceIds.StringIds.titlebar_game));
        categoryTitles.put("EDU", getString(AppResourceIds.StringIds.titlebar_education));
        categoryTitles.put("LIVE", getString(AppResourceIds.StringIds.titlebar_life));
        categoryTitles.put("OTHER", getString(AppResourceIds.StringIds.titlebar_sofeware));

        readArguments(savedInstanceState);

        resourceHolder = new ResourceHolder();
        setContentView(AppResourceIds.LayoutIds.activity_app_category);
    }

    /**
     * Gets the flow view in initViews and the menu's move events in setupMenuListeners.
     */
    private FlowController stateManager = new FlowController();

    @Override
    protected void initViews() {
        super.initViews();

        // Hidden here, then loadData shows it again and hides the content until the categories
        // arrive.
        loadingView.setVisibility(View.GONE);
        contentView = findViewById(AppResourceIds.ViewIds.id_content);

        flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);
        stateManager.setFlowView(flowView);

        ViewGroup mLeftParentLayout = (RelativeLayout) findViewById(AppResourceIds.ViewIds.left_layout);
        // The view is inflated without a parent, so its layout params are set by hand before it is
        // added: width wraps its content and height fills the left container.
        leftLayoutView = (RelativeLayout) LayoutInflater.from(this).inflate(AppResourceIds.LayoutIds.app_list_left_layout, null);
        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftLayoutView.setLayoutParams(ll);
        mLeftParentLayout.addView(leftLayoutView);

        titleView = (TextView) findViewById(AppResourceIds.ViewIds.title);
        arrowView = (ImageView) leftLayoutView.findViewById(AppResourceIds.ViewIds.iv_arrow);
        menuList = (MetroRecyclerView) leftLayoutView.findViewById(AppResourceIds.ViewIds.app_list_menu_list);
        menuList.setAlwaysSelected();
        menuList.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(this, 1, 1));
        setupMenuListeners();

        // bindData, onPackageAdded and fragmentHandler all need this adapter, so it is created
        // before loadData.
        fragmentSwitcher = new SmartFragmentAdapter(this, AppResourceIds.ViewIds.content_layout);

        loadData();
    }

    private void setupMenuListeners() {
        menuList.setOnItemFocusListener(new OnItemFocusListener() {

            @Override
            public void onItemFocus(View parent, View itemView, int position, int previousPosition) {
                // Positions 0 and 1 both map to the "all" action, so focus moving to the search
                // entry while "all" is already selected is ignored. Re-focusing the index already
                // selected is ignored too, so the list is not reloaded.
                if ((selectedIndex == 1 && position == 0) || selectedIndex == position) {
                    return;
                }

                // Example: with selectedIndex 3, focus on position 5 sets action to CATEGORY_SUB
                // and catCode to the class id of categories[5].
                selectedIndex = position;
                if (position == 0) {
                    action = "com.velbeno.store.intent.CATEGORY_ALL";
                } else if (position == 1) {
                    action = "com.velbeno.store.intent.CATEGORY_ALL";
                } else {
                    action = "com.velbeno.store.intent.CATEGORY_SUB";
                }

                // Indexes match the menu because setupCategoryMenu put search at 0 and "all" at 1,
                // so position 1 gives "code_all".
                CategoryInfo2 category = categories.get(position);
                catCode = category.getClassid();

                Bundle args = new Bundle();
                args.putString("bigCatCode", bigCatCode);
                args.putString("catCode", catCode);
                args.putString("action", action);
                args.putString("blockId", blockId);

                if (appListFragment != null) {
                    // Clearing the flag stops DPAD_RIGHT in onKeyDown from passing focus into the
                    // list until loaded is true again.
                    appListFragment.loaded = false;
                }
                // Debounce fragment updates while focus moves through the menu
                Message message = fragmentHandler.obtainMessage();
                message.what = 0;
                message.obj = args;
                // Drops any update still waiting. Example: if focus moves 2→3→4 within 300 ms,
                // only the arguments for position 4 reach the fragment.
                fragmentHandler.removeMessages(0);
                if (firstFocus) {
                    fragmentHandler.sendMessage(message);
                    firstFocus = false;
                } else {
                    fragmentHandler.sendMessageDelayed(message, 300);
                }

            }
        });

        menuList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                // Entry 0 is the search item, so a click opens the search screen with a tracer
                // chain and does not select anything.
                if (position == 0) {
                    AnalyticsEvents.reportSearchListClick();
                	SimpleTracer simpleTracer = new SimpleTracer(AppCategoryActivity.class.getSimpleName());
                	simpleTracer.setText("start_search_activity");
                	simpleTracer.setTextA("click_listview");
                	ArrayList<BaseTracer> tracers = getTracerList();
                	SkyReporter.reportEnterSearch(simpleTracer, tracers);
                	// The tracer is added only after reportEnterSearch has seen the list, so the
                	// report gets the chain without the new entry.
                	tracers.add(simpleTracer);
                	ActivityLauncher.startSearch(AppCategoryActivity.this, tracers);
                } else {
                    menuList.setSelectedItem(position);
                }
            }
        });

        menuList.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View newFocus, float toXDelta, int toAlign, int toPosition, boolean needChangePosition) {
                // Passes each menu move to the flow controller, so the flow view follows the
                // focused item.
                stateManager.scrollToView(newFocus, toXDelta, toAlign, toPosition, needChangePosition);
            }
        });

        menuList.setOnScrollBarStatusListener(new MetroRecyclerView.OnScrollBarStatusListener() {

            @Override
            public void onScrollBarStatusChanged(boolean needScroll, boolean more) {
                // The arrow shows only while the scroll bar says there are more items past the
                // visible ones.
                if (more) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so it runs there. It receives only what == 0
     * messages, each holding a Bundle of fragment arguments.
     */
    private Handler fragmentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle args = (Bundle) msg.obj;
            // Gives new arguments to the fragment already under this tag, which bindData first
            // showed; it does not replace the fragment.
            fragmentSwitcher.updateFragmentArgs("all_app_fragment_tag", args);
        }
    };

    private void requestCategories() {
        // Asks for the child classes of bigCatCode. The result reaches onDataLoaded or
        // onDataFailed through the callback set below.
        ObtainChildAppClassRequest request = new ObtainChildAppClassRequest(this, new CategoryListLoader(this), "sno", bigCatCode);
        RequestTask task = new RequestTask(this, request, loadRequestId);
        task.setCallback(this);
        appHelper.submit(task);
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state wins over the intent. When read from the intent, action comes from the
        // intent's action and not from an extra.
        if (savedInstanceState != null) {
            blockId = savedInstanceState.getString("blockId");
            action = savedInstanceState.getString("action");
            bigCatCode = savedInstanceState.getString("bigCatCode");
            catCode = savedInstanceState.getString("catCode");
        } else {
            Intent intent = getIntent();
            blockId = intent.getStringExtra("blockId");
            action = intent.getAction();
            bigCatCode = intent.getStringExtra("bigCatCode");
            catCode = intent.getStringExtra("catCode");
        }

        // Title stays null when bigCatCode is null, and bindData then leaves the title view alone.
        // Example: "GAME" gives the game title, while an unknown code such as "XYZ" falls back to
        // the generic app string.
        if (bigCatCode != null) {
            String mTitle = categoryTitles.get(bigCatCode);
            title = mTitle != null ? mTitle : this.getString(AppResourceIds.StringIds.app);
        }
    }

    @Override
    public void onDataLoaded(int reqId, ClientResponse response) {
        // Responses after finish() or with another request id are ignored. A null category list
        // leaves the loading view showing.
        if (!this.isFinishing() && loadRequestId == reqId) {
            CategoryListLoader result = (CategoryListLoader) response;
            categories = result.getCategories();
            if (categories != null) {
                bindData();
            }
        }
    }

    @Override
    public void onDataFailed(int reqId, ClientResponse response) {
        // Unlike onDataLoaded, this does not check the request id.
        if (!this.isFinishing()) {
            showErrorTip();
        }
    }

    @Override
    public void onRequestCancelled(int reqId) {
        // Cancels the category request whatever reqId is given.
        appHelper.cancel(loadRequestId);
    }

    @Override
    protected void loadData() {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        requestCategories();
    }

    @Override
    protected void bindData() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // The menu is set up first. The fragment arguments below use the action and catCode read
        // at start or restored, not a focus change.
        setupCategoryMenu();

        Bundle args = new Bundle();
        args.putString("bigCatCode", bigCatCode);
        args.putString("catCode", catCode);
        args.putString("action", action);
        args.putString("blockId", blockId);

        if (title != null) {
            titleView.setText(title);
        }

        fragmentSwitcher.showFragmentWithArgs("all_app_fragment_tag", AppListFragment.class.getName(), args);
        if (fragmentSwitcher != null) {
            // Kept so the focus listener and onKeyDown can read and reset the fragment's loaded
            // flag.
            appListFragment = (AppListFragment) fragmentSwitcher.getCurrentFragment();
        }
    }

    private void setupCategoryMenu() {
        // With no data, the menu still shows the search and "all" entries.
        if (categories == null) {
            categories = new ArrayList<CategoryInfo2>();
        }
        CategoryInfo2 categoryInfoAll = new CategoryInfo2();
        categoryInfoAll.setId("1");
        categoryInfoAll.setClassname(getString(AppResourceIds.StringIds.app_manager_all));
        categoryInfoAll.setClassid("code_all");
        // The list is changed in place. Adding "all" and then search at index 0 gives search at 0,
        // "all" at 1, and the server's categories from 2 on.
        categories.add(0, categoryInfoAll);

        CategoryInfo2 categoryInfoSearch = new CategoryInfo2();
        categoryInfoSearch.setId("0");
        categoryInfoSearch.setClassname(getString(AppResourceIds.StringIds.search));
        categoryInfoSearch.setClassid("code_search");
        categories.add(0, categoryInfoSearch);
        MenuAdapter categoryMenuAdapter = new MenuAdapter(AppCategoryActivity.this, categories);
        menuList.setAdapter(categoryMenuAdapter);
        // CATEGORY_ALL selects "all" at 1. CATEGORY_SUB selects the entry matching catCode, or 1
        // if none matches. Any other action selects nothing here. Example: a match at 7 uses
        // setSelectedItem, which scrolls, while a match at 3 does not scroll.
        if (TextUtils.equals(action, "com.velbeno.store.intent.CATEGORY_ALL")) {
            menuList.setSelectedItemWithOutScroll(1);
        } else if (TextUtils.equals(action, "com.velbeno.store.intent.CATEGORY_SUB")) {
            int index = findSelectedCategoryIndex();
            if (index > -1) {
                if (index > 4) {
                    menuList.setSelectedItem(index);
                } else {
                    menuList.setSelectedItemWithOutScroll(index);
                }
            } else {
                menuList.setSelectedItemWithOutScroll(1);
            }
        }
        menuList.requestFocus();
    }

    /**
     * Linear search for the first category whose class id equals catCode. It returns -1 when none
     * matches, which includes a null catCode.
     */
    private int findSelectedCategoryIndex() {
        int i;
        for (i = 0; i < categories.size(); i++) {
            if (categories.get(i).getClassid().equals(catCode)) {
                break;
            }
        }
        if (i < categories.size()) {
            return i;
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The menu key opens search just as clicking entry 0 does, and the key counts as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            AnalyticsEvents.reportSearchListMenu();
        	SimpleTracer simpleTracer = new SimpleTracer(AppCategoryActivity.class.getSimpleName());
        	simpleTracer.setText("start_search_activity");
        	simpleTracer.setTextA("keyevent_menu");
        	ArrayList<BaseTracer> tracers = getTracerList();
        	SkyReporter.reportEnterSearch(simpleTracer, tracers);
        	tracers.add(simpleTracer);
        	ActivityLauncher.startSearch(this, tracers);
        	handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (menuList != null) {
                menuList.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Focus is handed to the list only once it reports loaded, so moving right during a
            // pending update does nothing here. Once handed over, the key is used up, so focus rests
            // on the list's selected app.
            if (appListFragment != null && appListFragment.loaded) {
                appListFragment.onFocusReset();
                handled = true;
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

	@Override
	protected void applyBackground() {
		// Set before the super call so the base class draws the background into this view.
		backgroundView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.background_drawee_view);
		super.applyBackground();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same four keys that readArguments reads. catCode and action hold the latest
        // focus choice, not the launch values.
        outState.putString("bigCatCode", bigCatCode);
        outState.putString("catCode", catCode);
        outState.putString("action", action);
        outState.putString("blockId", blockId);
    	super.onSaveInstanceState(outState);
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android passes this same bundle to onCreate, so these are the values readArguments
        // already read. The title is not worked out again here.
        bigCatCode = savedInstanceState.getString("bigCatCode");
        catCode = savedInstanceState.getString("catCode");
        action = savedInstanceState.getString("action");
        blockId = savedInstanceState.getString("blockId");
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPackageAdded(String packageName) {
        // After a package is installed, tells the list fragment so the matching item can refresh.
        SmartBaseFragment fragment = fragmentSwitcher.findFragment("all_app_fragment_tag");
        if (fragment != null && fragment instanceof SmartBaseFragment) {
            fragment.onItemUpdated(packageName);
        }
    }

    @Override
    protected void onDestroy() {
        if (resourceHolder != null) {
            // Frees the holder that onCreate created.
            resourceHolder.release();
        }
        super.onDestroy();
    }

	@Override
	public FlowController getFlowController() {
		// The same controller that got the flow view in initViews.
		return stateManager;
	}
}
