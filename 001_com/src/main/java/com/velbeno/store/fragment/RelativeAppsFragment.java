/*
 * Shows a list of related apps, passed in through the fragment arguments under "appList", in a
 * MetroRecyclerView and opens the details screen of the clicked app. The list is read in onAttach,
 * restored from saved state under "app_list" in onCreate, and replaced when onArgsUpdated delivers
 * new arguments; loadData then builds a new RelatedAppAdapter over it. Item focus moves go to the
 * host's FlowController with x shifted by this fragment's window position, and page start and end
 * are reported to the analytics agent on resume and pause.
 */
package com.velbeno.store.fragment;

import com.velbeno.clientcommon.util.NetworkUtils;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.adapter.RelatedAppAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RelativeAppsFragment extends SmartBaseFragment implements RequestCallback {
    private static final String TAG = RelativeAppsFragment.class.getSimpleName();

    private MetroRecyclerView recyclerView;
    private RelatedAppAdapter adapter;

    /**
     * Taken from the application's commonConfig in onAttach.
     */
    protected RequestManager appDataManager;

    /**
     * The adapter and the click handler both use this list, and clicks index into it by adapter
     * position. Arguments use the key "appList", saved state uses "app_list".
     */
    private ArrayList<AppInfo> appList;

    protected View smallProgressView;

    /**
     * Cached in onAttach; initViews uses it to look up the FlowController.
     */
    private Activity hostActivity;

    private FlowController focusAnimator;

    /**
     * Resolved in onCreate and used as the page name for both analytics calls.
     */
    private String statTitle;

    @Override
    protected String getPageName() {

        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.related_apps_fragment, container, false);
    }

    @Override
    protected void showData() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        // hostActivity is set in onAttach, which the lifecycle runs before initViews, so this
        // check sees the actual host.
        if (hostActivity instanceof FlowController.FlowControllerProvider) {
            focusAnimator = ((FlowController.FlowControllerProvider) hostActivity)
                    .getFlowController();
        }
        smallProgressView = rootView.findViewById(ViewIds.small_progress);
        recyclerView = (MetroRecyclerView) rootView.findViewById(ViewIds.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(
                getActivity(), 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
            	Log.d(TAG, "position:" + position);
            	// Without network the click only shows the network-error toast and nothing opens.
            	if (!NetworkUtils.isNetworkAvailable(appContext)) {
            		CustomToast.showShortRes(getActivity(), StringIds.network_error);
            	} else {
	            	// position indexes appList directly; loadData builds the adapter from this
	            	// same list, which keeps positions aligned.
	            	AppInfo info = appList.get(position);
	            	AnalyticsEvents.reportRelativeClick();
	                AppDetailsActivity.startWithTracers(getActivity(), info.getDisplayId(), null);
            	}
            }
        });
        recyclerView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View v, float focusScale, int x, int y, boolean isRight) {
                int[] location = new int[2];
                // Item coordinates are relative to this fragment, so the root's window x is added
                // while y is passed unchanged; with the root at x 300 and an item at x 40, the
                // controller gets 340.
                rootView.getLocationInWindow(location);
                focusAnimator.scrollToView(v, focusScale, x + location[0], y, isRight);
            }
        });
        // Binds right away, since the list has already arrived in onAttach or onCreate.
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        // After super.onAttach, getActivity returns the same host as the parameter.
        hostActivity = getActivity();
        appDataManager = ((BaseApplication) hostActivity.getApplication()).commonConfig;

        // With no arguments, appList keeps its previous value, which may be null.
        Bundle bundle = getArgs();
        if (bundle == null) {
            Log.d(TAG, "@onAttach args is null");
        } else {
            appList = bundle.getParcelableArrayList("appList");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // onCreate runs after onAttach, so a list restored from saved state replaces the one read
        // from the arguments.
        statTitle = getString(StringIds.stat_app_details_fragment_relative_string);
        if (savedInstanceState != null) {
            appList = savedInstanceState.getParcelableArrayList("app_list");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // onPageStart here and onPageEnd in onPause pair up through the same statTitle.
        MobclickAgent.onPageStart(statTitle);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(statTitle);
    }

    @Override
    protected void loadData() {
        // Binding happens inline, so the spinner is hidden again within this same call.
        smallProgressView.setVisibility(View.VISIBLE);
        adapter = new RelatedAppAdapter(getActivity(), appList);
        recyclerView.setAdapter(adapter);

        smallProgressView.setVisibility(View.GONE);
        // Hides the error layout and shows the list, making it focusable for remote navigation.
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setFocusable(true);
    }

    @Override
    public void onArgsUpdated() {
        Log.d(TAG, "onArgsUpdated");
        super.onArgsUpdated();
        // Arguments delivered while detached are not applied now.
        if (!isNotAttached()) {

            Bundle bundle = getArgs();
            if (bundle == null) {
                Log.d(TAG, "@onAttach args is null");
            } else {
                appList = bundle.getParcelableArrayList("appList");
                loadData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "app_list", a different key from the arguments, and read back in onCreate.
        outState.putParcelableArrayList("app_list", appList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadStart(int newState, ClientResponse response) {
    }

    @Override
    public void onLoadEnd(int newState, ClientResponse response) {
    }

    @Override
    public void onLoadError(int newState) {
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public ArrayList<AppInfo> getAppList() {
        return appList;
    }

}
