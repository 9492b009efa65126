/*
 * Runs as a started service whose upload timer is a delayed handler message. Each time that
 * message fires, it reschedules itself unless a shutdown is pending, and it sends the stat store's
 * records as one interval request if there are any. onStartCommand turns intent actions into timer
 * changes or a one-off launch stat. The request callbacks close the loop by stopping the service
 * when shutdownRequested is set. The handler is built on the thread that creates the service, so
 * timer messages and lifecycle callbacks run on that one thread.
 */
package com.velbeno.clientcommon.stat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;

/**
 * Uploads queued stats on a repeating timer (message 1 on handler) and sends a one-off launch
 * stat. After a shutdown request, the service stops once the next interval upload finishes or
 * fails or finds nothing to send, or once any load is cancelled.
 */
public class StatService extends Service implements RequestCallback {
    /**
     * Delay in milliseconds before the next message 1. It is reloaded from
     * StatConfig.uploadInterval on every start command and set to 0 by a shutdown, so the last
     * upload runs at once.
     */
    private long statInterval;

    /**
     * Start id handed to stopSelf. stopSelf(int) does nothing once a newer start id has arrived,
     * so a later start command keeps the service alive.
     */
    private int lastStartId;
    /**
     * Set only by the shutdown action and cleared by every start command. While it is set, the
     * timer is not rescheduled, and a finished, failed or empty upload stops the service.
     */
    boolean shutdownRequested;
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!shutdownRequested) {
                        // Rescheduling comes first, so the timer keeps running even when the store
                        // is empty or the upload below fails.
                        scheduleNextUpload();
                    }
                    // With nothing to send, no request is made and so no callback will arrive to
                    // stop the service; stopIfShutdown is called directly instead.
                    if (!StatStore.getInstance(StatService.this).hasRecords()) {
                        stopIfShutdown();
                        if (StatConfig.debug) {
                            return;
                        }
                        return;
                    }
                    // The id is kept so onDataLoaded and onLoadError can tell this upload's
                    // outcome apart from the launch stat's.
                    intervalRequestId = DownloadManager.nextRequestId();
                    IntervalStatRequest uploadLoader = new IntervalStatRequest(StatService.this, new IntervalStatResult(StatService.this));
                    RequestTask uploadLoaderTask = new RequestTask(StatService.this, uploadLoader, StatService.this, intervalRequestId);
                    RequestManager.getInstance().execute(uploadLoaderTask);
                default:
                    return;
            }
        }
    };
    int intervalRequestId;

	/*
     * provide cancel then the next one absolutely only occur after the time.
	 */
    private void resetTimer() {
        cancelScheduled();
        scheduleNextUpload();
    }

    /**
     * With statInterval at 0, the message is queued to run as soon as the looper is free.
     */
    final void scheduleNextUpload() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessageDelayed(msg, statInterval);
    }

    private void cancelScheduled() {
        // Removes every pending message 1, so at most one upload stays queued after resetTimer.
        handler.removeMessages(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (StatConfig.debug) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (StatConfig.debug) {
        }
        cancelScheduled();
        handler = null;
    }

    private int uploadRequestId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (StatConfig.debug) {
        }
        // Every command records its id and clears shutdownRequested, so a start that arrives after
        // a shutdown request cancels that request.
        lastStartId = startId;
        shutdownRequested = false;
        if (StatConfig.debug) {
        }
        statInterval = StatConfig.uploadInterval;
        if (intent == null) {
            // service restart;
            return super.onStartCommand(intent, flags, startId);
        }

		/*
         * now use the action to switch the operation.
		 */
        String action = intent.getAction();
        if (action == null) {
            // Intents with no action return here before any timer change, although statInterval
            // has already been refreshed for the next scheduling.
            return super.onStartCommand(intent, flags, startId);
        }

        if (TextUtils.equals(action, "com.velbeno.clientcommon.ACTION_RECOFG_STAT_INTERVAL")) {
            resetTimer();
        } else if (TextUtils.equals(action, "com.velbeno.clientcommon.ACTION_SHUTDOWN_STAT")) {
            // With a zero delay, resetTimer makes the final upload the next handler message. The
            // flag set below is already true when that message runs, because it is handled on this
            // thread only after this method returns.
            statInterval = 0;
            resetTimer();

			/*
             * only when shutdown service will let service stop,
			 * otherwise,the service need be alive,handling the interval-load
			 * every time.
			 */
            shutdownRequested = true;
        } else if (TextUtils.equals(action, "com.velbeno.clientcommon.ACTION_START_STAT")) {
            // Unlike resetTimer, this keeps an upload that is already queued and only schedules
            // one when none is pending.
            if (!handler.hasMessages(1)) {
                scheduleNextUpload();
            }
        } else if (TextUtils.equals(action, "com.velbeno.clientcommon.ACTION_UPLOAD_APPLAUNCH_STAT")) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // network code sent with the launch stat: 0 ethernet, 1 wifi, 2 mobile, -1 none
            int networkType = -1;
            if (connManager != null) {
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = 2;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = 1;
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            networkType = 0;
                            break;
                        default:
                            networkType = -1;
                            break;
                    }
                }
            }
            // With no active network, or one of another type, no launch stat is sent.
            if (networkType != -1) {
                String terminalVersion = Build.MODEL;
                uploadRequestId = DownloadManager.nextRequestId();
                LaunchStatRequest uploadLoader = new LaunchStatRequest(StatService.this, new LaunchStatResult(StatService.this), networkType, terminalVersion);
                RequestTask uploadLoaderTask = new RequestTask(StatService.this, uploadLoader, StatService.this, uploadRequestId);
                RequestManager.getInstance().execute(uploadLoaderTask);
            }
        }
        // 1 is START_STICKY, so the system may recreate the service after killing it and then call
        // this method with a null intent.
        return 1;
    }

    @Override
    public final void onDataLoaded(int requestId, ClientResponse result) {
        // Launch stat results are ignored; only the interval upload's success may stop the
        // service.
        if (requestId != uploadRequestId) {
            if (requestId == intervalRequestId) {

                stopIfShutdown();
            }
        }
    }

    private void stopIfShutdown() {

        if (shutdownRequested) {
           
            stopSelf(lastStartId);
        }
    }

    @Override
    public final void onLoadCancelled(int requestId) {
        // Any cancelled load, launch or interval, stops the service when a shutdown is pending.
        stopIfShutdown();
    }

    @Override
    public final void onLoadError(int requestId, ClientResponse result) {
        // Errors from the launch stat do not stop the service.
        if (requestId == intervalRequestId)
            stopIfShutdown();
    }
}
