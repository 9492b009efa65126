/*
 * Shows a list of screenshot URLs in a MetroRecyclerView, or a no-images message when that list is
 * null or empty. The list comes from the "extra_screen_url" argument in onAttach, from saved state
 * in onCreate, and again from the arguments in onArgsUpdated. initViews builds the adapter and
 * wires the focus-movement and click listeners. Focus moves are forwarded to the host's
 * FlowController, and a click opens ScreenPhotoDialogFragment on the clicked position.
 */
package com.velbeno.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.ScreenImagesAdapter;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.dialog.ScreenPhotoDialogFragment;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.ArrayList;

/**
 * 获取截屏图片的碎片
 */
public class ScreenShotsFragment extends SmartBaseFragment {
    /**
     * Replaced by a new instance when onArgsUpdated receives arguments; when the arguments are
     * null, the existing instance is only notified.
     */
    private ScreenImagesAdapter adapter;
    /**
     * Stays null unless the host provides a FlowController, and the move listener checks it before
     * each use.
     */
    private FlowController listener;
    private TextView noImgsInfoView;
    /**
     * The same list object goes to the adapter, the photo dialog arguments and the saved-state
     * bundle.
     */
    private ArrayList<String> screenUrls;
    private MetroRecyclerView recyclerView;
    private Activity hostActivity;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here so the click listener and the argument updates can reach the host later.
        hostActivity = getActivity();
        Bundle args = getArgs();
        if (args != null) {
            // This value holds only until onCreate, which runs after onAttach and replaces it with
            // the saved list whenever there is saved state.
            screenUrls = args.getStringArrayList("extra_screen_url");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.fragment_screen_shots, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (hostActivity instanceof FlowController.FlowControllerProvider) {
            this.listener = ((FlowController.FlowControllerProvider) hostActivity).getFlowController();
        }
        noImgsInfoView = (TextView) rootView.findViewById(AppResourceIds.ViewIds.id_no_imgs_info);
        recyclerView = (MetroRecyclerView) rootView.findViewById(AppResourceIds.ViewIds.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager glm = new MetroRecyclerView.MetroGridLayoutManager(getActivity(), 1, 0);
        recyclerView.setLayoutManager(glm);
        adapter = new ScreenImagesAdapter(getActivity(), screenUrls);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, so visibility and focusability match the list the adapter
        // was given.
        showData();
        recyclerView.setOnMoveToListener(new OnMoveToListener() {

            @Override
            public void onMoveTo(View view, float ratio, int offsetX, int offsetY, boolean canFocus) {
                if (listener != null) {
                    listener.setNextShape(1);
                    int[] location = new int[2];
                    // Converts the x offset from fragment-relative to window coordinates, for
                    // example offsetX 40 with the root view at x=300 sends 340. The y offset is
                    // passed unchanged.
                    rootView.getLocationInWindow(location);
                    listener.scrollToView(view, ratio, offsetX + location[0], offsetY, canFocus);
                }
            }
        });

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position) {
                // The dialog receives the whole URL list plus the clicked index under
                // "originPosition", not just one URL.
                ScreenPhotoDialogFragment f = (ScreenPhotoDialogFragment) ScreenPhotoDialogFragment.instantiate(
                        hostActivity, ScreenPhotoDialogFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("screenUrlList", screenUrls);
                bundle.putInt("originPosition", position);
                f.setArguments(bundle);
                f.show(getFragmentManager(), "screen");
                AnalyticsEvents.reportScreenShotClick();
            }
        });
        // The host hears the recycler's focus changes only if it implements the listener interface
        // itself.
        if (hostActivity instanceof View.OnFocusChangeListener) {
            recyclerView.setOnFocusChangeListener((View.OnFocusChangeListener) hostActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is stored under "screenList", a key separate from the "extra_screen_url"
        // argument key.
        if (savedInstanceState != null) {
            this.screenUrls = savedInstanceState.getStringArrayList("screenList");
        }
    }

    @Override
    public void onArgsUpdated() {
        super.onArgsUpdated();
        // Updates that arrive before attachment are dropped, because onAttach reads the arguments
        // anyway.
        if (isNotAttached()) {
            return;
        }
        Bundle args = getArgs();
        // With no arguments, the current list is emptied in place and the existing adapter is
        // refreshed. This path relies on initViews having already created the adapter.
        if (args == null) {
            if (screenUrls != null) {
                screenUrls.clear();
            }
            showData();
            adapter.notifyDataSetChanged();
        } else {
            // A new list reference arrives here, so a fresh adapter is built over it instead of
            // notifying the old one.
            screenUrls = args.getStringArrayList("extra_screen_url");
            showData();
            adapter = new ScreenImagesAdapter(hostActivity, screenUrls);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void loadData() {
        // set in getArgs.
    }

    @Override
    protected void showData() {
        // A null list and an empty list both count as having no images.
        if (screenUrls != null && !screenUrls.isEmpty()) {
            noImgsInfoView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFocusable(true);
        } else {
            // 当没有图片时，显示无图片信息，并消灭RecyclerView，使其不会获取到焦点.
            noImgsInfoView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setFocusable(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("screenList", this.screenUrls);
    }

    public ArrayList<String> getScreenUrls() {
        return screenUrls;
    }

    /**
     * None of the shown code issues a request, so these callbacks do nothing.
     */
    @Override
    public void onRequestSuccess(int totalSize, ClientResponse response) {
    }

    @Override
    public void onRequestFail(int totalSize, ClientResponse response) {
    }

    @Override
    public void onRequestCancel(int totalSize) {
    }
}
