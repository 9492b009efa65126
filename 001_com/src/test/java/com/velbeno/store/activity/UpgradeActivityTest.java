package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.loader.VersionLoader;
import com.velbeno.store.request.ClientVersionRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.StandIns;
import server.StoreServer;
import tv.welrevio.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private StoreServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIns.startStore();
        StandIns.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        StandIns.stopStore(server);
    }

    private static UpgradeActivity open(NewVersionInfo info) {
        return Robolectric.buildActivity(UpgradeActivity.class,
                new Intent().putExtra("newVersionInfo", info)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNewVersionFromTheServerIsShownAndDownloaded() throws Exception {
        final VersionLoader loader = new VersionLoader(app);
        final boolean[] done = new boolean[2];
        RequestManager.getInstance().execute(new RequestTask(app, new ClientVersionRequest(app, loader), new RequestCallback() {
            public void onSuccess(int id, ClientResponse r) { done[1] = true; }
            public void onFailure(int id, ClientResponse r) { }
            public void onStart(int id) { done[0] = true; }
        }, 1));
        for (int i = 0; i < 300 && !done[0]; i++) { Thread.sleep(20); idle(); }
        assertTrue(done[1]);
        NewVersionInfo info = loader.getVersionInfo();
        assertTrue(info.isUpgradable());

        UpgradeActivity screen = open(info);
        idle();
        assertEquals(screen.getString(R.string.dlg_new_version, "1.1"),
                ((TextView) screen.findViewById(R.id.tv_new_version)).getText().toString());
        screen.findViewById(R.id.dlg_upgrade_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dlg_upgrade_btn).getVisibility());
    }

    @Test
    public void onlyANewerVersionCodeOffersTheUpgrade() {
        NewVersionInfo same = new NewVersionInfo();
        same.setNewVersion(1);
        same.setCurrVersion(1);
        UpgradeActivity screen = open(same);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_noupdate).getVisibility());
        assertEquals(screen.getString(R.string.dlg_current_version_v, "1.0"),
                ((TextView) screen.findViewById(R.id.tv_no_upgrade_title)).getText().toString());

        NewVersionInfo newer = new NewVersionInfo();
        newer.setNewVersion(2);
        newer.setCurrVersion(1);
        newer.setNewVersionName("1.1");
        newer.setUrl("http://127.0.0.1:1/upgrade/x.apk");
        screen = open(newer);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dlg_upgrade_btn).getVisibility());
    }
}
