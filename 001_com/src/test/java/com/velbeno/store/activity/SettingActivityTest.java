package com.velbeno.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.widget.PlaySettingItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.velbeno.ad.sdk.AdSdk;
import cn.velbeno.ad.sdk.statistics.StatisticsEvent;
import tv.welrevio.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void press(PlaySettingItemView row, int key) {
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /** ConfigStore keeps one instance for the process: later tests start from the defaults. */
    @After
    public void restoreDefaults() {
        for (String key : new String[]{"prefs_key_screen_savers_time", "prefs_key_start_page",
                "prefs_key_auto_download_update2", "prefs_key_manager_flag", "prefs_key_delete_update_package"}) {
            ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putValue(0, key, null);
        }
    }

    @Test
    public void changedValuesAreSavedOnCloseAndTakeEffect() {
        assertEquals(240, AdSdk.getScreenSaverTime());   // handed over by App at start
        assertEquals(240, SettingActivity.getScreenSaverTime());
        assertEquals(100, SettingActivity.getStartPageCode());
        assertTrue(SettingActivity.isManagerFlagEnabled());
        assertTrue(SettingActivity.isDeletePackageEnabled());

        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = c.get();
        press((PlaySettingItemView) screen.findViewById(R.id.setting_screen_saver), KeyEvent.KEYCODE_DPAD_RIGHT);
        press((PlaySettingItemView) screen.findViewById(R.id.setting_start_page), KeyEvent.KEYCODE_DPAD_LEFT);
        press((PlaySettingItemView) screen.findViewById(R.id.setting_auto_download_update), KeyEvent.KEYCODE_DPAD_RIGHT);
        press((PlaySettingItemView) screen.findViewById(R.id.setting_manager_flag), KeyEvent.KEYCODE_DPAD_LEFT);
        press((PlaySettingItemView) screen.findViewById(R.id.setting_delete_update_package), KeyEvent.KEYCODE_DPAD_LEFT);
        screen.finish();
        c.pause().stop().destroy();

        assertEquals(480, SettingActivity.getScreenSaverTime());
        assertEquals(480, AdSdk.getScreenSaverTime());
        assertEquals(111, SettingActivity.getStartPageCode());
        assertTrue(SettingActivity.isAutoDownloadUpdate(screen));
        assertFalse(SettingActivity.isManagerFlagEnabled());
        assertFalse(SettingActivity.isDeletePackageEnabled());

        // A new screen reads the saved values back.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(2, ((PlaySettingItemView) again.findViewById(R.id.setting_screen_saver)).getSelectionIndex());
        assertEquals(4, ((PlaySettingItemView) again.findViewById(R.id.setting_start_page)).getSelectionIndex());
    }

    /** The ad SDK's screensaver idle timer is told of each key press on a store screen, once. */
    @Test
    public void eachKeyPressReachesTheScreensaverIdleTimer() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int before = StatisticsEvent.getInstance().getUpdateCount();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(before + 1, StatisticsEvent.getInstance().getUpdateCount());
    }
}
