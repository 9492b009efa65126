/*
 * Shows either the user's profile or the login screen inside one content area and keeps the flow
 * focus view in step with the choice. When initViews runs, it checks NetworkUtils.isLoggedIn. When
 * the user is logged in, the FlowController is shown and the "profile" fragment is displayed;
 * otherwise the controller is hidden and the "login" fragment is displayed. showLogin and
 * onLoginSuccess switch between the two states later, and getFlowController exposes the same
 * controller to FlowControllerProvider users.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.R;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.fragment.LoginFragment;
import com.velbeno.store.fragment.ProfileFragment;
import com.velbeno.store.fragment.SmartFragmentAdapter;
import com.velbeno.ui.flow.FlowView;

public class ProfileActivity extends BaseActivity.SimpleActivity implements FlowController.FlowControllerProvider {
        private FlowView flowView;
        /**
         * Created with the activity; initViews must give it the flow view before show or hide has
         * a view to act on.
         */
        private FlowController presenter = new FlowController();
        private SmartFragmentAdapter fragmentSwitcher;

        public static void start(Activity fromActivity) {
            Intent intent = new Intent(fromActivity, ProfileActivity.class);
            fromActivity.startActivity(intent);
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_profile);
        }

        @Override
        protected void initViews() {
            super.initViews();
            flowView = (FlowView) findViewById(R.id.flow_view);
            presenter.setFlowView(flowView);

            // Fragments are swapped into R.id.layout_content by tag, "profile" or "login".
            fragmentSwitcher = new SmartFragmentAdapter(this, R.id.layout_content);
            if (NetworkUtils.isLoggedIn(appContext)) {
                presenter.show();
                fragmentSwitcher.showFragment("profile", ProfileFragment.class.getName());
            } else {
                presenter.hide();
                fragmentSwitcher.showFragment("login", LoginFragment.class.getName());
            }
        }

        public void showLogin() {
            presenter.hide();
            // Switches back to login with no arguments. The false flag is passed to
            // showFragmentWithArgs, unlike the plain showFragment calls.
            fragmentSwitcher.showFragmentWithArgs("login", LoginFragment.class.getName(), null, false);
        }

        @Override
        public FlowController getFlowController() {
            return presenter;
        }

        @Override
        protected void onLoginSuccess() {
            // After a successful login, the flow view returns and the profile replaces the login
            // fragment.
            super.onLoginSuccess();
            presenter.show();
            fragmentSwitcher.showFragment("profile", ProfileFragment.class.getName());
        }

        @Override
        protected String getPageName() {
            return "ProfileActivity";
        }

}
