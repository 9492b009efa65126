package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import server.StandIns;
import server.StoreServer;
import tv.welrevio.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIns.startStore();
    }

    @After
    public void stopServer() {
        StandIns.stopStore(server);
    }

    static String waitForToast() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Toast t = ShadowToast.getLatestToast();
            if (t != null) return ((TextView) t.getView().findViewById(R.id.toast_txt_view)).getText().toString();
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void contactInfoIsFetchedAndTheLogIsUploadedWhenRecordingStops() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView qq = screen.findViewById(R.id.feedback_qq);
        for (int i = 0; i < 300 && qq.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("10000", qq.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.feedback_web)).getText().toString().endsWith("/files/bbs.html"));

        TextView toggle = screen.findViewById(R.id.tv_upload);
        toggle.performClick();   // recording on
        assertEquals(screen.getString(R.string.feedback_left_btn2), toggle.getText().toString());
        toggle.performClick();   // off: the log is zipped and uploaded
        assertEquals(screen.getString(R.string.str_error_has_upload), waitForToast());
    }
}
