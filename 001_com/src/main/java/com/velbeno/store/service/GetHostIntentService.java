/*
 * Fetches host information on the IntentService worker thread: each start request builds a
 * HostInfoLoader around a fresh HostInfoResult, binds it to the default RequestManager and
 * executes it.
 */
package com.velbeno.store.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.velbeno.clientcommon.RequestManager;
import com.velbeno.store.loader.HostInfoLoader;
import com.velbeno.store.result.HostInfoResult;

public class GetHostIntentService extends IntentService {
    public GetHostIntentService() {
        super(GetHostIntentService.class.getName());
    }

    /**
     * Each call queues one fetch, and requests are handled one at a time.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, GetHostIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HostInfoLoader infoLoader = new HostInfoLoader(this, new HostInfoResult(this));
        infoLoader.setRequestManager(RequestManager.getDefault());
        infoLoader.execute();
    }
}
