package tv.welrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.key.KeyService;
import com.velbeno.clientcommon.key.KeyStorage;
import com.velbeno.clientcommon.stat.StatConfig;
import com.velbeno.clientcommon.stat.StatService;
import com.velbeno.clientcommon.stat.StatStore;
import com.velbeno.store.R;
import com.velbeno.store.activity.AppUninstallActivity;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.adapter.HomeViewPageAdapter;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.task.ActivationReporter;
import com.velbeno.store.task.InstallLogTask;
import com.velbeno.store.utils.UrlConfig;
import com.zennetra.skydatasdk.SkyDataReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.CollectorRoutes;
import server.ReportRoutes;
import server.StandIns;
import server.StoreServer;

/** The data reports: Umeng page events, the data-report SDK, the store's logs and the stat service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ReportTest {
    private StoreServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
        CollectorRoutes.RECEIVED.clear();
        ReportRoutes.RECEIVED.clear();
    }

    @After
    public void stopServer() {
        Start.close();
        StandIns.stopStore(server);
    }

    @Test
    public void pageEventsReachUmeng() throws Exception {
        // App.initAnalytics started the real Umeng agent (its network fails quietly here); it logs in debug mode
        MobclickAgent.setDebugMode(true);
        Robolectric.buildActivity(AppUninstallActivity.class).setup().pause().stop().destroy();
        Start.idle(4);
        String umeng = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(umeng, umeng.contains("Start new session"));
        // an end without its start would be logged
        assertFalse(umeng, umeng.contains("onPageStart(AppUninstallActivity)"));
    }

    @Test
    public void homeBlockClickReachesTheCollector() throws Exception {
        MainActivity home = Start.open();
        // the SDK keeps one collector and pack size for the process, whichever test started it
        SkyDataReport.getInstance().setTestServerHost("http://" + UrlConfig.getServerOverride());
        SkyDataReport.getInstance().setPackNumberOfEvent(1);
        ((HomeViewPageAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter())
                .getFragment(0).findView(R.id.block_1).performClick();
        for (int i = 0; i < 100 && received(CollectorRoutes.RECEIVED, "/event") == 0; i++) Start.idle(1);
        JsonObject pack = CollectorRoutes.RECEIVED.get(CollectorRoutes.RECEIVED.size() - 1);
        assertTrue(pack.toString(), pack.toString().contains("enter_subpage"));
    }

    @Test
    public void activationAndInstallLogsAreSentOnce() throws Exception {
        ConfigStore.getInstance(app).putValue(0, "seconde_activation", 0);
        new ActivationReporter().run();
        new ActivationReporter().run();
        assertEquals(1, received(ReportRoutes.RECEIVED, "/activationStat/api2.0/loginLog.action"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "tv.demo.player";
        installed.versionCode = 12;
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppDownloadDbHelper.getInstance().saveDownloaded("1001", "", "0", "tv.demo.player", 12, "");
        // PackageChangedReceiver hands each PACKAGE_ADDED to an InstallLogTask
        new InstallLogTask("tv.demo.player", 0).run();
        new InstallLogTask("tv.demo.player", 0).run();
        assertEquals(1, received(ReportRoutes.RECEIVED, "/appstore/api/bee/reportDownloadLog"));
        assertEquals("2", ReportRoutes.RECEIVED.get(1).get("flag").getAsString());

        // downloaded while an older version was installed: the install is logged as an update
        installed.packageName = "tv.demo.chess";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppDownloadDbHelper.getInstance().saveDownloaded("1002", "", "1", "tv.demo.chess", 3, "");
        new InstallLogTask("tv.demo.chess", 0).run();
        assertEquals("5", ReportRoutes.RECEIVED.get(2).get("flag").getAsString());
    }

    @Test
    public void statServiceSendsTheLaunchStatAndFlushesTheStoreOnShutdown() throws Exception {
        Start.device();
        server.stop();
        ServiceController<StatService> service = Robolectric.buildService(StatService.class).create();
        service.withIntent(new Intent("com.velbeno.clientcommon.ACTION_UPLOAD_APPLAUNCH_STAT")).startCommand(0, 1);
        for (int i = 0; i < 100 && !StatStore.getInstance(app).hasRecords(); i++) Start.idle(1);
        assertTrue(StatStore.getInstance(app).hasRecords());

        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + server.start(0));
        StatConfig.uploadInterval = 60_000;
        service.withIntent(new Intent("com.velbeno.clientcommon.ACTION_START_STAT")).startCommand(0, 2);
        service.withIntent(new Intent("com.velbeno.clientcommon.ACTION_SHUTDOWN_STAT")).startCommand(0, 3);
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) Start.idle(1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(StatStore.getInstance(app).hasRecords());
        JsonObject launch = ReportRoutes.RECEIVED.get(0);
        assertEquals("/stat/api/intervalStat", launch.get("path").getAsString());
        assertEquals(0, launch.get("networkType").getAsInt());
    }

    @Test
    public void statServiceStopsOnShutdownWithNothingToSend() throws Exception {
        assertFalse(StatStore.getInstance(app).hasRecords());
        ServiceController<StatService> service = Robolectric.buildService(StatService.class).create();
        service.withIntent(new Intent("com.velbeno.clientcommon.ACTION_SHUTDOWN_STAT")).startCommand(0, 1);
        for (int i = 0; i < 20 && !shadowOf(service.get()).isStoppedBySelf(); i++) Start.idle(1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void keyServiceFetchesAndKeepsTheKey() throws Exception {
        Intent start = new Intent(app, KeyService.class).putExtra("extra_host", "key.example");
        Robolectric.buildService(KeyService.class, start).create().startCommand(0, 1);
        KeyStorage keys = new KeyStorage(app);
        for (int i = 0; i < 100 && keys.getKey("vod") == null; i++) Start.idle(1);
        assertEquals(32, keys.getKey("vod").length());
    }

    private static int received(List<JsonObject> reports, String path) {
        int n = 0;
        for (JsonObject r : reports) if (path.equals(r.get("path").getAsString())) n++;
        return n;
    }
}
