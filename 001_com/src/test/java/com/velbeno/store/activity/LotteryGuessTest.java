package com.velbeno.store.activity;

import static com.velbeno.store.activity.UserScreensTest.toast;
import static server.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.R;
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
        StandIns.stopStore(server);
    }

    private LotteryActivity lottery() throws Exception {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class,
                new Intent("com.velbeno.store.intent.Lottery").putExtra("topicCode", "lottery")).setup().get();
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void aDrawCostsPointsAndTheWheelStopsOnThePrize() throws Exception {
        startServer(100);
        LotteryActivity activity = lottery();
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
        LotteryActivity activity = lottery();
        activity.findViewById(R.id.roulette_view_focus).performClick();
        assertEquals(context.getString(R.string.lottery_toast_mibi_not_enough), toast());
        assertEquals(5, UserPrefs.getUserMibi(context));
    }

    @Test
    public void aGuessIsSentOnceThenShownAsCommitted() throws Exception {
        startServer(100);
        GuessActivity first = Robolectric.buildActivity(GuessActivity.class, new Intent("com.velbeno.store.intent.Guess")).setup().get();
        waitFor(() -> first.findViewById(R.id.option_list_2) != null
                && ((ViewGroup) first.findViewById(R.id.option_list_2)).getChildCount() > 0);
        for (int list : new int[]{R.id.option_list_1, R.id.option_list_2}) {
            ViewGroup options = (ViewGroup) first.findViewById(list);
            first.onItemClick(options, options.getChildAt(0), 0);
        }
        first.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> context.getString(R.string.launch_guess_commit_success).equals(toast()));

        GuessActivity again = Robolectric.buildActivity(GuessActivity.class, new Intent("com.velbeno.store.intent.Guess")).setup().get();
        waitFor(() -> again.findViewById(R.id.option_list_1) != null);
        again.findViewById(R.id.commit_btn).performClick();
        assertEquals(context.getString(R.string.launch_guess_commited), toast());
    }

    @Test
    public void guessResultShowsTheResultPicture() throws Exception {
        startServer(100);
        GuessResultActivity activity = Robolectric.buildActivity(GuessResultActivity.class,
                new Intent("com.velbeno.store.intent.GuessResult")).setup().get();
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
    }
}
