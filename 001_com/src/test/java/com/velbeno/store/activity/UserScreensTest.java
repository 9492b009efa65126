package com.velbeno.store.activity;

import static server.StandIns.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.R;
import com.velbeno.store.fragment.LoginFragment;
import com.velbeno.store.fragment.ProfileFragment;
import com.velbeno.store.task.SignInCheckTask;
import com.velbeno.store.task.UserRefreshTask;
import com.velbeno.store.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.StandIns;
import server.StoreServer;

/** The user's screens against the backend stand-in: QR and push login, profile, sign-in gift, logout, session check. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private static final String TOKEN = "token-demo-1";
    private StoreServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
    }

    @After
    public void stopServer() {
        StandIns.stopStore(server);
    }


    /** The text of the last toast (the app's toasts carry their own text view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        android.view.View v = t.getView();
        return String.valueOf(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.toast_txt_view))).getText());
    }

    private static Fragment shown(ProfileActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    @Test
    public void qrCodeThenPushLoginTurnsToTheProfile() throws Exception {
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context, ProfileActivity.class)).setup().get();
        final LoginFragment login = (LoginFragment) shown(activity, "login");
        assertNotNull(login);
        // the QR code of loginInfo's link is drawn
        waitFor(() -> login.getView().findViewById(R.id.small_progress).getVisibility() != android.view.View.VISIBLE);
        assertTrue(login.getView().findViewById(R.id.login_qrcode_drawee).isShown());
        assertTrue(login.getView().findViewById(R.id.tv_title).isShown());   // the answer came, not the empty text

        // what the push client broadcasts when the phone confirmed the login
        context.sendBroadcast(new Intent("com.skyworth.qmz.push.action.RECEIVED_MESSAGE")
                .putExtra("pushType", 1000).putExtra("content", "{\"token\":\"" + TOKEN + "\"}"));
        waitFor(() -> shown(activity, "profile") != null);
        assertEquals(TOKEN, NetworkUtils.getToken(context));
        assertEquals("u1", UserPrefs.getUserUid(context));
    }

    @Test
    public void profileGetsTheSignInGiftOnceADayAndLogsOut() throws Exception {
        NetworkUtils.setUserId(context, TOKEN);
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context, ProfileActivity.class)).setup().get();
        assertNotNull(shown(activity, "profile"));
        waitFor(() -> "Signed in: +5 points".equals(toast()));
        assertEquals(105, UserPrefs.getUserMibi(context));

        new UserRefreshTask().run();   // the second sign-in of the day adds nothing
        assertEquals(105, UserPrefs.getUserMibi(context));

        ProfileFragment profile = (ProfileFragment) shown(activity, "profile");
        profile.getView().findViewById(R.id.tv_exit).performClick();
        waitFor(() -> shown(activity, "login") != null);
        assertFalse(NetworkUtils.isLoggedIn(context));
    }

    @Test
    public void sessionCheckLogsOutAnUnknownToken() {
        NetworkUtils.setUserId(context, "stale");
        SignInCheckTask check = new SignInCheckTask();
        check.run();
        check.logoutIfNeeded();
        assertFalse(NetworkUtils.isLoggedIn(context));
    }
}
