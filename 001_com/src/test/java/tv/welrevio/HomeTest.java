package tv.welrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velbeno.clientcommon.TaskPriority;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.activity.AppDetailsActivity;
import com.velbeno.store.activity.BootActivityDialog;
import com.velbeno.store.activity.ExitRecommendActivity;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.adapter.HomeViewPageAdapter;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.fragment.CategoryFragment;
import com.velbeno.store.fragment.ManageFragment;
import com.velbeno.store.fragment.RecommendFragment;
import com.velbeno.store.service.TaskService;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.widget.HomeStatusView;
import com.velbeno.store.widget.LaunchBaseBlockView;
import com.velbeno.ui.MetroRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StandIns;
import server.StoreServer;

/** The start and the home screen against the backend stand-in, one test per job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeTest {
    private static final String S = "com.velbeno.store.intent.";
    private StoreServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
    }

    @After
    public void stopServer() {
        Start.close();
        // ConfigStore keeps one instance for the process, so the start tab is put back
        ConfigStore.getInstance(app).putValue(0, "prefs_key_start_page", 0);
        StandIns.stopStore(server);
    }

    @Test
    public void openStore() throws Exception {
        MainActivity home = Start.open();
        assertTrue(Start.loading.isFinishing());
        List<HomeData.HomeTableData> tabs = BaseApplication.getInstance().getHomeData().getTabs();
        assertEquals("Games", tabs.get(1).getTabName());
        assertEquals(tabs.size(), ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Video Player", ((TextView) recommended(home, R.id.block_1).findViewById(R.id.title)).getText());
    }

    @Test
    public void startInfoSwitchTurnsTheDataReportOff() throws Exception {
        server.stop();
        File data = File.createTempFile("data", ".json");
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
        Files.write(data.toPath(), json.replaceFirst("\"bigData\": \"on\"", "\"bigData\": \"off\"").getBytes("UTF-8"));
        server = StandIns.startStore(data);
        Start.open();
        assertFalse(SkyReporter.isInitialized());
    }

    @Test
    public void withoutAServerHomeShowsTheErrorTip() throws Exception {
        server.stop();
        MainActivity home = Start.open();
        assertNull(BaseApplication.getInstance().getHomeData());
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void browseTabsFromTheStartTab() throws Exception {
        ConfigStore.getInstance(app).putValue(0, "prefs_key_start_page", 4);
        MainActivity home = Start.open();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        HomeViewPageAdapter pages = (HomeViewPageAdapter) pager.getAdapter();
        assertTrue(pages.getFragment(0) instanceof RecommendFragment);
        assertTrue(pages.getFragment(1) instanceof CategoryFragment);
        int manage = pages.getCount() - 1;
        assertTrue(pages.getFragment(manage) instanceof ManageFragment);
        assertEquals(manage, pager.getCurrentItem());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Start.idle(2);
        assertEquals(manage - 1, pager.getCurrentItem());
    }

    @Test
    public void openBlocks() throws Exception {
        MainActivity home = Start.open();
        // in-app, with the remote from the tab: the screen declared for the block's action opens with the tracers
        StandIns.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(recommended(home, R.id.block_1).isFocused());
        StandIns.press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("1001", opened.getStringExtra("appID"));
        assertTrue(opened.getBooleanExtra("action_flag", false));
        // another app: its launcher opens
        ComponentName chess = new ComponentName("tv.demo.chess", "tv.demo.chess.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chess);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chess, launcher);
        LaunchBaseBlockView block = (LaunchBaseBlockView) recommended(home, R.id.block_2);
        block.setData(block("{'title':'Chess','intentAction':'tv.demo.PLAY','packageName':'tv.demo.chess'}"));
        block.performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(chess, launched.getComponent());
        assertEquals("tv.demo.PLAY", launched.getAction());
        // nothing to open: coming soon
        block.setData(block("{'title':'Soon','intentAction':'tv.demo.NOTHING'}"));
        block.performClick();
        assertEquals(app.getString(R.string.home_coming_soon), toast());
    }

    @Test
    public void aBlockWithNothingToOpenShowsComingSoonAfterAnother() throws Exception {
        MainActivity home = Start.open();
        // block_1 opened app details before; its new block has no action and no package
        LaunchBaseBlockView block = (LaunchBaseBlockView) recommended(home, R.id.block_1);
        block.setData(block("{'title':'Soon'}"));
        shadowOf(home).clearNextStartedActivities();   // the start's own screens
        block.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.home_coming_soon), toast());
    }

    @Test
    public void upFromABottomRowBlockGoesToTheBlockAbove() throws Exception {
        MainActivity home = Start.open();
        // with the remote from the tab: block_1, right to block_4 at the top of the next column, down to block_5
        StandIns.press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(recommended(home, R.id.block_5).isFocused());
        StandIns.press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(recommended(home, R.id.block_4).isFocused());
    }

    @Test
    public void rightPastTheLastColumnLandsOnTheNextPagesFirstColumn() throws Exception {
        MainActivity home = Start.open();
        int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        // with the remote from the tab: block_1, along the top row to block_11 in the last column, then past it
        StandIns.press(home, KeyEvent.KEYCODE_DPAD_DOWN, right, right, right, right, right, right);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((HomeViewPageAdapter) pager.getAdapter()).getFragment(1).findView(R.id.block_1).isFocused());
    }

    @Test
    public void refreshBlocksReadMarqueeAndBadges() throws Exception {
        MainActivity home = Start.open();
        TextView title = (TextView) recommended(home, R.id.block_1).findViewById(R.id.title);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        home.dispatchKeyEvent(up);
assertEquals(app.getString(R.string.main_refresh_tip1), toast());
        assertEquals("Video Player", title.getText());
        home.dispatchKeyEvent(up);
        assertEquals(app.getString(R.string.main_refresh_tip2), toast());
        assertEquals("Music Box", title.getText());
        // the marquee's broadcast opens its target
        home.findViewById(R.id.broad_cast_view).performClick();
        Intent target = shadowOf(home).getNextStartedActivity();
        assertEquals(S + "APP", target.getAction());
        assertEquals("1002", target.getStringExtra("appID"));
        // the manage tab's flag follows MANAGER_FLAG
        app.sendBroadcast(new Intent(S + "MANAGER_FLAG").putExtra("manager_flag", true));
        Start.idle(1);
        MetroRecyclerView titles = (MetroRecyclerView) home.findViewById(R.id.titlebar);
        View manageTab = titles.getItemView(titles.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, manageTab.findViewById(R.id.img_flag).getVisibility());
    }

    @Test
    public void exitWithRecommendations() throws Exception {
        MainActivity home = Start.open();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitRecommendActivity.class.getName(), next.getComponent().getClassName());
        ExitRecommendActivity exit = Robolectric.buildActivity(ExitRecommendActivity.class, next).setup().get();
        Start.idle(2);
        assertEquals(2, ((MetroRecyclerView) exit.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        exit.findViewById(R.id.tv_right_btn).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(!home.isFinishing());
        exit = Robolectric.buildActivity(ExitRecommendActivity.class, next).setup().get();
        exit.findViewById(R.id.tv_left_btn).performClick();
        assertTrue(exit.isFinishing() && home.isFinishing());
    }

    @Test
    public void bootHandsRecommendationsToTheTaskService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Start.idle(1);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull(service);
        } while (!TaskService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(TaskPriority.getDefault(), service.getIntExtra("taskId", -1));
        // the service runs the task: the stand-in offers a newer store, which is downloaded and offered
        Start.device();
        Robolectric.buildService(TaskService.class, service).create().startCommand(0, 1);
        Intent shown = null;
        for (int i = 0; i < 100 && shown == null; i++, Start.idle(1)) shown = shadowOf(app).getNextStartedActivity();
        assertEquals(BootActivityDialog.class.getName(), shown.getComponent().getClassName());
        assertTrue(new File(shown.getStringExtra("path")).length() > 0);
    }

    @Test
    public void longUpgradeNotesTakeTheRemoteToScrollThem() throws Exception {
        StringBuilder notes = new StringBuilder();
        for (int i = 1; i <= 40; i++) notes.append(i).append(". A change in this version\n");
        BootActivityDialog.start(app, "store.apk", "2.0", notes.toString());
        BootActivityDialog dialog = Robolectric.buildActivity(BootActivityDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Start.idle(1);
        StandIns.press(dialog, KeyEvent.KEYCODE_DPAD_UP);   // from OK up into the notes
        assertTrue(dialog.findViewById(R.id.dlg_upgrade_tip_layout).isFocused());
    }

    @Test
    public void closingHomeStopsTheClock() throws Exception {
        View status = find(Start.open().getWindow().getDecorView(), HomeStatusView.class);
        Start.close();
        // the clock's minute tick no longer holds the closed screen
        assertFalse(((android.os.Handler) ReflectionHelpers.getField(status, "timeHandler")).hasMessages(0));
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A block of the recommend tab (every tab page has a block_1). */
    private static View recommended(MainActivity home, int id) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        return ((HomeViewPageAdapter) pager.getAdapter()).getFragment(0).findView(id);
    }

    /** The text of the last toast (the store's toasts have their own views). */
    private CharSequence toast() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        return text(shown.get(shown.size() - 1).getView());
    }

    private static CharSequence text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    private static FrontPageBlock block(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), FrontPageBlock.class);
    }
}
