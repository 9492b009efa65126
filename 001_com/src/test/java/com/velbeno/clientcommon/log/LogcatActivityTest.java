package com.velbeno.clientcommon.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.velbeno.clientcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogcatActivityTest {

    @Test
    public void listsShowsSendsAndCleansTheKeptLog() {
        LogInitializer.init(RuntimeEnvironment.getApplication());
        Logger.log("Test", "hello <log>");
        LogcatActivity activity = Robolectric.setupActivity(LogcatActivity.class);
        ListView list = activity.findViewById(R.id.lv_logcats);
        WebView web = activity.findViewById(R.id.wv_display_logcat);
        View display = activity.findViewById(R.id.layout_display_logcat);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, display.getVisibility());
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("LogInitializer: start") && shown.contains("Test: hello &lt;log&gt;"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, display.getVisibility());

        activity.findViewById(R.id.btn_umeng_meta).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("UMENG_CHANNEL="));

        activity.findViewById(R.id.btn_sendlog).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("hello <log>"));

        activity.findViewById(R.id.btn_clean_files).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Logger.getLogDir().listFiles().length);
    }
}
