package com.velbeno.store.activity;

import static server.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.store.AppResourceIds;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import server.StandIns;
import server.StoreServer;

/** A topic's apps: the essentials page, the topic dialog, and opening an installed app. */
@RunWith(RobolectricTestRunner.class)
public class TopicAppsTest {
    private static StoreServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        StandIns.bindDownloadService(app);
    }

    private Set<String> installers(Set<String> seen) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) seen.add(i.getData().getLastPathSegment());
        }
        return seen;
    }

    @Test
    public void downloadAllInstallsEveryAppOfThePage() throws Exception {
        Intent intent = new Intent("com.velbeno.store.intent.ESSENTIAL").putExtra("topicCode", "essential");
        EssentialActivity activity = Robolectric.buildActivity(EssentialActivity.class, intent).setup().get();
        View all = activity.findViewById(AppResourceIds.ViewIds.tv_download);
        waitFor(() -> activity.downloadList != null);
        assertEquals(3, activity.downloadList.size());
        assertEquals(View.GONE, activity.findViewById(AppResourceIds.ViewIds.tv_change).getVisibility());

        all.performClick();
        Set<String> seen = new HashSet<>();
        waitFor(() -> installers(seen).size() == 3);
        assertEquals(true, seen.contains("tv.demo.chess_3.apk"));
    }

    @Test
    public void theTopicDialogListsItsAppsAndOpensAnInstalledOne() throws Exception {
        // the chess app is installed and current: a click opens it
        PackageInfo info = new PackageInfo();
        info.packageName = "tv.demo.chess";
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = "tv.demo.chess.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), launcher);

        Intent intent = new Intent("com.velbeno.store.intent.APP_LIST")
                .putExtra("topicCode", "essential").putExtra("listTitle", "Must-haves");
        AppListActivityDialog dialog = Robolectric.buildActivity(AppListActivityDialog.class, intent).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                dialog.findViewById(AppResourceIds.ViewIds.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(true, AppDetailsActivityTest.texts(dialog.getWindow().getDecorView()).contains("Must-haves"));

        StandIns.press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);   // the first app has focus; RIGHT to Chess
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("tv.demo.chess", started.getComponent() != null
                ? started.getComponent().getPackageName() : started.getPackage());
    }
}
