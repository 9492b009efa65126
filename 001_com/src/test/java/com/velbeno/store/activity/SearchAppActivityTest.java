package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velbeno.clientcommon.log.LogcatActivity;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.store.R;
import com.velbeno.store.fragment.SearchAppListFragment;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.utils.ActivityLauncher;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.widget.KeyboardView;
import com.velbeno.ui.MetroRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.StandIns;
import server.StoreServer;

/** The search screens against the backend stand-in, started as the home screen starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")   // the start's TV screen
public class SearchAppActivityTest {
    private StoreServer server;
    private File data = new File("stubs/server/data.json");

    /** A screen of the store installed under the package that gets the apps-only search. */
    public static class AppsOnlyHome extends Activity {
        @Override
        public String getPackageName() {
            return "baofeng.market";
        }
    }

    @After
    public void stop() {
        if (server != null) StandIns.stopStore(server);
        ChannelUtil.setChannel(null);
    }

    private Intent launch(Class<? extends Activity> home) throws Exception {
        if (server == null) {
            server = StandIns.startStore(data);
        }
        Activity from = Robolectric.setupActivity(home);
        ActivityLauncher.startSearch(from, new ArrayList<BaseTracer>());
        return shadowOf(from).getNextStartedActivity();
    }

    private SearchAppActivity open() throws Exception {
        Intent intent = launch(Activity.class);
        return Robolectric.buildActivity(SearchAppActivity.class, intent).setup().visible().get();
    }

    private static void type(Activity a, String text) {
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        for (char c : text.toCharArray()) {   // one key press after another
            keyboard.onLoadMessage(String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the page shown under the tag, once it shows items. */
    private static MetroRecyclerView list(Activity a, String tag, int id) throws InterruptedException {
        for (int i = 0; i < 300; i++, idle()) {
            Fragment f = ((BaseActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
            View v = f != null && f.isVisible() ? f.getView().findViewById(id) : null;
            if (v != null && v.isShown() && ((MetroRecyclerView) v).getChildCount() > 0) return (MetroRecyclerView) v;
        }
        throw new AssertionError("no list on " + tag);
    }

    @Test
    public void appSearchMatchesTheInitialsOpensTheDetailOrShowsTheHotApps() throws Exception {
        SearchAppActivity a = open();
        type(a, "VP");   // the second letter comes while the first search runs
        MetroRecyclerView results = list(a, "app_list_fragment_tag", R.id.recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);   // middle key, into the results
        assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("appID"));

        a.search("QQ", 0);   // no app, no video
        View empty = (View) list(a, "search_app_empty_fragment_tag", R.id.recycler_view).getParent();
        assertTrue(((TextView) empty.findViewById(R.id.empty_text)).getText().length() > 0);   // "nothing found" shows
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);   // from the pad's Back, where a search leaves the focus, to its "0"
        assertEquals("QQ0", ((TextView) a.findViewById(R.id.tv_search_text)).getText().toString());
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN);   // down the column of "0" to 8 and off the pad's bottom row
        assertTrue(a.findViewById(R.id.tv_keyborad_name_t9).isFocused());   // onto the T9 tab below it

        a.findViewById(R.id.tv_keyborad_name_full).performClick();   // the keyboard chosen stays for the next search
        assertEquals(View.VISIBLE, open().findViewById(R.id.keyboard_full).getVisibility());
    }

    @Test
    public void aT9KeyShowsItsLettersInThePopup() throws Exception {
        SearchAppActivity a = open();
        a.findViewById(R.id.tv_keyborad_name_t9).performClick();
        View t9 = a.findViewById(R.id.keyboard_t9);
        idle();
        ((MetroRecyclerView) t9.findViewById(R.id.recycler_view)).getChildAt(1).performClick();   // "2ABC"
        idle();
        PopupWindow popup = ReflectionHelpers.getField(t9, "popup");
        TextView letter = popup.getContentView().findViewById(R.id.tv_letter);
        assertTrue(letter.getText().length() > 0 && letter.getWidth() > 0 && letter.getHeight() > 0);
    }

    @Test
    public void videoSearchOpensThePlayersOrShowsRelatedVideos() throws Exception {
        SearchAppActivity a = open();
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
    public void recommendationsOpenTagsAndVideoSearchesOrListHotAppsInTheAppsOnlySearch() throws Exception {
        SearchAppActivity a = open();
        MetroRecyclerView keywords = list(a, "recommend_fragment_tag", R.id.recycler_view_vod);
        assertEquals("Space Voyage", ((TextView) keywords.getChildAt(0)).getText().toString());
        a.findViewById(R.id.block_1).performClick();
        Intent tagList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppTagListActivity.class.getName(), tagList.getComponent().getClassName());
        assertEquals("player", tagList.getStringExtra("tagCode"));
        // the remote: into the keyboard, right to the first keyword, up to the picture above it, back down; OK searches it
        StandIns.press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, list(a, "vod_list_fragment_tag", R.id.recycler_view).getAdapter().getItemCount());

        Intent appsOnly = launch(AppsOnlyHome.class);
        assertEquals(SearchAppWithoutAVActivity.class.getName(), appsOnly.getComponent().getClassName());
        Activity b = Robolectric.buildActivity(SearchAppWithoutAVActivity.class, appsOnly).setup().visible().get();
        assertTrue(list(b, "recommend_fragment_tag", R.id.recycler_view_app).getChildAt(0).getWidth() > 0);   // the hot apps
    }

    @Test
    public void emptyingTheKeywordGoesBackToTheRecommendations() throws Exception {
        SearchAppActivity a = open();
        type(a, "VP");
        list(a, "app_list_fragment_tag", R.id.recycler_view);
        ((KeyboardView) a.findViewById(R.id.keyboard_view)).onLoadEnd();
        list(a, "recommend_fragment_tag", R.id.recycler_view_vod);
        assertEquals(View.GONE, a.findViewById(R.id.app_tab_view).getVisibility());
    }

    @Test
    public void diagnosticWordsAndMenuOpenTheLogAndInfoPages() throws Exception {
        SearchAppActivity a = open();
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        type(a, "LOG555");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(LogcatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        keyboard.onLoadEnd();
        type(a, "INFO555");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());

        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        TextView text = Robolectric.buildActivity(InfoActivity.class, info).setup().get().findViewById(R.id.view_info);
        for (int i = 0; i < 300 && text.getText().length() == 0; i++) idle();
        assertTrue(String.valueOf(text.getText()), text.getText().toString().contains(a.getPackageName()));
    }

    @Test
    public void onlyTheExactDebugWordTogglesLogging() throws Exception {
        SearchAppActivity a = open();
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        boolean debug = AppLog.isDebug();
        type(a, "555BEE");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotEquals(debug, AppLog.isDebug());
        keyboard.onLoadEnd();
        type(a, "555BEF");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotEquals(debug, AppLog.isDebug());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deletingAllInputForgetsTheDiagnosticWord() throws Exception {
        Activity appsOnly = Robolectric.buildActivity(SearchAppWithoutAVActivity.class, launch(AppsOnlyHome.class)).setup().visible().get();
        for (Activity a : new Activity[]{open(), appsOnly}) {
            type(a, "LOG555");
            ((KeyboardView) a.findViewById(R.id.keyboard_view)).onLoadEnd();   // all input deleted
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void avatarChannelOpensTheVideoAppSearch() throws Exception {
        ChannelUtil.setChannel("avatar");
        Intent intent = launch(Activity.class);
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
        data = File.createTempFile("search", ".json");
        Files.write(data.toPath(), ("{\"apps\":[" + apps + "],\"search\":{\"recommend\":[],\"videos\":[]}}").getBytes("UTF-8"));
        SearchAppActivity a = open();
        type(a, "TA");
        MetroRecyclerView results = list(a, "app_list_fragment_tag", R.id.recycler_view);
        SearchAppListFragment page = (SearchAppListFragment) a.getSupportFragmentManager().findFragmentByTag("app_list_fragment_tag");
        assertEquals(48, results.getAdapter().getItemCount());
        for (int count : new int[]{96, 100, 100}) {
            page.onScrollToEnd(0);
            for (int i = 0; i < 300 && results.getAdapter().getItemCount() < count; i++) idle();
            for (int i = 0; i < 5; i++) idle();   // nothing more comes
            assertEquals(count, results.getAdapter().getItemCount());
        }
    }

    @Test
    public void aNewKeywordWhileTheNextPageLoadsShowsOnlyItsOwnApps() throws Exception {
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"id\":\"").append(2000 + i)
                    .append("\",\"name\":\"Test App ").append(i).append("\"}");
        }
        data = File.createTempFile("search", ".json");
        Files.write(data.toPath(), ("{\"apps\":[" + apps + "],\"search\":{\"recommend\":[],\"videos\":[]}}").getBytes("UTF-8"));
        SearchAppActivity a = open();
        type(a, "TA");
        MetroRecyclerView results = list(a, "app_list_fragment_tag", R.id.recycler_view);
        ((SearchAppListFragment) a.getSupportFragmentManager().findFragmentByTag("app_list_fragment_tag")).onScrollToEnd(0);
        type(a, "5");   // before the next page of "TA" comes
        for (int i = 0; i < 300 && results.getAdapter().getItemCount() == 48; i++) idle();
        for (int i = 0; i < 5; i++) idle();
        assertEquals(11, results.getAdapter().getItemCount());   // Test App 5 and 50 to 59
    }
}
