/*
 * Shows a settings page with five option rows and stores their selected indexes in ConfigStore
 * under fixed keys. The stored indexes are read into fields and onto the rows when the activity is
 * created. They are written back when it finishes, each only if that row's selection changed, with
 * one analytics report per change. Static helpers read the same keys from elsewhere and turn the
 * indexes into a screen saver delay, a start page code, or on and off flags, so a row's selection
 * index is exactly the value stored under its key.
 */
package com.velbeno.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.PlaySettingItemView;
import com.velbeno.ui.flow.FlowView;

public class SettingActivity extends BaseActivity.SimpleActivity implements View.OnFocusChangeListener {
    /**
     * Focus highlight that moves to whichever setting row gains focus.
     */
    private FlowView flowView;

    private PlaySettingItemView screenSaverItem;
    private PlaySettingItemView startPageItem;
    private PlaySettingItemView autoUpdateItem;
    private PlaySettingItemView managerFlagItem;
    private PlaySettingItemView deletePackageItem;

    /**
     * Indexes as loaded at creation; saveSettings compares the rows against these to decide what
     * to write.
     */
    private int screenSaverTime;
    private int startPageIndex;
    private int autoUpdateValue;
    private int managerFlagValue;
    private int deletePackageValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Runs after setContentView because it writes into the row views assigned in initViews.
        loadSettings();
    }

    @Override
    protected void initViews() {
        super.initViews();

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_title);

        flowView = (FlowView) findViewById(R.id.flow_view);

        screenSaverItem = (PlaySettingItemView) findViewById(R.id.setting_screen_saver);
        startPageItem = (PlaySettingItemView) findViewById(R.id.setting_start_page);
        autoUpdateItem = (PlaySettingItemView) findViewById(R.id.setting_auto_download_update);
        managerFlagItem = (PlaySettingItemView) findViewById(R.id.setting_manager_flag);
        deletePackageItem = (PlaySettingItemView) findViewById(R.id.setting_delete_update_package);

        screenSaverItem.setOnFocusChangeListener(this);
        startPageItem.setOnFocusChangeListener(this);
        autoUpdateItem.setOnFocusChangeListener(this);
        managerFlagItem.setOnFocusChangeListener(this);
        deletePackageItem.setOnFocusChangeListener(this);

        // For one specific package name, the screen saver and auto update rows are hidden; their
        // stored values are still loaded and compared on save.
        if (TextUtils.equals(getPackageName(), "baofeng.market")) {
            screenSaverItem.setVisibility(View.GONE);
            autoUpdateItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Settings are written only here, so they are saved only when finish is called.
        super.finish();
        saveSettings();
    }

    private void loadSettings() {
        // Defaults when a key is missing are screen saver index 1, start page 0, auto update 0,
        // manager flag 1 and delete package 1; every ConfigStore call in this class passes 0 as
        // the first argument.
        ConfigStore configStore = ConfigStore.getInstance(appContext);
        screenSaverTime = (Integer) configStore.getValue(
                0, "prefs_key_screen_savers_time",
                1);

        startPageIndex = (Integer) configStore.getValue(
                0, "prefs_key_start_page",
                0);

        autoUpdateValue = (Integer) configStore.getValue(
                0, "prefs_key_auto_download_update2",
                0);

        managerFlagValue = (Integer) configStore.getValue(
                0, "prefs_key_manager_flag",
                1);

        deletePackageValue = (Integer) configStore.getValue(
                0, "prefs_key_delete_update_package",
                1);

        // Each row shows its stored index, which is the position of an option in the row and not a
        // converted value such as seconds.
        screenSaverItem.setSelection(screenSaverTime);
        startPageItem.setSelection(startPageIndex);
        autoUpdateItem.setSelection(autoUpdateValue);
        managerFlagItem.setSelection(managerFlagValue);
        deletePackageItem.setSelection(deletePackageValue);
    }

    private void saveSettings() {
        ConfigStore configStore = ConfigStore.getInstance(appContext);
        // Writes and reports only the settings whose row index differs from what was loaded, so
        // leaving the page unchanged stores nothing.
        if (screenSaverTime != screenSaverItem.getSelectionIndex()) {
            configStore.putValue(0, "prefs_key_screen_savers_time",
                    Integer.valueOf(screenSaverItem.getSelectionIndex()));
            AnalyticsEvents.reportCommonSetting("screen_saver", screenSaverItem.getSelection()
                    .toString());
            // The delay is handed to the ad SDK after the new index is stored, so
            // getScreenSaverTime already reads the new value.
            cn.velbeno.ad.sdk.AdSdk.setScreenSaverTime(getScreenSaverTime());
        }
        if (startPageIndex != startPageItem.getSelectionIndex()) {
            configStore.putValue(0, "prefs_key_start_page",
                    Integer.valueOf(startPageItem.getSelectionIndex()));
            AnalyticsEvents.reportCommonSetting("start_page", startPageItem.getSelection()
                    .toString());
        }
        if (autoUpdateValue != autoUpdateItem.getSelectionIndex()) {
            configStore.putValue(0, "prefs_key_auto_download_update2",
                    Integer.valueOf(autoUpdateItem.getSelectionIndex()));
            AnalyticsEvents.reportCommonSetting("auto_download", autoUpdateItem.getSelection()
                    .toString());
        }
        if (managerFlagValue != managerFlagItem.getSelectionIndex()) {
            configStore.putValue(0, "prefs_key_manager_flag",
                    Integer.valueOf(managerFlagItem.getSelectionIndex()));
            AnalyticsEvents.reportCommonSetting("manager_flag", managerFlagItem.getSelection()
                    .toString());
        }
        if (deletePackageValue != deletePackageItem.getSelectionIndex()) {
            configStore.putValue(0, "prefs_key_delete_update_package",
                    Integer.valueOf(deletePackageItem.getSelectionIndex()));
            AnalyticsEvents.reportCommonSetting("delete_update_package", deletePackageItem
                    .getSelection().toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Moves the highlight onto the focused row at a scale of 1.05.
            flowView.moveTo(v, 1.05f);
        }
    }

    /**
     * Screen saver delay in seconds for the stored selection.
     */
    public static int getScreenSaverTime() {
        ConfigStore store = ConfigStore.getInstance(BaseApplication.getInstance());
        int screenSaverTime = (Integer) store.getValue(0,
                "prefs_key_screen_savers_time",
                1);
        // Index 0 to 4 maps to 120, 240, 480, 720 and 1800; for example, index 2 gives 480. Any
        // other stored index falls back to 240, the same result as the default index 1.
        int delayTime = 240;
        switch (screenSaverTime) {
            case 0:
                delayTime = 120;
                break;
            case 1:
                delayTime = 240;
                break;
            case 2:
                delayTime = 480;
                break;
            case 3:
                delayTime = 720;
                break;
            case 4:
                delayTime = 1800;
                break;
        }
        return delayTime;
    }

    /** The channel the app was built for, handed to the ad SDK at start. */
    public static String getChannelId() {
        return ChannelUtil.getChannel(BaseApplication.getInstance());
    }

    /**
     * Writes 1 for true and 0 for false under the key used by the auto update row, so row index 1
     * means on.
     */
    public static void setAutoDownloadUpdate(Context context, boolean value) {
        ConfigStore.getInstance(context).putValue(0,
                "prefs_key_auto_download_update2",
                Integer.valueOf(value ? 1 : 0));
    }

    public static boolean isAutoDownloadUpdate(Context context) {
        int value = (Integer) ConfigStore.getInstance(context).getValue(
                0, "prefs_key_auto_download_update2",
                Integer.valueOf(0));
        // Only a stored 1 counts as on; 0 or any other index means off.
        return value == 1;
    }

    public static boolean isManagerFlagEnabled() {
        ConfigStore configStore = ConfigStore.getInstance(BaseApplication.getInstance());
        int managerFlagValue = (Integer) configStore.getValue(
                0, "prefs_key_manager_flag",
                Integer.valueOf(1));
        // Defaults to 1 when unset, so the manager flag is on unless a different index is stored.
        return managerFlagValue == 1;
    }

    public static boolean isDeletePackageEnabled() {
        ConfigStore configStore = ConfigStore.getInstance(BaseApplication.getInstance());
        int deletePackageValue = (Integer) configStore.getValue(
                0, "prefs_key_delete_update_package",
                Integer.valueOf(1));
        // Same rule as the manager flag: a missing key means enabled, and only 1 counts as
        // enabled.
        return deletePackageValue == 1;
    }
    
    public static int getStartPageCode() {
        ConfigStore configStore = ConfigStore.getInstance(BaseApplication.getInstance());
        int startPageIndex = (Integer) configStore.getValue(
                0, "prefs_key_start_page",
                0);
        // Index 0 to 4 maps to codes 100, 101, 102, 105 and 111; for example, index 3 gives 105.
        // Any other index falls back to 100, the code for index 0.
        int startPageCode = 100;
        switch (startPageIndex) {
            case 0:
                startPageCode = 100;
                break;
            case 1:
                startPageCode = 101;
                break;
            case 2:
                startPageCode = 102;
                break;
            case 3:
                startPageCode = 105;
                break;
            case 4:
                startPageCode = 111;
                break;
        }
        return startPageCode;
    }

    @Override
    protected void applyBackground() {
        // Assigned before the superclass call so the background is drawn on this layout's drawee
        // view.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected String getPageName() {
        return "SettingActivity";
    }
}
