package com.velbeno.clientcommon.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.velbeno.clientcommon.download.storage.StoragePathResolver;

import java.io.File;

/**
 * Where downloaded APKs live: one folder on the storage volume chosen at init (external when
 * mounted, else internal); each file is named after the last segment of its URL.
 */
public class DownloadFiles {
    private static Context appContext;
    private static String storageKey = StoragePathResolver.INTERNAL;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        storageKey = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null
                ? StoragePathResolver.EXTERNAL : StoragePathResolver.INTERNAL;
    }

    public static String getStoragePathKey(Context context) {
        return storageKey;
    }

    public static String getRootPath(Context context) {
        return StoragePathResolver.resolvePath(context, storageKey);
    }

    public static String getDownloadDir(Context context) {
        File dir = new File(getRootPath(context), "download");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getDir(Context context) {
        return getDownloadDir(context);
    }

    public static String getApkDir(Context context) {
        return getDownloadDir(context);
    }

    /** The file name of a URL; a plain name stays as it is. */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? Integer.toHexString(url.hashCode()) : name;
    }

    public static String getFileNameFromUrl(String url) {
        return getFileName(url);
    }

    /** The downloaded file of a name or URL; null while there is none (the callers check for null). */
    public static File getFile(Context context, String fileName) {
        File file = getFileByUrl(context, fileName);
        return file.exists() ? file : null;
    }

    public static File getDownloadedFile(Context context, String fileName) {
        return getFile(context, fileName);
    }

    public static File getDownloadFile(Context context, String fileName) {
        return getFile(context, fileName);
    }

    public static File getFileByName(Context context, String fileName) {
        return getFile(context, fileName);
    }

    public static File getApkFileByName(Context context, String fileName) {
        return getFile(context, fileName);
    }

    /** Where the file of a URL is written, whether it is there yet or not. */
    public static File getFileByUrl(Context context, String url) {
        return new File(getDownloadDir(context), getFileName(url));
    }

    public static File getApkFileByUrl(Context context, String url) {
        return getFileByUrl(context, url);
    }

    /** A download is written in place, so the partial file is the file itself. */
    public static File getDownloadingFile(Context context, String url) {
        return getFileByUrl(context, url);
    }

    /** True when the file is an APK that the package manager can read. */
    public static boolean isValidApk(String path) {
        return appContext != null && new File(path).isFile()
                && appContext.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static boolean isValidFile(String name) {
        return appContext != null && isValidApk(getFileByUrl(appContext, name).getPath());
    }

    /** Free bytes at [0], total bytes at [1] of the volume of a storage key or path. */
    public static long[] getStorageInfo(Context context, String path) {
        String dir = StoragePathResolver.resolvePath(context, path);
        if (dir == null || !new File(dir).exists()) return new long[2];
        StatFs stats = new StatFs(dir);
        return new long[]{stats.getAvailableBytes(), stats.getTotalBytes()};
    }
}
