/*
 * Decides when a new session begins and then asks UploadManager to send boot info. onPause keeps
 * the leave time in memory and in the default SharedPreferences. onResume sends boot info when no
 * leave time was ever stored, or when more than a minute has passed since the last pause. The
 * memory value is loaded from preferences only while it is unset, so the last leave time is still
 * used after a process restart.
 */
package com.zennetra.skydatareportimpl.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennetra.skydatareportimpl.util.Utils;
import com.zennetra.skydatasdk.SkyDataReport;

public class SessionManager {
    public static final String KEY_LEAVE_TIME = "leavetime";
    public static final int INVALID_VALUE = -1;
    /**
     * 60,000 ms.
     */
    public static final int INTERVAL_SESSION = 60*1000;
    /**
     * -1 means no leave time is known yet.
     */
    private long leaveTime = INVALID_VALUE;

    private SessionManager() {

    }

    private static class SessionManagerHolder {
        public final static SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.INSTANCE;
    }

    public void onResume() {
        if (leaveTime == INVALID_VALUE) {
            leaveTime = getLeaveTime();
        }
        if (leaveTime == INVALID_VALUE) {
            // While nothing is stored, each resume sends boot info until a pause records a time.
            UploadManager.getInstance().sendBootInfo();
        } else {
            long timeNow = System.currentTimeMillis();
            // Paused at t and resumed at t+90,000 gives 90,000 > 60,000, so boot info is sent. At
            // exactly t+60,000 it is not sent.
            if (Utils.isCurrentTimeValid(timeNow) && ((timeNow -leaveTime) > INTERVAL_SESSION)) {
                UploadManager.getInstance().sendBootInfo();
            }
        }
    }

    public void onPause() {
        long time = System.currentTimeMillis();
        // If the clock is not valid, the previous leave time is kept.
        if (Utils.isCurrentTimeValid(time)) {
            leaveTime = time;
            setLeaveTime(time);
        }
    }

    private void setLeaveTime(long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // commit writes to storage on the calling thread before returning.
        sharedPreferences.edit().putLong(KEY_LEAVE_TIME, time).commit();
    }

    private long getLeaveTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The default of -1 equals INVALID_VALUE, so a missing key reads as unknown.
        return sharedPreferences.getLong(KEY_LEAVE_TIME, -1);
    }

    private Context getContext() {
        return SkyDataReport.getInstance().getApplication();
    }
}
