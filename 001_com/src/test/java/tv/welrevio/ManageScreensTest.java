package tv.welrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velbeno.store.R;
import com.velbeno.store.activity.ApkManagerActivity;
import com.velbeno.store.activity.AppManagerActivity;
import com.velbeno.store.activity.AppUninstallActivity;
import com.velbeno.store.activity.AppUpdateActivity;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.activity.MemoryCleanActivity;
import com.velbeno.store.adapter.HomeViewPageAdapter;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.download.storage.StoragePathResolver;
import com.velbeno.store.database.AppUpdateDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.StandIns;
import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ManageScreensTest {
    private StoreServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
        StandIns.bindDownloadService(context);
    }

    @After
    public void stopServer() {
        Start.close();
        ConfigStore.getInstance(context).putValue(0, "prefs_key_start_page", 0);
        StandIns.stopStore(server);
    }

    /**
     * The program's start up to home on the manage tab, then a click on the tab's block (blocks
     * follow the manage tab's positions in data.json): the screen opens with the intent it gets.
     */
    private Intent fromManageTab(int block, Class<?> screen) throws Exception {
        ConfigStore.getInstance(context).putValue(0, "prefs_key_start_page", 4);
        MainActivity home = Start.open();
        HomeViewPageAdapter pages = (HomeViewPageAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        pages.getFragment(pages.getCount() - 1).findView(block).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        return opened;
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
        StandIns.install(context, "tv.demo.player", 10);   // the catalogue has 12
        StandIns.install(context, "tv.demo.music", 4);     // the catalogue has 5
        StandIns.install(context, "tv.demo.chess", 3);     // the catalogue has 3
        final Activity activity = Robolectric.buildActivity(AppUpdateActivity.class,
                fromManageTab(R.id.block_1, AppUpdateActivity.class)).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, AppUpdateDbHelper.getInstance().getAllApps().size());

        // update all with the remote, from the second row: download, then install
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        java.util.Set<String> installers = new java.util.TreeSet<>();
        waitUntil(() -> {
            Intent i = started(x -> Intent.ACTION_VIEW.equals(x.getAction()));
            return i != null && installers.add(i.getData().getLastPathSegment()) && installers.size() == 2;
        });
        assertEquals("[tv.demo.music_5.apk, tv.demo.player_12.apk]", installers.toString());
        for (String pkg : new String[]{"tv.demo.player", "tv.demo.music"}) {   // the host installs them and says so
            StandIns.install(context, pkg, pkg.endsWith("player") ? 12 : 5);
            context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_UP);   // the list gone, UP from "You may also like" reaches the tabs
        assertTrue(activity.findViewById(R.id.app_tab_view).hasFocus());
        assertEquals(null, AppUpdateDbHelper.getInstance().getAllApps());
    }

    @Test
    public void myAppsPutPointAppsFirstRewardTheOpenAndDropTheUninstalled() throws Exception {
        com.velbeno.clientcommon.util.NetworkUtils.setUserId(context, "token-demo-1");
        StandIns.install(context, "tv.demo.player", 12);
        StandIns.install(context, "tv.demo.chess", 3);
        final Activity activity = Robolectric.buildActivity(AppManagerActivity.class,
                fromManageTab(R.id.block_3, AppManagerActivity.class)).setup().get();
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();   // Chess earns points
        waitUntil(() -> mibiStatus() != null);
        assertEquals("1002", mibiStatus().getStringExtra("appId"));

        list.getChildAt(0).requestFocus();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        Intent delete = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
        assertEquals("package:tv.demo.chess", delete.getDataString());
        uninstall("tv.demo.chess");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void uninstallShowsStorageAsksTheSystemAndShrinks() throws Exception {
        StandIns.install(context, "tv.demo.player", 12);
        StandIns.install(context, "tv.demo.chess", 3);
        String storage = StoragePathResolver.resolvePath(context, DownloadFiles.getStoragePathKey(context));
        new File(storage).mkdirs();
        ShadowStatFs.registerStats(storage, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);   // 4 KiB blocks: 2 GiB free of 8
        final Activity activity = Robolectric.buildActivity(AppUninstallActivity.class,
                fromManageTab(R.id.block_4, AppUninstallActivity.class)).setup().get();
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.storage_view).getVisibility());
        final TextView storageText = activity.findViewById(R.id.tv_storage);
        waitUntil(() -> storageText.getText().length() > 0);
        assertEquals("Free 2.0GB of 8.0GB", storageText.getText().toString());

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
    public void uninstallListTakesAnAppInstalledWhileItIsEmpty() throws Exception {
        final Activity activity = Robolectric.buildActivity(AppUninstallActivity.class,
                fromManageTab(R.id.block_4, AppUninstallActivity.class)).setup().get();
        final TextView tip = activity.findViewById(R.id.error_text);
        waitUntil(() -> "No apps to uninstall".equals(tip.getText().toString()));
        assertEquals("No apps to uninstall", tip.getText().toString());

        StandIns.install(context, "tv.demo.player", 12);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:tv.demo.player")));
        final com.velbeno.ui.MetroRecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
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
                fromManageTab(R.id.block_5, ApkManagerActivity.class)).setup().get();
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
        // the app's own receiver opens the APK manager for a mounted volume with APK files
        Intent[] open = new Intent[1];
        waitUntil(() -> (open[0] = started(i -> i.getComponent() != null
                && ApkManagerActivity.class.getName().equals(i.getComponent().getClassName()))) != null);
        assertTrue(open[0] != null);
    }

    @Test
    public void memoryCleanShowsTheFreedMemoryAndStoresTheTime() throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(availableMb(1024));
        final Activity activity = Robolectric.buildActivity(MemoryCleanActivity.class,
                fromManageTab(R.id.block_6, MemoryCleanActivity.class)).setup().get();
        final android.view.View clean = activity.findViewById(R.id.clean_view);
        waitUntil(() -> (int) ReflectionHelpers.getField(clean, "state") == 3, 600);   // the apps are killed
        shadowOf(am).setMemoryInfo(availableMb(1536));
        final android.view.View result = activity.findViewById(R.id.result_bg);
        waitUntil(() -> result.getVisibility() == android.view.View.VISIBLE, 600);
        assertEquals(android.view.View.VISIBLE, result.getVisibility());
        assertEquals("Freed 512 MB", ReflectionHelpers.getField(clean, "prefixText"));
        Object time = ConfigStore.getInstance(context).getValue(3, "prefs_key_clean_time", -1L);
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

        Start.open();
        waitUntil(() -> !apk.exists());
        assertTrue(!apk.exists());
        assertEquals(null, com.velbeno.store.database.AppDownloadDbHelper.getInstance().getAllDownloading());
    }

    private static ActivityManager.MemoryInfo availableMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb << 20;
        return info;
    }

    /** The host's part of an uninstall: the package goes and the system says so. */
    private void uninstall(String pkg) {
        shadowOf(context.getPackageManager()).removePackage(pkg);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    /** The next started screen that matches (the ones before it are passed). */
    private Intent started(java.util.function.Predicate<Intent> which) {
        for (Intent i; (i = shadowOf((android.app.Application) context).getNextStartedActivity()) != null; ) {
            if (which.test(i)) return i;
        }
        return null;
    }

    private Intent mibiStatus() {
        for (Intent i : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            if ("com.velbeno.store.intent.APK_MIBI_STATUS".equals(i.getAction())) return i;
        }
        return null;
    }
}
