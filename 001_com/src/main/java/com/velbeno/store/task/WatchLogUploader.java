/*
 * Gathers the log files from the log directory into a zip archive, adds a device information file,
 * and uploads the archive as a multipart POST, reporting the outcome through UploadCallback.
 * Instances come only from create(), which records the newest one in a class-wide weak reference.
 * run() stamps lastUploadTime and clears both values when it ends, and isRunning() reads them from
 * other threads. zipWatchLog builds the archive, buildQueryUrl adds device parameters, and the
 * reply's JSON "status" decides success.
 */
package com.velbeno.store.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.beevideo.WatchLog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.utils.JsonUtils;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.utils.UserPrefs;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WatchLogUploader implements Runnable {

    private static final String TAG = WatchLogUploader.class.getSimpleName();

    /**
     * This is the name prefix of the archive, and the timestamp follows it directly with no
     * separator.
     */
    private static String filePrefix = "watchlog_upload";
    /**
     * Caps the summed size of the input files at 20 MiB (20,971,520 bytes). The cap is checked
     * before each file is added.
     */
    private static long maxZipBytes = 20 * 1024 * 1024;
    /**
     * Set when run() starts and reset to 0 when it ends; it is volatile so that isRunning() on
     * another thread sees the change.
     */
    private static volatile long lastUploadTime = 0L;
    /**
     * Weak reference to the uploader most recently made by create(), guarded by the class lock. A
     * newer create() replaces it, so isRunning() only reflects the latest instance.
     */
    private static WeakReference<WatchLogUploader> currentInstance = null;

    private Context context = null;
    /**
     * logType is passed to WatchLog.native_forceNewFile and errorType becomes the errorType query
     * parameter; the constructor overwrites both defaults.
     */
    private int logType = -1;
    private int errorType = 8;
    private UploadCallback callback = null;
    /**
     * Set by release(); it is volatile because isRunning() reads it from other threads.
     */
    private volatile boolean finished = false;

    /**
     * Every callback is invoked directly on the thread that executes run().
     */
    public static interface UploadCallback {
        /**
         * 没有日志可以上传了
         */
        public void onNoLogFile();

        /**
         * 此次上传日志结果
         * @param success true表示上传成功
         */
        public void onResult(boolean success);

        /**
         * 压缩日志出错回调
         * @param errorCode 错误码，-100 表示存储空间不足
         */
        public void onError(int errorCode);
    }

    private WatchLogUploader(Context context, int logType, int errorType) {
        this.context = context;
        this.logType = logType;
        this.errorType = errorType;
    }

    /**
     * The constructor is private, so this is the only way to get an uploader, and each call makes
     * the new one the instance that isRunning() checks.
     */
    public static WatchLogUploader create(Context context, int logType, int errorType) {
        WatchLogUploader uploader = new WatchLogUploader(context, logType, errorType);
        synchronized (WatchLogUploader.class) {
            currentInstance = new WeakReference<WatchLogUploader>(uploader);
        }
        return uploader;
    }

    public static boolean isRunning() {
        // Worked case: before run() starts and after it ends lastUploadTime is 0, so now minus 0
        // far exceeds 600,000 ms and the result is false without looking at the instance. A run
        // begun more than 10 minutes ago also counts as not running.
        if (System.currentTimeMillis() - lastUploadTime > 10 * 60 * 1000) {
            return false;
        }

        boolean result = false;
        WatchLogUploader uploader = null;
        synchronized (WatchLogUploader.class) {
            if (currentInstance != null) {
                uploader = currentInstance.get();
            }
        }
        // The weak reference may have been cleared by release() or by garbage collection, and
        // either way the result stays false.
        if (uploader != null) {
            result = !uploader.finished;
        }

        return result;
    }

    public static long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    private String getUploadUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/report/uploadErrorLog");
    }

    private String buildQueryUrl() {
        StringBuilder url = new StringBuilder();
        // Each value is passed through Uri.encode before it is appended.
        url.append(getUploadUrl())
                .append("?")
                .append("version").append("=").append(Uri.encode(ChannelUtil.getVersionCode(context)))
                .append("&")
                .append("deviceId").append("=");

        String deviceId = DeviceUtils.getDeviceId(context);
        String uid = UserPrefs.getUserUid(context);
        // Example: device id "abc" with uid "42" gives the parameter "abcuid_42", and without a
        // uid it is just "abc".
        if (!ParamUtils.isEmpty(uid)) {
            deviceId += "uid_" + uid;
        }
        url.append(Uri.encode(deviceId))
                .append("&")
                .append("model").append("=").append(Uri.encode(Build.MODEL))
                .append("&")
                .append("mac").append("=").append(Uri.encode(DeviceUtils.getMac(context)))
                .append("&")
                .append("errorType").append("=")
                .append(Uri.encode(String.valueOf(errorType)));


        return url.toString();
    }

    @Override
    public void run() {
        // Stamped first so that isRunning() reports true for the whole run.
        lastUploadTime = System.currentTimeMillis();
        File logFile = null;

        String body = null;
        MediaType mediaType = null;
        String url = null;
        try {
            String path = zipWatchLog();
            // A null path covers an absent or empty log directory and a failed zip alike. Every
            // such case therefore ends in onNoLogFile, possibly after onError(-100).
            if (path == null) {
                if (callback != null) {
                    callback.onNoLogFile();
                }
                // The finally block below still runs on this return, resetting lastUploadTime, and
                // release() then only repeats the same checks.
                release();
                return;
            }

            logFile = new File(path);
            String fileName = logFile.getName();
            RequestBody fileBody = null;
            // The content type is URLConnection's guess for the file. The input stream is closed
            // straight away so that no file handle is left open.
            URLConnection connection = logFile.toURL().openConnection();
            mediaType = MediaType.parse(connection.getContentType());
            connection.getInputStream().close();
            fileBody = RequestBody.create(mediaType, logFile);

            OkHttpClient client = new OkHttpClient();

            // The archive is sent as one form-data part named "logfile" under its own file name.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("logfile", fileName, fileBody)
                    .build();

            String packageName = ChannelUtil.getPackageName(context);
            String customerId;
            String beeVideoPackageName = "baofeng.market";
            // For one fixed package name the customerid header carries a fixed value. Any other
            // package sends its channel, which is also the softwareChannel value.
            if (TextUtils.equals(packageName, beeVideoPackageName)) {
                customerId = "baofeng";
            } else {
                customerId = ChannelUtil.getChannel(context);
            }

            url = buildQueryUrl();
            // The deviceid header carries the bare device id, while the query parameter may carry
            // the uid suffix as well.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("storeVersionCode", ChannelUtil.getVersionCode(context))
                    .addHeader("storePackageName", packageName)
                    .addHeader("customerid", customerId)
                    .addHeader("softwareChannel", ChannelUtil.getChannel(context))
                    .addHeader("deviceid", DeviceUtils.getDeviceId(context))
                    .post(requestBody)
                    .build();
            debugLog("url --> " + url);
            Response response = client.newCall(request).execute();
            if (response != null && response.body() != null) {
                // string() consumes the response body, so later code works with the body variable
                // only.
                body = response.body().string();
            }
            debugLog("onResponse body: " + body);


            // Success needs an HTTP 2xx reply and a JSON object whose "status" is 0. status starts
            // at -1, so any parse failure counts as failure.
            if (response != null && response.isSuccessful()) {
                if (body != null) {
                    int status = -1;
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject obj = jsonParser.parse(body).getAsJsonObject();
                        status = JsonUtils.getIntOrDefault(obj, "status", -1);

                    } catch (JsonSyntaxException e) {
                        Log.w(TAG, "JsonSyntaxException message: " + e.getMessage());
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        Log.w(TAG, "JsonParseException message: " + e.getMessage());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "IllegalStateException message: " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // The finally makes onResult fire once whichever parse exception is
                        // caught. A body that is not a JSON object ends in IllegalStateException
                        // from getAsJsonObject.
                        if (callback != null) {
                            callback.onResult(status == 0);
                        }
                    }
                } else {
                    Log.d(TAG, "onFailure json: " + body);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } else {
                Log.d(TAG, "onFailure request ");
                if (callback != null) {
                    callback.onResult(false);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(false);
            }
        } finally {
            // The archive is deleted whatever the outcome, while the .txt logs it was built from
            // stay in place.
            if (logFile != null) {
                logFile.delete();
            }
            lastUploadTime = 0L;
            release();
        }
    }

    /**
     * Clears the shared reference only when the instance it points to has finished. A newer
     * uploader from create() that is still unfinished stays registered.
     */
    private void release() {
        finished = true;
        synchronized (WatchLogUploader.class) {
            WatchLogUploader uploader = null;
            if (currentInstance != null) {
                uploader = currentInstance.get();
            }
            if (uploader != null && uploader.finished) {
                currentInstance.clear();
                currentInstance = null;
            }
        }
    }

    private String zipWatchLog() {

        // Three early exits return null: no directory path, a directory that does not exist, or
        // one with nothing in it.
        String zipPath = WatchLog.getLogDir(context);
        if (zipPath == null) {
            Log.w(TAG, "make watch log zip file failed.");
            return null;
        }

        File locateZip = new File(zipPath);
        if (!locateZip.exists()) {
            Log.w(TAG, "make watch log zip locate directory not exists.");
            return null;
        }

        // The listing is taken before native_forceNewFile is called below, so only files present
        // at this point are collected.
        File[] tempLogFiles = locateZip.listFiles();
        if (tempLogFiles == null || tempLogFiles.length == 0) {
            Log.e(TAG, "make watch log zip file empty that has any log file.");
            return null;
        }

        File file = null;
        ZipOutputStream zipOut = null;
        try {
            WatchLog.native_forceNewFile(logType);

            int i;
            int temptFileCount = tempLogFiles.length;
            ArrayList<File> tempt = new ArrayList<File>();

            for (i = 0; i < temptFileCount; ++i) {
                file = tempLogFiles[i];
                if (ParamUtils.isEmpty(file.getName())) {
                    continue;
                }

                // Only .txt files are archived. Leftover .zip files, such as earlier archives
                // written to this same directory, are deleted here.
                if (file.getName().endsWith(".txt")) {
                    tempt.add(tempLogFiles[i]);
                } else if (file.getName().endsWith(".zip")) {
                    file.delete();
                }
            }

            // The order of -1 flips compareTo, so names sort in descending order and "b.txt" comes
            // before "a.txt". With the size cap, the files dropped are the ones late in this
            // order.
            Collections.sort(tempt, new Comparator() {

                final int order = -1;

                @Override
                public int compare(Object file1, Object file2) {
                    return compareFiles((File) file1, (File) file2);
                }

                public int compareFiles(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName()) * order;
                }
            });

            // This runs after sorting, so a newly written device info file goes first into the
            // archive.
            addDeviceInfoFile(locateZip, tempt);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
            String timeStamp = sdf.format(Calendar.getInstance().getTime());
            String zipFilePath = filePrefix + timeStamp + ".zip";

            // The archive is written into the log directory itself and overwrites any file with
            // the same name.
            String filePath = zipPath + "/" + zipFilePath;
            zipOut = new ZipOutputStream(new FileOutputStream(filePath, false));

            byte[] data = new byte[16 * 1024];
            long zipFileBytes = 0L;
            ZipEntry zipEntry = null;
            // The cap is checked before each file, so the total can pass it by one file. With 15
            // MiB already added, a 10 MiB file still goes in, giving 25 MiB, and the loop stops
            // after it.
            for (i = 0; i < tempt.size() && zipFileBytes < maxZipBytes; ++i) {
                file = tempt.get(i);
                zipFileBytes += file.length();

                Log.d(TAG, "temp[" + i + "]: " + file.getName());

                zipEntry = new ZipEntry(file.getName());
                zipOut.putNextEntry(zipEntry);
                FileInputStream fi = new FileInputStream(file);
                try {
                    int len = -1;
                    for (; (len = fi.read(data)) != -1; ) {
                        zipOut.write(data, 0, len);
                    }
                } finally {
                    fi.close();
                }
                zipOut.closeEntry();
            }

            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            String msg = e.getMessage();
            // ENOSPC in the message means the device has run out of space.
            if (msg != null && msg.toUpperCase(Locale.US).contains("ENOSPC")) {
                if (callback != null) {
                    callback.onError(-100);
                }
            }

            e.printStackTrace();
        } finally {
            // The stream is closed here after the return value is computed, so the archive is
            // complete before the caller opens it.
            ParamUtils.closeQuietly(zipOut);
        }

        return null;
    }

    /**
     * An existing deviceinfo.txt among the collected files keeps its sorted place and is not
     * rewritten. Otherwise a new one is written and put at the front, but only if it is non-empty.
     */
    private void addDeviceInfoFile(File parent, ArrayList<File> files) {
        String fileName = "deviceinfo.txt";
        int i = 0;
        boolean needWrite = true;
        for (; i < files.size(); ++i) {
            if (TextUtils.equals(fileName, files.get(i).getName())) {
                needWrite = false;
                break;
            }
        }

        if (needWrite) {
            File file = writeDeviceInfo(parent);
            if (file != null && file.length() > 0) {
                files.add(0, file);
            }
        }
    }

    private File writeDeviceInfo(File parent) {
        String fileName = "deviceinfo.txt";
        File file = new File(parent, fileName);
        FileOutputStream fo = null;
        long writeBytes = 0L;
        try {
            // The file is opened in overwrite mode, so it holds only this run's information.
            fo = new FileOutputStream(file, false);
            String deviceInfo = buildDeviceInfo(context);
            fo.write("\n\n=======Qiyi SDK information=========\n".getBytes());
            fo.write(deviceInfo.getBytes());
            fo.write("\n".getBytes());
            fo.flush();

            // writeBytes holds the character count of the info text, not the bytes written. It
            // only tells success from failure, and it stays 0 when any write throws.
            writeBytes += deviceInfo.length();
        } catch (IOException e) {
            String msg = e.getMessage();
            if (msg != null && msg.toUpperCase(Locale.US).contains("ENOSPC")) {
                if (callback != null) {
                    callback.onError(-100);
                }
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ParamUtils.closeQuietly(fo);
            // A failed or empty write deletes the partial file, so later runs find no stale file
            // that would stop a new one from being written.
            if (0 == writeBytes && file.exists()) {
                file.delete();
            }
        }

        return writeBytes <= 0 ? null : file;
    }

    /**
     * The SUPPORTED_*_ABIS fields exist only from API 21 and are read only when SDK_INT is 21 or
     * higher. Older releases get CPU_ABI and CPU_ABI2 instead.
     */
    @SuppressLint("NewApi")
    private String buildDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();

        int sdkInt = Build.VERSION.SDK_INT;
        builder.append("Build.VERSION.RELEASE: " + Build.VERSION.RELEASE + "\n");
        builder.append("Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "\n");
        if (sdkInt < 21) {
            builder.append("Build.CPU_ABI: " + Build.CPU_ABI + "\n");
            builder.append("Build.CPU_ABI2: " + Build.CPU_ABI2 + "\n");
        } else {
            String supported_32_bit_abis = Arrays.toString(Build.SUPPORTED_32_BIT_ABIS);
            builder.append("SUPPORTED_32_BIT_ABIS: " + supported_32_bit_abis + "\n");
            String supported_64_bit_abis = Arrays.toString(Build.SUPPORTED_64_BIT_ABIS);
            builder.append("SUPPORTED_64_BIT_ABIS: " + supported_64_bit_abis + "\n");
        }
        builder.append("Build.BOARD: " + Build.BOARD + "\n");
        builder.append("Build.PRODUCT: " + Build.PRODUCT + "\n");
        builder.append("Build.MODEL: " + Build.MODEL + "\n");
        builder.append("Build.ID: " + Build.ID + "\n");
        builder.append("Build.HARDWARE: " + Build.HARDWARE + "\n");
        builder.append("beevideo uid: " + UserPrefs.getUserUid(context) + "\n");

        // Each missing piece of package data returns the text built so far, so the build and
        // hardware lines are kept.
        if (context.getPackageManager() == null) {
            return builder.toString();
        }

        String packageName = context.getPackageName();
        if (packageName == null) {
            return builder.toString();
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return builder.toString();
            }
            builder.append("packageName: " + packageName + "\n");
            builder.append("versionCode: " + packageInfo.versionCode + "\n");
            builder.append("versionName: " + packageInfo.versionName + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    // Debug output is switched off; messages are discarded.
    private void debugLog(String message) {
    }
}
