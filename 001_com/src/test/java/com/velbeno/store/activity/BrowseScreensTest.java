package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.ui.MetroRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.StandIns;
import server.StoreServer;

/** The browse screens, started with the intents their home blocks build, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class BrowseScreensTest {
    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
    }

    @After
    public void stopServer() {
        StandIns.stopStore(server);
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent LaunchBaseBlockView builds from a block: action, DEFAULT, own package, extras. */
    static Intent block(String action, String... extras) {
        Intent intent = new Intent("com.velbeno.store.intent." + action).addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage("tv.welrevio");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryMenuAndTheAppsOfTheChosenSubCategory() throws Exception {
        final AppCategoryActivity a = Robolectric.buildActivity(AppCategoryActivity.class,
                block("CATEGORY_SUB", "bigCatCode", "GAME", "catCode", "board")).setup().get();
        waitUntil(() -> a.appListFragment != null && a.appListFragment.loaded);   // focus settles on "Board games"
        assertEquals(6, a.menuList.getAdapter().getItemCount());   // search, all, four sub-categories
        assertEquals("0/1", text(a, R.id.tv_apppos));

        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SearchAppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryAnswerWithoutDataShowsTheErrorTip() throws Exception {
        server.route("/appstore/api/obtainAppsByClass", (call, data) -> StoreServer.ok());
        final AppCategoryActivity a = Robolectric.buildActivity(AppCategoryActivity.class,
                block("CATEGORY_SUB", "bigCatCode", "GAME", "catCode", "board")).setup().get();
        waitUntil(() -> a.appListFragment != null && a.appListFragment.getView() != null
                && a.appListFragment.getView().findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.appListFragment.getView().findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void appsInstalledWhileTheCategoryIsShownLoseTheirDownloadCount() throws Exception {
        final AppCategoryActivity a = Robolectric.buildActivity(AppCategoryActivity.class,
                block("CATEGORY_SUB", "bigCatCode", "OTHER", "catCode", "video")).setup().get();
        // the sub-category's app list comes once the menu is loaded
        final MetroRecyclerView[] grid = new MetroRecyclerView[1];
        waitUntil(() -> a.appListFragment != null && a.appListFragment.loaded
                && (grid[0] = a.findViewById(R.id.all_app_recycler_view)) != null && grid[0].getItemView(0) != null);
        View count = grid[0].getItemView(0).findViewById(R.id.item_download_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        for (String pkg : new String[]{"tv.demo.player", "tv.demo.music"}) {   // the two video apps
            StandIns.install(a, pkg, 20);
            a.sendBroadcast(new Intent("com.velbeno.store.intent.APP_ADDED2").putExtra("packageName", pkg));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, count.getVisibility());
    }

    private static android.view.View focus(final MetroRecyclerView grid, final int position) throws Exception {
        grid.requestFocus();
        grid.setSelectedItem(position);
        waitUntil(() -> grid.getItemView(position) != null && grid.getItemView(position).hasFocus());
        return grid.getItemView(position);
    }

    @Test
    public void categoryGridLoadsPageAfterPageAtTheirOffsetsUpToTheTotalSize() throws Exception {
        // 110 more board games, p0 most downloaded: 111 apps, pages of 50, 50 and 11
        com.google.gson.JsonObject data = new com.google.gson.JsonParser().parse(
                new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")).getAsJsonObject();
        for (int i = 0; i < 110; i++) {
            com.google.gson.JsonObject app = new com.google.gson.JsonObject();
            app.addProperty("id", "p" + i);
            app.addProperty("name", "Game " + i);
            app.addProperty("category", "board");
            app.addProperty("downloadNum", 100000 - i);
            app.addProperty("updateTime", "2027-01-01");
            data.getAsJsonArray("apps").add(app);
        }
        File file = File.createTempFile("browse", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server.stop();
        server = StandIns.startStore(file);

        final AppCategoryActivity a = Robolectric.buildActivity(AppCategoryActivity.class,
                block("CATEGORY_SUB", "bigCatCode", "GAME", "catCode", "board")).setup().get();
        waitUntil(() -> a.appListFragment != null && a.appListFragment.loaded);
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);   // from the menu to the first app
        assertEquals("p0", shadowOf(a).getNextStartedActivity().getStringExtra("appID"));
        final MetroRecyclerView grid = a.findViewById(R.id.all_app_recycler_view);
        for (final int size : new int[]{50, 100, 111}) {
            waitUntil(() -> grid.getAdapter().getItemCount() == size && !a.appListFragment.loading);
            assertEquals(size, grid.getAdapter().getItemCount());
            int first = (size - 1) / 50 * 50;   // the newest page's first app is the next by downloads
            focus(grid, first).performClick();
            assertEquals("p" + first, shadowOf(a).getNextStartedActivity().getStringExtra("appID"));
            focus(grid, size - 1);   // the last row asks for the next page
        }
        assertEquals("111/111", text(a, R.id.tv_apppos));
        assertFalse(a.appListFragment.loading);   // but not after the last page
    }

    private static android.view.View firstRow(android.app.Activity a) {
        MetroRecyclerView column = a.findViewById(R.id.recycler_view);
        return column == null ? null : column.getChildAt(0);
    }

    private static String firstApp(BaseRankingActivity a, int column) {
        return ((com.velbeno.store.bean.AppInfo) a.rankingList.get(column).getRankingItemList().get(0)).getName();
    }

    @Test
    public void appRankingsWeekFirstThenByTheChosenPeriodAndAClickOpensTheDetails() throws Exception {
        final RankingAppActivity a = Robolectric.buildActivity(RankingAppActivity.class, block("RankingApp")).setup().visible().get();
        waitUntil(() -> firstRow(a) != null);
        assertTrue(firstRow(a).isShown() && firstRow(a).getHeight() > 0);   // below the tabs, not squeezed out
        assertEquals("Puzzle Blocks", firstApp(a, 0));   // most downloaded this week
        a.tabHandler.sendMessage(a.tabHandler.obtainMessage(0, 2));   // the "all" tab
        waitUntil(() -> "Chess".equals(firstApp(a, 0)));
        assertEquals("Chess", firstApp(a, 0));   // most downloaded of all time

        a.onItemClick(0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("appID"));
    }

    @Test
    public void videoRankingColumnsInTheirOrderAndAClickOpensThePlayerChooser() throws Exception {
        final RankingVodActivity a = Robolectric.buildActivity(RankingVodActivity.class, block("RankingVod")).setup().visible().get();
        waitUntil(() -> firstRow(a) != null);
        assertTrue(firstRow(a).isShown() && firstRow(a).getHeight() > 0);
        assertEquals("Night Train", ((TextView) firstRow(a).findViewById(R.id.tv_app_name)).getText().toString());   // the movie column (sort 1) comes first
        a.onItemClick(0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayListActivityDialog.class.getName(), chooser.getComponent().getClassName());
        assertEquals("v2", chooser.getStringExtra("videoId"));
    }

    @Test
    public void topicAdPageLoadsTheAdAddressAndMenuReloadsIt() throws Exception {
        TopicsAdActivity a = Robolectric.buildActivity(TopicsAdActivity.class,
                block("TopicsAd", "ad_url", "/files/topic_ad.png")).setup().get();
        android.webkit.WebView web = a.findViewById(R.id.webview_content);
        assertEquals(UrlConfig.buildMainUrl("/files/topic_ad.png"), shadowOf(web).getLastLoadedUrl());
        web.loadUrl("about:blank");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(UrlConfig.buildMainUrl("/files/topic_ad.png"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void topicAdPageBackGoesBackInThePageHistoryThenLeaves() throws Exception {
        TopicsAdActivity a = Robolectric.buildActivity(TopicsAdActivity.class,
                block("TopicsAd", "ad_url", "/files/topic_ad.png")).setup().get();
        android.webkit.WebView web = a.findViewById(R.id.webview_content);
        // Robolectric's WebView keeps no history on loadUrl: the ad page, then a link followed on it
        shadowOf(web).pushEntryToHistory(UrlConfig.buildMainUrl("/files/topic_ad.png"));
        shadowOf(web).pushEntryToHistory(UrlConfig.buildMainUrl("/files/topic_more.png"));
        for (int i = 0; i < 2; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(i == 1, a.isFinishing());
        }
        assertEquals(UrlConfig.buildMainUrl("/files/topic_ad.png"), web.getOriginalUrl());
    }

    @Test
    public void categoryTitleComesFromTheBigCategoryCode() throws Exception {
        String[][] cases = {{"GAME", "titlebar_game"}, {"OTHER", "titlebar_sofeware"}, {"SPORT", "app"}};
        for (String[] c : cases) {
            final AppCategoryActivity a = Robolectric.buildActivity(AppCategoryActivity.class,
                    block("CATEGORY_ALL", "bigCatCode", c[0])).setup().get();
            waitUntil(() -> a.menuList.getAdapter() != null);
            int id = a.getResources().getIdentifier(c[1], "string", a.getPackageName());
            assertEquals(c[0], a.getString(id), text(a, R.id.title));
        }
    }

    @Test
    public void tagListShowsTheTaggedApps() throws Exception {
        final AppTagListActivity a = Robolectric.buildActivity(AppTagListActivity.class, block("TagList", "tagCode", "games")).setup().get();
        waitUntil(() -> text(a, R.id.tv_apppos).endsWith("/2"));
        assertEquals("0/2", text(a, R.id.tv_apppos));
        ((View) a.findViewById(R.id.stateView).getParent().getParent()).requestFocus();   // where the first focus may land: the panel
        // the remote: down over the sort selector (if it took the first focus) onto the first app, OK opens it
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1010", shadowOf(a).getNextStartedActivity().getStringExtra("appID"));   // Puzzle Blocks, the newest (the first sort)
    }

    @Test
    public void topicsListTheAlbumsAndAClickOpensTheTopicsApps() throws Exception {
        final TopicActivity a = Robolectric.buildActivity(TopicActivity.class, block("Topic", "bigTopicCode", "AV")).setup().get();
        final android.support.v7.widget.RecyclerView list = a.findViewById(R.id.recyview_topic_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent apps = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicAppActivity.class.getName(), apps.getComponent().getClassName());
        assertEquals("classics", apps.getStringExtra("topicCode"));
    }

    @Test
    public void peripheralPictureIsFetchedForThisScreensBackground() throws Exception {
        final PeripheralActivity a = Robolectric.buildActivity(PeripheralActivity.class,
                block("Peripheral", "picUrl", "/files/peripheral_gamepad.png")).setup().get();
        final android.app.Application app = (android.app.Application) a.getApplicationContext();
        Callable<Intent> cached = () -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.velbeno.store.intent.action_notify_file_cache".equals(i.getAction())) return i;
            }
            return null;
        };
        waitUntil(() -> cached.call() != null);
        assertEquals(a.getDownloadPosition(), cached.call().getIntExtra("extra_download_pic_position", -1));
        assertEquals(true, new File(cached.call().getStringExtra("extra_file_cache_path")).length() > 0);
    }

    @Test
    public void topicAppsListTheAlbumAndMenuGoesBackToTheTopics() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        StandIns.bindDownloadService(context);
        final TopicAppActivity a = Robolectric.buildActivity(TopicAppActivity.class,
                block("TopicApp", "topicCode", "family", "title", "Family night")).setup().get();
        waitUntil(() -> a.downloadList != null && !a.downloadList.isEmpty());
        assertEquals("Chess", a.downloadList.get(0).getName());
        assertEquals(2, a.downloadList.size());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(TopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
