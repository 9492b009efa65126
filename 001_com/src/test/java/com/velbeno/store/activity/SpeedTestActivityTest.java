package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import server.StoreServer;
import tv.welrevio.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Test
    public void theDialRunsThenTheAverageBandAndIpShow() throws Exception {
        StoreServer server = new StoreServer(new File("stubs/server/data.json"));
        String base = "http://127.0.0.1:" + server.start(0);
        try {
            SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class,
                    new Intent().putExtra("test_url1", base + "/speedtest/4194304.bin")).setup().get();
            TextView speed = screen.findViewById(R.id.content1);
            for (int i = 0; i < 1000 && speed.getText().length() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(speed.getText().toString().endsWith("/s"));
            assertTrue(((TextView) screen.findViewById(R.id.content2)).getText().toString().contains("Mbs"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void allUrlsFailingShowsTheError() throws Exception {
        StoreServer server = new StoreServer(new File("stubs/server/data.json"));
        String base = "http://127.0.0.1:" + server.start(0);
        try {
            Intent intent = new Intent().putExtra("test_url1", base + "/no/such/file")
                    .putExtra("test_url2", base + "/another/missing/file");
            SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class, intent).setup().get();
            View error = screen.findViewById(R.id.speed_error_layout);
            for (int i = 0; i < 300 && error.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.speed_view).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAverageDropsTheTopAndBottomTenth() {
        ArrayList<Long> samples = new ArrayList<>();
        for (long i = 1; i <= 18; i++) samples.add(100L);
        samples.addAll(Arrays.asList(1L, 100000L));   // 20 samples: one outlier dropped at each end
        assertEquals(100, SpeedTestActivity.trimmedAverage(samples));
        // Fewer than ten samples keep every one.
        assertEquals(50, SpeedTestActivity.trimmedAverage(new ArrayList<>(Arrays.asList(0L, 100L))));
    }
}
