/*
 * Shows the signed-in user's name, uid, points balance and avatar from the profile stored in the
 * context, with an exit button that logs out and a confirm button that closes the host. Stored
 * data is reloaded on each resume while a UserRefreshTask is queued; a broadcast receiver
 * registered in onActivityCreated and removed in onDestroyView updates just the points line from
 * UserPrefs. Logout runs the device logout request on a background thread, guarded by a volatile
 * flag so a second click only shows a toast. Focus on either button scrolls the host's
 * FlowController to it.
 */
package com.velbeno.store.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.AppResourceIds.DrawableRes;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.activity.ProfileActivity;
import com.velbeno.store.bean.UserInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.loader.LoginLoader;
import com.velbeno.store.request.DeviceLogoutRequest;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.task.UserRefreshTask;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.UserPrefs;
import com.velbeno.store.widget.CustomToast;

public class ProfileFragment extends SmartBaseFragment {
    /**
     * Replaced by loadData on each resume and mutated in place by the receiver when the points
     * value changes.
     */
    private UserInfo userProfile;

    private View smallProgressView;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView uidView;
    private TextView mibiView;
    private TextView exitButton;
    private TextView confirmButton;

    /**
     * Obtained from the host when it implements FlowControllerProvider; the focus listeners of
     * both buttons call it.
     */
    private FlowController focusAnimator;

    /**
     * Volatile because logout sets it on the UI thread and the worker thread clears it.
     */
    private volatile boolean logoutInProgress = false;

    /**
     * Non-null exactly while registered; the null checks keep registration to once per view
     * lifetime and stop a second unregister.
     */
    private UserRefreshReceiver userRefreshReceiver;

    public ProfileFragment() {
        super();
    }

    @Override
    protected String getPageName() {
        return "ProfileFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof FlowController.FlowControllerProvider) {
            focusAnimator = ((FlowController.FlowControllerProvider) activity).getFlowController();
        }
        // Registering only when the field is null keeps receivers from stacking if
        // onActivityCreated runs again before onDestroyView.
        if (userRefreshReceiver == null) {
            userRefreshReceiver = new UserRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.velbeno.store.intent.USER_REFRESH");
            getContext().registerReceiver(userRefreshReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userRefreshReceiver != null) {
            // Nulling the field lets a later onActivityCreated register a fresh receiver.
            getContext().unregisterReceiver(userRefreshReceiver);
            userRefreshReceiver = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        smallProgressView = rootView.findViewById(ViewIds.small_progress);
        avatarView = (SimpleDraweeView) rootView.findViewById(ViewIds.head_drawee_view);
        // The placeholder drawable is shown until an avatar image is set.
        avatarView.getHierarchy().setPlaceholderImage(DrawableRes.profile_head);
        userNameView = (TextView) rootView.findViewById(ViewIds.tv_user_name);
        uidView = (TextView) rootView.findViewById(ViewIds.tv_uid);
        mibiView = (TextView) rootView.findViewById(ViewIds.tv_mibi);

        exitButton = (TextView) rootView.findViewById(ViewIds.tv_exit);
        exitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Passes scale 1 with no offsets, the same call the confirm button makes.
                    focusAnimator.scrollToView(v, 1, 0, 0, true);
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout work runs on its own thread, so the click returns at once.
                ProfileFragment.this.logout();
            }
        });

        confirmButton = (TextView) rootView.findViewById(ViewIds.tv_confirm);
        confirmButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusAnimator.scrollToView(v, 1, 0, 0, true);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm just closes the host activity; nothing is saved first.
                ProfileFragment.this.activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored data immediately, then queues a UserRefreshTask on the primary
        // executor.
        loadData();
        TaskExecutor.executeOnPrimary(new UserRefreshTask());
    }

    @Override
    protected void loadData() {
        // loadFromContext runs inline, so showData hides the spinner again within this same call;
        // if the fragment is detached the spinner stays visible.
        smallProgressView.setVisibility(View.VISIBLE);
        userProfile = UserInfo.loadFromContext(activity);
        showData();
    }

    @Override
    protected void showData() {
        // When detached nothing is touched, including the spinner shown by loadData.
        if (!isNotAttached()) {
            smallProgressView.setVisibility(View.GONE);
            // Each value is formatted into its own string resource, for example the uid into the
            // profile_uid template.
            userNameView.setText(getString(StringIds.profile_user_name, userProfile.getUserName()));
            uidView.setText(getString(StringIds.profile_uid, userProfile.getUid()));
            showMibi(userProfile.getUserPoint());
            avatarView.setImageURI(UriUtil.parseUriOrNull(userProfile.getAvatar()));

            // Initial focus goes to the confirm button rather than to exit.
            CommonUtils.requestFocusWhenReady(confirmButton);
        }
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

    private void showMibi(int mibi) {
        // Zero or negative balances hide the line. For a balance of 120 the formatted string is
        // shown and the substring "120" inside it is highlighted with the given colour.
        if (mibi > 0) {
            mibiView.setVisibility(View.VISIBLE);
            mibiView.setText(getString(StringIds.profile_mibi, mibi));
            CommonUtils.highlightText(mibiView, 0xfffeff73, String.valueOf(mibi));
        } else {
            mibiView.setVisibility(View.GONE);
        }
    }

    private class UserRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.velbeno.store.intent.USER_REFRESH".equals(action)) {
                // Without network the broadcast is ignored and the previous points value stays on
                // screen.
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    // The value comes from UserPrefs, not from the intent, and is written into
                    // userProfile so the held profile matches what is displayed.
                    int mibi = UserPrefs.getUserMibi(appContext);
                    userProfile.setUserPoint(mibi);
                    showMibi(mibi);
                }
            }
        }
    }

    private void logout() {
        // A click while a logout is running only shows the in-progress toast.
        if(logoutInProgress) {
            CustomToast.showShortRes(BaseApplication.getInstance(), StringIds.profile_logouting);
            return;
        }
        // Set on the UI thread before the thread starts, so a second click that arrives before the
        // worker runs is already rejected.
        logoutInProgress = true;
        new Thread() {
            @Override
            public void run() {
                LoginLoader loginLoader = new LoginLoader(BaseApplication.getInstance());
                DeviceLogoutRequest logoutRequest = new DeviceLogoutRequest(
                        BaseApplication.getInstance(), loginLoader);
                // The request runs synchronously on this worker thread and leaves its result code
                // in loginLoader.
                logoutRequest.execute();

                // Result code 0 counts as success; any other code changes nothing visible and only
                // clears the flag below.
                if (loginLoader.getResultCode() == 0) {
                    // Sent through the application context, so the success broadcast goes out even
                    // when the fragment is detached; only the switch to the login view depends on
                    // being attached.
                    appContext.sendBroadcast(new Intent("com.velbeno.store.intent.LONGOUT_SUCCESS"));
                    if (!isNotAttached()) {
                        // Switches back to the UI thread to show the login view; the cast requires
                        // the host to be a ProfileActivity.
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                ((ProfileActivity) activity).showLogin();
                            }
                        });
                    }
                }
                // Cleared after both success and failure codes, so the user can try to log out
                // again.
                logoutInProgress = false;
            }
        }.start();
    }
}
