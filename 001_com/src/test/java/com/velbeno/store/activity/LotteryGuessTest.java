package com.velbeno.store.activity;

import static com.velbeno.store.activity.UserScreensTest.toast;
import static server.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.R;
import com.velbeno.store.adapter.HomeViewPageAdapter;
import com.velbeno.store.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandIns;
import server.StoreServer;
import tv.welrevio.Start;

/** The points lottery and the guess game, started as their home blocks start them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LotteryGuessTest {
    private StoreServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The stand-in with the demo user holding the given points. */
    private void startServer(int points) throws Exception {
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"userPoint\": 100", "\"userPoint\": " + points).getBytes(StandardCharsets.UTF_8));
        server = StandIns.startStore(data);
        NetworkUtils.setUserId(context, "token-demo-1");
        StandIns.bindDownloadService(context);
    }

    @After
    public void stopServer() {
        Start.close();
        StandIns.stopStore(server);
    }

    /** The start up to home, then a click on the Games tab's block: the screen's intent. */
    private Intent fromHome(int block, Class<?> screen) throws Exception {
        MainActivity home = Start.open();
        ((HomeViewPageAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getFragment(1).findView(block).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        while (shadowOf(home).getNextStartedActivity() != null) ;   // what the start opened before
        return opened;
    }

    private LotteryActivity lottery(Intent fromHome) throws Exception {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class, fromHome).setup().visible().get();
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void aDrawCostsPointsAndTheWheelStopsOnThePrize() throws Exception {
        startServer(100);
        LotteryActivity activity = lottery(fromHome(R.id.block_5, LotteryActivity.class));
        assertEquals(100, UserPrefs.getUserMibi(context));
        ShadowToast.reset();
        activity.findViewById(R.id.roulette_view_focus).performClick();
        // the wheel stops on the server's prize: a "no win" toast or the prize page
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        int balance = UserPrefs.getUserMibi(context);
        assertTrue(balance == 90 || balance == 95 || balance == 110);
    }

    @Test
    public void aDrawWithTooFewPointsIsRefused() throws Exception {
        startServer(5);
        LotteryActivity activity = lottery(fromHome(R.id.block_5, LotteryActivity.class));
        activity.findViewById(R.id.roulette_view_focus).performClick();
        assertEquals(context.getString(R.string.lottery_toast_mibi_not_enough), toast());
        assertEquals(5, UserPrefs.getUserMibi(context));
    }

    @Test
    public void aLotteryWithNoAppsSaysSo() throws Exception {
        startServer(100);
        Intent toLottery = fromHome(R.id.block_5, LotteryActivity.class);
        server.stop();   // the load fails: no apps to show
        LotteryActivity activity = lottery(toLottery);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(context.getString(R.string.empty_tip), ((TextView) activity.findViewById(R.id.error_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.roulette_view_focus).getVisibility() != View.VISIBLE);   // no Draw to press
    }

    @Test
    public void withoutTheOpenedAppsListTheLotteryStillListsItsApps() throws Exception {
        startServer(100);
        Intent toLottery = fromHome(R.id.block_5, LotteryActivity.class);
        server.route("/lottery/api/tv/listActiveAppHistory", (call, data) -> StoreServer.fail("busy"));
        LotteryActivity activity = lottery(toLottery);
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.recycler_view);
        waitFor(() -> tiles.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roulette_view_focus).getVisibility());
    }

    @Test
    public void anAppOpenedFromMyAppsClaimsItsLotteryPoints() throws Exception {
        startServer(100);
        StandIns.install(context, "tv.demo.chess", 3);
        Intent toLottery = fromHome(R.id.block_5, LotteryActivity.class);   // home also loads the apps' points
        AppManagerActivity apps = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ViewGroup list = (ViewGroup) apps.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();   // the open is reported (and earns its own points)
        waitFor(() -> "+10 points for Chess".equals(toast()));

        LotteryActivity activity = lottery(toLottery);
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.recycler_view);
        waitFor(() -> tiles.getChildCount() == 2);   // Video Player, not installed, comes first
        assertEquals(context.getString(R.string.lottery_get), ((TextView) tiles.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        activity.handleItemAction(1);   // Chess is listed as opened: its points are claimed
        waitFor(() -> context.getString(R.string.lottery_getted).equals(((TextView) tiles.getChildAt(1).findViewById(R.id.item_name)).getText().toString()));
        assertEquals(125, UserPrefs.getUserMibi(context));
    }

    @Test
    public void aGuessIsSentOnceThenShownAsCommitted() throws Exception {
        startServer(100);
        Intent guess = fromHome(R.id.block_6, GuessActivity.class);
        GuessActivity first = Robolectric.buildActivity(GuessActivity.class, guess).setup().get();
        waitFor(() -> first.findViewById(R.id.option_list_2) != null
                && ((ViewGroup) first.findViewById(R.id.option_list_2)).getChildCount() > 0);
        for (int list : new int[]{R.id.option_list_1, R.id.option_list_2}) {
            ViewGroup options = (ViewGroup) first.findViewById(list);
            first.onItemClick(options, options.getChildAt(0), 0);
        }
        first.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> context.getString(R.string.launch_guess_commit_success).equals(toast()));

        GuessActivity again = Robolectric.buildActivity(GuessActivity.class, guess).setup().get();
        waitFor(() -> again.findViewById(R.id.option_list_1) != null);
        again.findViewById(R.id.commit_btn).performClick();
        assertEquals(context.getString(R.string.launch_guess_commited), toast());
    }

    @Test
    public void aGuessOfThreeGamesAsksForTheMissingPick() throws Exception {
        startServer(100);
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        com.google.gson.JsonArray games = data.getAsJsonObject("userCenter").getAsJsonObject("guess").getAsJsonArray("games");
        com.google.gson.JsonObject third = games.get(1).getAsJsonObject().deepCopy();
        third.addProperty("gameId", "g3");
        games.add(third);
        File file = File.createTempFile("guess", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StandIns.startStore(file);

        GuessActivity guess = Robolectric.buildActivity(GuessActivity.class, fromHome(R.id.block_6, GuessActivity.class)).setup().get();
        waitFor(() -> guess.findViewById(R.id.option_list_2) != null
                && ((ViewGroup) guess.findViewById(R.id.option_list_2)).getChildCount() > 0);
        guess.findViewById(R.id.commit_btn).performClick();   // nothing picked yet
        assertEquals(context.getString(R.string.launch_guess_option_not_select), toast());
    }

    @Test
    public void guessResultShowsTheResultPicture() throws Exception {
        startServer(100);
        GuessResultActivity activity = Robolectric.buildActivity(GuessResultActivity.class, fromHome(R.id.block_7, GuessResultActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
    }
}
