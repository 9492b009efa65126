package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;


import server.StandIns;
import server.StoreServer;
import tv.welrevio.R;

@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {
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

    private LiveListActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("packageName", "tv.demo.live").putExtra("appId", "2001")
                .putExtra("downloadUrl", "http://127.0.0.1:1/files/tv.demo.live_5.apk").putExtra("appSize", "65536")
                .putExtra("appCode", "5").putExtra("minVersionCode", "3");
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class, intent).setup().get();
        RecyclerView categories = screen.findViewById(R.id.app_list_menu_list);
        for (int i = 0; i < 300 && categories.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView channels = screen.findViewById(R.id.recycler_view);
        assertEquals(2, channels.getAdapter().getItemCount());
        return screen;
    }

    @Test
    public void aChannelPlaysInTheInstalledLiveAppElseTheAppDownloads() throws Exception {
        LiveListActivity screen = open();
        StandIns.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);   // from News to its first channel
        Intent download;
        do {
            download = shadowOf(app).getNextStartedService();
        } while (!download.hasExtra("downloadInfo"));
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        PackageInfo live = new PackageInfo();
        live.packageName = "tv.demo.live";
        live.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(live);
        StandIns.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.beelive.intent.action.PLAY_DESTINED_CHANNEL", play.getAction());
        assertEquals("c1", play.getStringExtra("channel_id"));
    }

    @Test
    public void aSecondAppCategoryDownloadsItsOwnApp() throws Exception {
        // after "Live apps" (the player) a second app category, "Music apps", with the music box
        JsonObject data = new JsonParser().parse(
                new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")).getAsJsonObject();
        JsonObject live = data.getAsJsonObject("live");
        live.getAsJsonArray("tvclasslist").add(new JsonParser().parse("{\"id\":\"4\",\"type\":\"1\",\"name\":\"Music apps\"}"));
        live.getAsJsonArray("channellist").add(new JsonParser().parse(
                "{\"channelid\":\"1003\",\"name\":\"Music Box\",\"channelImg\":\"/files/ch_player.png\",\"channelcate\":\"4\"}"));
        File file = File.createTempFile("live", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        StandIns.stopStore(server);
        server = StandIns.startStore(file);

        LiveListActivity screen = open();
        StandIns.press(screen, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);   // down to "Music apps", into its first channel
        AppInfo music = new AppInfo();
        music.setApkUrl("http://" + System.getProperty(UrlConfig.SERVER_PROPERTY) + "/files/tv.demo.music_5.apk");
        assertNotSame(music, service.getCachedInfo(music));   // the music box is the one downloading
    }
}
