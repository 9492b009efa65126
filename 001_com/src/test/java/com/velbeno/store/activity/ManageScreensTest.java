package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.database.AppUpdateDbHelper;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w960dp-h540dp-land-television")
public class ManageScreensTest {
    private StoreServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StoreServer(new File("stubs/server/data.json"));
        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + server.start(0));
        // the host binds the declared service: the screens get the real DownloadService's binder
        DownloadService service = Robolectric.setupService(DownloadService.class);
        Intent bind = new Intent(context, DownloadService.class);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, DownloadService.class), service.onBind(bind));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The installed list as the home screen caches it at start. */
    private void homeStart() {
        new com.velbeno.store.task.LoadInstalledAppsTask(context).run();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        waitUntil(done, 300);
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done, int times) throws Exception {
        for (int i = 0; i < times && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updatesAreListedOnlyForAHigherVersionAndLeaveWhenInstalled() throws Exception {
        install("tv.demo.player", 10);   // the catalogue has 12
        install("tv.demo.chess", 3);     // the catalogue has 3
        homeStart();
        final Activity activity = Robolectric.buildActivity(AppUpdateActivity.class,
                new Intent("com.velbeno.store.intent.AppUpgrade")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, AppUpdateDbHelper.getInstance().getAllApps().size());

        install("tv.demo.player", 12);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:tv.demo.player")));
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(null, AppUpdateDbHelper.getInstance().getAllApps());
    }

    @Test
    public void myAppsPutPointAppsFirstRewardTheOpenAndDropTheUninstalled() throws Exception {
        new com.velbeno.store.task.ConfigFetchTask().run();   // the app points, as at home start
        com.velbeno.clientcommon.util.NetworkUtils.setUserId(context, "token-demo-1");
        install("tv.demo.player", 12);
        install("tv.demo.chess", 3);
        homeStart();
        final Activity activity = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent("com.velbeno.store.intent.AppManager")).setup().get();
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();   // Chess earns points
        waitUntil(() -> mibiStatus() != null);
        assertEquals("1002", mibiStatus().getStringExtra("appId"));

        list.getChildAt(0).requestFocus();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        while (delete != null && !Intent.ACTION_DELETE.equals(delete.getAction())) delete = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:tv.demo.chess", delete.getDataString());
        uninstall("tv.demo.chess");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void uninstallShowsStorageAsksTheSystemAndShrinks() throws Exception {
        install("tv.demo.player", 12);
        install("tv.demo.chess", 3);
        homeStart();
        final Activity activity = Robolectric.buildActivity(AppUninstallActivity.class,
                new Intent("com.velbeno.store.intent.AppUninstall")).setup().get();
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.storage_view).getVisibility());

        list.getChildAt(1).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        String pkg = delete.getData().getSchemeSpecificPart();
        uninstall(pkg);
        waitUntil(() -> list.getAdapter().getItemCount() == 1
                && !com.velbeno.store.task.LoadInstalledAppsTask.getApkInfos().containsKey(pkg));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(!com.velbeno.store.task.LoadInstalledAppsTask.getApkInfos().containsKey(pkg));
    }

    @Test
    public void apkManagerListsDeletesAndRescansOnMount() throws Exception {
        // the host mounts the storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = android.os.Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File apk = new File(dir, "store.apk");
        java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());  // a real package archive
        final android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent("com.velbeno.store.intent.ApkManager")).setup().get();
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("apk_dialog");
        dialog.getDialog().findViewById(R.id.btn_right).performClick();   // delete
        waitUntil(() -> !apk.exists() && list.getAdapter().getItemCount() == 0);
        assertTrue(!apk.exists());
        assertEquals(0, list.getAdapter().getItemCount());

        java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), new File(dir, "usb.apk").toPath());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void memoryCleanShowsTheFreedMemoryAndStoresTheTime() throws Exception {
        final Activity activity = Robolectric.buildActivity(MemoryCleanActivity.class,
                new Intent("com.velbeno.store.intent.MemoryClean")).setup().get();
        final android.view.View result = activity.findViewById(R.id.result_bg);
        waitUntil(() -> result.getVisibility() == android.view.View.VISIBLE, 600);
        assertEquals(android.view.View.VISIBLE, result.getVisibility());
        Object time = com.velbeno.clientcommon.config.ConfigStore.getInstance(context).getValue(3, "prefs_key_clean_time", -1L);
        assertTrue((Long) time > 0);
    }

    @Test
    public void homeStartRemovesABadPartialApk() throws Exception {
        com.velbeno.store.bean.AppInfo info = new com.velbeno.store.bean.AppInfo();
        info.setName("Store");
        info.setPackageName("tv.welrevio");
        info.setVersionCode(5);
        info.setApkUrl("http://127.0.0.1/files/store_5.apk");
        info.setApkSize(1);   // the file on disk has another length
        com.velbeno.store.database.AppDownloadDbHelper.getInstance().saveDownloading(info);
        File apk = new File(com.velbeno.clientcommon.download.DownloadFiles.getDownloadDir(context), "store_5.apk");
        java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());

        new com.velbeno.store.task.StorageCleanTask().run();
        assertTrue(!apk.exists());
        assertEquals(null, com.velbeno.store.database.AppDownloadDbHelper.getInstance().getAllDownloading());
    }

    /** The host's part of an uninstall: the package goes and the system says so. */
    private void uninstall(String pkg) {
        shadowOf(context.getPackageManager()).removePackage(pkg);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    private Intent mibiStatus() {
        for (Intent i : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            if ("com.velbeno.store.intent.APK_MIBI_STATUS".equals(i.getAction())) return i;
        }
        return null;
    }
}
