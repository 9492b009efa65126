package com.zennetra.skydatareportimpl.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.zennetra.skydatareportimpl.SkyDataReportImpl;
import com.zennetra.skydatareportimpl.area.AreaInfoTaobao;
import com.zennetra.skydatareportimpl.database.DatabaseManager;
import com.zennetra.skydatareportimpl.model.ErrorInfo;
import com.zennetra.skydatasdk.SkyDataReport;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.model.SkyInitParam;
import com.zennetra.skydatasdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the stored events to the collector in packs, and the base and boot infos. All network
 * and upload work runs on one background thread, in the order it was asked for.
 */
public final class UploadManager {
    private static final String KEY_UNIQUEID = "skydata_uniqueid";
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SkyDataUpload");
            thread.setDaemon(true); // reporting never keeps the app's process alive
            return thread;
        }
    });
    private SkyInitParam param = new SkyInitParam();
    private volatile int packNumberOfEvent = 20;
    private String uniqueid;

    private UploadManager() {
    }

    private static class UploadManagerHolder {
        static final UploadManager INSTANCE = new UploadManager();
    }

    public static UploadManager getInstance() {
        return UploadManagerHolder.INSTANCE;
    }

    public void initUploadManager(SkyInitParam info) {
        param = info;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        uniqueid = prefs.getString(KEY_UNIQUEID, null);
        if (uniqueid == null) {
            uniqueid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UNIQUEID, uniqueid).commit();
        }
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setPackNumberOfEvent(int packNumberOfEvent) {
        this.packNumberOfEvent = packNumberOfEvent;
    }

    /** Base info with the stored crashes; the crashes are dropped once the collector has them. */
    public void sendBaseInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject info = header();
                info.put("appKey", param.getAppKey());
                info.put("model", Build.MODEL);
                info.put("osVersion", Build.VERSION.RELEASE);
                info.put("packageName", getContext().getPackageName());
                AreaInfoTaobao area = DatabaseManager.getInstance().obtainAreaInfo();
                if (area != null) {
                    info.put("area", area);
                }
                List<ErrorInfo> errors = DatabaseManager.getInstance().queryErrorInfos();
                info.put("errors", errors);
                if (request("/baseinfo", info.toJSONString()) != null && !errors.isEmpty()) {
                    DatabaseManager.getInstance().deleteAllErrorInfo();
                }
            }
        });
    }

    public void sendBootInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject info = header();
                info.put("bootTime", System.currentTimeMillis());
                request("/bootinfo", info.toJSONString());
            }
        });
    }

    /** Uploads a pack once the stored events reach the pack number. */
    public void checkEventNumber() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (DatabaseManager.getInstance().queryEventInfoCount() >= packNumberOfEvent) {
                    uploadEvents();
                }
            }
        });
    }

    /** Sends what is stored, however few. */
    public void onTerminate() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadEvents();
            }
        });
    }

    private void uploadEvents() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.modifyRecordInfoReadyToSend();
        List<EventInfo> events = db.queryEventInfoReadyToSend();
        if (events.isEmpty()) {
            return;
        }
        JSONObject pack = header();
        pack.put("events", events);
        // A failed pack stays flagged and goes out again with the next one.
        if (request("/event", pack.toJSONString()) != null) {
            db.deleteRecordInfoReadyToSend();
        }
    }

    private JSONObject header() {
        JSONObject info = new JSONObject();
        info.put("uniqueid", uniqueid);
        info.put("appId", param.getAppId());
        info.put("channel", param.getChannel());
        info.put("sdkVersion", SkyDataReportImpl.SDK_IMPLEMENTS_VERSION);
        return info;
    }

    private static Context getContext() {
        return SkyDataReport.getInstance().getApplication();
    }

    /**
     * POSTs the JSON body (GET when it is null) to the collector path; returns the answer, or null
     * when the request fails or the answer is not HTTP 200.
     */
    public static String request(String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(SkyDataReportImpl.getStatServerAddress() + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.log("upload " + path + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.log("upload " + path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
