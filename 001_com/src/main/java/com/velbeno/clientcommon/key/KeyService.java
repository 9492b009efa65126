/*
 * Runs as an IntentService, so each intent is handled on a worker thread, one at a time. For every
 * non-null intent it reads a stored timestamp from ConfigStore to decide whether to refresh. When
 * it refreshes, it builds a KeyRequester from a new KeyStorage, the intent's host and AppConfig,
 * then calls request().
 */
package com.velbeno.clientcommon.key;

import android.app.IntentService;
import android.content.Intent;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.AppConfig;

public class KeyService extends IntentService {

    public KeyService() {
        super(KeyService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ConfigStore spMgr = ConfigStore.getInstance(this);
            long lastKeyTaskTs = (Long) spMgr.getValue(3, "item_custom_vod_key_strategy", -1L);

            boolean refresh = false;
            // -1 is the default returned when nothing is stored, so the first run always
            // refreshes.
            if (lastKeyTaskTs == -1) {
                refresh = true;
            } else if (Math.abs(System.currentTimeMillis() - lastKeyTaskTs) > 0) {
                refresh = true;
            }

            if (refresh) {
                String host = intent.getStringExtra("extra_host");
                KeyRequester keyRequester = new KeyRequester(this,
                        new KeyStorage(this), host);
                keyRequester.setConfig(AppConfig.getConfig());
                keyRequester.request();
            }
        }
    }

}
