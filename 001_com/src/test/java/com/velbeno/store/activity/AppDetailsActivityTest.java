package com.velbeno.store.activity;

import static server.StandIns.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.download.DownloadManager;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.service.DownloadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import server.StandIns;
import server.StoreServer;

/** App detail, download and install against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {
    private static StoreServer server;
    private Application app;
    private DownloadService service;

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
        // the host binds the declared service: the activity gets the real DownloadService's binder
        service = StandIns.bindDownloadService(app);
    }


    private AppDetailsActivity open(String appId) throws Exception {
        // as MainActivity and the home blocks open it: the implicit action with the app id
        Intent intent = new Intent("com.velbeno.store.intent.APP").putExtra("appID", appId);
        final AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(AppResourceIds.ViewIds.app_download_btn).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String button(AppDetailsActivity activity) {
        return ((TextView) activity.findViewById(AppResourceIds.ViewIds.id_tv_download_status)).getText().toString();
    }

    private File apk(String name) {
        return new File(DownloadFiles.getDownloadDir(app), name);
    }

    private Intent nextInstaller() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheAppWithItsTabsAndBackReturnsFromARelatedApp() throws Exception {
        AppDetailsActivity activity = open("1001");
        assertEquals(app.getString(AppResourceIds.StringIds.install), button(activity));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Video Player"));
        ViewPager pager = (ViewPager) activity.findViewById(AppResourceIds.ViewIds.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // the description line: the remote reaches it on any Android, its label is in one size up to the colon
        TextView desc = (TextView) activity.findViewById(AppResourceIds.ViewIds.app_desc);
        assertEquals(View.FOCUSABLE, desc.getFocusable());
        Spanned line = (Spanned) desc.getText();
        RelativeSizeSpan label = line.getSpans(0, line.length(), RelativeSizeSpan.class)[0];
        assertEquals(':', line.charAt(line.getSpanEnd(label)));

        // with the remote, the frame lies on the focused screenshot, related app and history cell
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFramed(activity);
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFramed(activity);
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        View cell = assertFramed(activity);
        // the two history cells stand apart
        assertTrue(((android.view.ViewGroup) cell.getParent()).getChildAt(0).getRight() <= cell.getLeft());

        // a related app opens in the same screen (singleTop); BACK returns to the first one
        activity.onNewIntent(new Intent(app, AppDetailsActivity.class).putExtra("appID", "1003"));
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Music Box"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Video Player"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadsInstallsAndTheButtonTurnsToOpen() throws Exception {
        final AppDetailsActivity activity = open("1001");
        activity.findViewById(AppResourceIds.ViewIds.app_download_btn).performClick();
        final Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = nextInstaller()) != null);
        File file = apk("tv.demo.player_12.apk");
        assertEquals(Uri.fromFile(file), installer[0].getData());
        assertEquals(file.length(), activity.downloadList.get(0).getApkSize());
        // the install is announced: the button reads Installing, and the result names its sender
        assertEquals(app.getString(AppResourceIds.StringIds.installing), button(activity));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> InstallHelper.ACTION_INSTALL_FINISHED.equals(i.getAction())
                && app.getPackageName().equals(i.getStringExtra("extra_from_package"))));

        // the host installs the package and tells the app
        PackageInfo info = new PackageInfo();
        info.packageName = "tv.demo.player";
        info.versionCode = 12;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:tv.demo.player")));
        waitFor(() -> app.getString(AppResourceIds.StringIds.open).equals(button(activity)));
        waitFor(() -> !file.exists());  // the setting deletes installed packages by default
        assertNull(AppDownloadDbHelper.getInstance().getDownloading("tv.demo.player", 12));
    }

    @Test
    public void aPartialFileShowsContinueAndResumes() throws Exception {
        File file = apk("tv.demo.music_5.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(server.getClass().getName().getBytes());  // the first bytes are not the APK's: the MD5 check fails
        out.close();
        final AppDetailsActivity activity = open("1003");
        assertEquals(app.getString(AppResourceIds.StringIds.continue_download), button(activity));

        activity.findViewById(AppResourceIds.ViewIds.app_download_btn).performClick();
        waitFor(() -> activity.downloadList.get(0).getRank() == 5);
        assertNull(nextInstaller());
        assertFalse(file.exists());

        // from scratch the same download is whole and goes to the installer
        activity.findViewById(AppResourceIds.ViewIds.app_download_btn).performClick();
        waitFor(() -> nextInstaller() != null);
        assertEquals(activity.downloadList.get(0).getApkSize(), file.length());
    }

    @Test
    public void aPausedDownloadResumesOnTheNextClick() throws Exception {
        AppDetailsActivity activity = open("1001");
        AppInfo info = activity.downloadList.get(0);
        View button = activity.findViewById(AppResourceIds.ViewIds.app_download_btn);
        // the download's connection waits until the test lets it through: the download starts and waits
        OkHttpClient net = ((OkUrlFactory) ReflectionHelpers.getField(DownloadManager.getInstance(), "urlFactory")).client();
        CompletableFuture<Void> answer = new CompletableFuture<>();
        net.setDns(host -> {
            answer.join();
            return Dns.SYSTEM.lookup(host);
        });
        try {
            button.performClick();
            waitFor(() -> app.getString(AppResourceIds.StringIds.wait_download).equals(button(activity)));
            button.performClick();  // "Waiting": the click pauses
            answer.complete(null);
            waitFor(() -> app.getString(AppResourceIds.StringIds.continue_download).equals(button(activity)));
        } finally {
            net.setDns(Dns.SYSTEM);
        }
        button.performClick();
        waitFor(() -> nextInstaller() != null);
        assertEquals(info.getApkSize(), apk("tv.demo.player_12.apk").length());
    }

    @Test
    public void aDownloadPausedAsItStartsStops() throws Exception {
        AppDetailsActivity activity = open("1001");
        AppInfo info = activity.downloadList.get(0);
        DownloadManager manager = DownloadManager.getInstance();
        OkHttpClient net = ((OkUrlFactory) ReflectionHelpers.getField(manager, "urlFactory")).client();
        CountDownLatch taken = new CountDownLatch(1);
        CompletableFuture<Void> answer = new CompletableFuture<>();
        net.setDns(host -> {
            taken.countDown();
            answer.join();
            return Dns.SYSTEM.lookup(host);
        });
        ThreadPoolExecutor workers = ReflectionHelpers.getField(manager, "executor");
        try {
            activity.getDownloadService().download(info);
            taken.await();   // a worker runs the download; the main thread has not been told of its start
            activity.getDownloadService().pauseDownload(info);
            answer.complete(null);
            waitFor(() -> workers.getActiveCount() == 0);
        } finally {
            net.setDns(Dns.SYSTEM);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextInstaller());
        assertEquals(app.getString(AppResourceIds.StringIds.continue_download), button(activity));
    }

    @Test
    public void aDownloadWithAWrongMd5IsNotInstalled() throws Exception {
        AppDetailsActivity activity = open("1001");
        AppInfo info = activity.downloadList.get(0);
        info.setApkMd5("00000000000000000000000000000000");
        activity.getDownloadService().download(info);
        waitFor(() -> info.getRank() == 5);
        assertNull(nextInstaller());
        assertFalse(apk("tv.demo.player_12.apk").exists());
        assertNotNull(info.getApkUrl());
    }

    /** Draws the screen until the frame has settled; the frame's rectangle is the focused view's, which shows whole in its list. */
    private static View assertFramed(AppDetailsActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(canvas);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View focused = root.findFocus();
        View frame = activity.findViewById(AppResourceIds.ViewIds.flow_view);
        int[] at = new int[2];
        focused.getLocationInWindow(at);
        int[] item = {at[0], at[1], at[0] + focused.getWidth(), at[1] + focused.getHeight()};
        String[] edges = {"curLeft", "curTop", "curRight", "curBottom"};
        for (int i = 0; i < 4; i++) {
            assertEquals(edges[i], item[i], (float) ReflectionHelpers.getField(frame, edges[i]), 2f);
        }
        assertTrue(focused.getBottom() <= ((View) focused.getParent()).getHeight());
        return focused;
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
