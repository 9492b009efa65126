package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velbeno.clientcommon.log.LogcatActivity;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.store.R;
import com.velbeno.store.fragment.SearchAppListFragment;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.KeyboardView;
import com.velbeno.ui.MetroRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.StoreServer;

/** The search screens against the backend stand-in, started as the home screen starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")   // a TV screen
public class SearchAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;

    private void startServer(File data) throws Exception {
        server = new StoreServer(data);
        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + server.start(0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
        ChannelUtil.setChannel(null);
    }

    private <T extends Activity> T open(Class<T> type) throws Exception {
        if (server == null) startServer(new File("stubs/server/data.json"));
        Activity home = Robolectric.setupActivity(Activity.class);   // the search is started from a screen
        if (type == SearchAppActivity.class) SearchAppActivity.startSearch(home, new ArrayList<BaseTracer>());
        else SearchAppWithoutAVActivity.startSearch(home, new ArrayList<BaseTracer>());
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static void type(Activity a, String text) {
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        for (char c : text.toCharArray()) {   // one key press after another
            keyboard.onLoadMessage(String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list of the page shown under the tag, once it holds items. */
    private static MetroRecyclerView list(Activity a, String tag, int id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = ((BaseActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
            View v = f != null && f.isVisible() && f.getView() != null ? f.getView().findViewById(id) : null;
            if (v instanceof MetroRecyclerView && v.isShown() && ((MetroRecyclerView) v).getAdapter() != null
                    && ((MetroRecyclerView) v).getAdapter().getItemCount() > 0) {
                // the page sits below the keyboard, off the test screen: lay the list out to click its items
                v.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 1600, 800);
                return (MetroRecyclerView) v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no list on " + tag);
    }

    @Test
    public void appSearchMatchesTheInitialsAndOpensTheDetail() throws Exception {
        SearchAppActivity a = open(SearchAppActivity.class);
        type(a, "VP");
        MetroRecyclerView results = list(a, "app_list_fragment_tag", R.id.recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("appID"));

        a.findViewById(R.id.tv_keyborad_name_full).performClick();   // the keyboard chosen stays for the next search
        assertEquals(View.VISIBLE, open(SearchAppActivity.class).findViewById(R.id.keyboard_full).getVisibility());
    }

    @Test
    public void noAppOrVideoResultShowsTheHotApps() throws Exception {
        SearchAppActivity a = open(SearchAppActivity.class);
        type(a, "QQ");
        list(a, "search_app_empty_fragment_tag", R.id.recycler_view);   // holds the hot apps
    }

    @Test
    public void videoSearchOpensThePlayersAndShowsRelatedVideosWhenEmpty() throws Exception {
        SearchAppActivity a = open(SearchAppActivity.class);
        type(a, "SV");   // no app, one video
        MetroRecyclerView videos = list(a, "vod_list_fragment_tag", R.id.recycler_view);
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.getChildAt(0).performClick();
        Intent players = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayListActivityDialog.class.getName(), players.getComponent().getClassName());
        assertEquals("v2", players.getStringExtra("videoId"));

        a.search("QQ", 1);
        assertEquals(3, list(a, "search_vod_empty_fragment_tag", R.id.recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void emptyKeywordShowsRecommendationsThatOpenTagsAndVideoSearches() throws Exception {
        SearchAppActivity a = open(SearchAppActivity.class);
        MetroRecyclerView keywords = list(a, "recommend_fragment_tag", R.id.recycler_view_vod);
        assertEquals("Space Voyage", ((TextView) keywords.getChildAt(0)).getText().toString());
        View tag = a.findViewById(R.id.block_1);
        assertEquals("player", ((TextView) tag).getText().toString());
        tag.performClick();
        Intent tagList = shadowOf(app).getNextStartedActivity();
        assertEquals(AppTagListActivity.class.getName(), tagList.getComponent().getClassName());
        assertEquals("player", tagList.getStringExtra("tagCode"));

        keywords.getChildAt(0).performClick();   // a keyword searches the videos
        assertEquals(1, list(a, "vod_list_fragment_tag", R.id.recycler_view).getAdapter().getItemCount());

        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        keyboard.onLoadEnd();   // clearing the keyword goes back to the recommendations
        list(a, "recommend_fragment_tag", R.id.recycler_view_vod);
        assertEquals(View.GONE, a.findViewById(R.id.app_tab_view).getVisibility());
    }

    @Test
    public void appsOnlySearchRecommendsTheHotApps() throws Exception {
        SearchAppWithoutAVActivity a = open(SearchAppWithoutAVActivity.class);
        list(a, "recommend_fragment_tag", R.id.recycler_view_app);   // holds the hot apps
    }

    @Test
    public void debugWordsAndMenuOpenTheDiagnosticsOrToggleLogging() throws Exception {
        SearchAppActivity a = open(SearchAppActivity.class);
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        type(a, "LOG555");
        a.dispatchKeyEvent(menu);
        assertEquals(LogcatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        keyboard.onLoadEnd();
        type(a, "INFO555");
        a.dispatchKeyEvent(menu);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        keyboard.onLoadEnd();
        type(a, "555BEE");
        boolean debug = AppLog.isDebug();
        a.dispatchKeyEvent(menu);
        assertNotEquals(debug, AppLog.isDebug());
        keyboard.onLoadEnd();
        type(a, "555BEF");
        a.dispatchKeyEvent(menu);
        assertNotEquals(debug, AppLog.isDebug());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1, 2, 3})};
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        TextView text = null;
        for (int i = 0; i < 300 && (text == null || text.getText().length() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            text = page.findViewById(R.id.view_info);
        }
        assertTrue(String.valueOf(text.getText()), text.getText().toString().contains(app.getPackageName()));
    }

    @Test
    public void avatarChannelOpensTheVideoAppSearch() throws Exception {
        startServer(new File("stubs/server/data.json"));
        ChannelUtil.setChannel("avatar");
        Activity home = Robolectric.setupActivity(Activity.class);
        SearchAppActivity.startSearch(home, new ArrayList<BaseTracer>());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.velbeno.videohj.intent.action.SEARCH", intent.getAction());
        assertEquals("cn.beevideo", intent.getPackage());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"id\":\"").append(2000 + i)
                    .append("\",\"name\":\"Test App ").append(i).append("\",\"downloadNum\":").append(i).append('}');
        }
        File data = File.createTempFile("search", ".json");
        Files.write(data.toPath(), ("{\"apps\":[" + apps + "],\"search\":{\"recommend\":[],\"videos\":[]}}").getBytes("UTF-8"));
        startServer(data);
        SearchAppActivity a = open(SearchAppActivity.class);
        type(a, "TA");
        MetroRecyclerView results = list(a, "app_list_fragment_tag", R.id.recycler_view);
        SearchAppListFragment page = (SearchAppListFragment) a.getSupportFragmentManager().findFragmentByTag("app_list_fragment_tag");
        assertEquals(48, results.getAdapter().getItemCount());
        int[] expected = {96, 100, 100};
        for (int count : expected) {
            page.onScrollToEnd(0);
            for (int i = 0; i < 300 && results.getAdapter().getItemCount() < count; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count, results.getAdapter().getItemCount());
        }
    }
}
