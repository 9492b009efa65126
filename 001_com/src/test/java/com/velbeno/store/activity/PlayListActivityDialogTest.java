package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.velbeno.store.service.DownloadService;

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
public class PlayListActivityDialogTest {
    private StoreServer server;
    private DownloadService service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIns.startStore();
        service = StandIns.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        StandIns.stopStore(server);
    }

    @Test
    public void anInstalledPlayerOpensTheVideoAndAMissingOneDownloads() throws Exception {
        PackageInfo player = new PackageInfo();
        player.packageName = "tv.demo.player";
        player.versionCode = 12;
        shadowOf(app.getPackageManager()).installPackage(player);

        PlayListActivityDialog screen = Robolectric.buildActivity(PlayListActivityDialog.class,
                new Intent().putExtra("videoId", "v1")).setup().get();
        View list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());

        screen.onItemClick(list, null, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("tv.demo.player.PLAY", play.getAction());
        assertEquals("v1", play.getStringExtra("videoId"));

        screen.onItemClick(list, null, 1);
        java.util.List<com.velbeno.store.bean.AppInfo> rows = org.robolectric.util.ReflectionHelpers.getField(screen, "appInfos");
        assertTrue(service.isDownloading(rows.get(1)));
    }
}
