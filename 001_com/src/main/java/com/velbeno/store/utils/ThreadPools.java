package com.velbeno.store.utils;

/**
 * Pool ids for store.task.TaskExecutor.executeOnPool. Names that run the same work share an id, so
 * that waiting on one waits for the other's tasks too. 0 is the default pool.
 */
public class ThreadPools {

    public static final int PRIMARY_POOL = 1;
    public static final int SECONDARY_POOL = 2;
    public static final int DOWNLOAD_POOL = 3;
    /** App upgrade checks. */
    public static final int UPGRADE_POOL = 4;
    public static final int APP_UPDATE = UPGRADE_POOL;
    /** Installed-apps loading (LoadInstalledAppsTask). */
    public static final int INSTALLED_APPS = 5;
    public static final int dataPool = INSTALLED_APPS;
    public static final int scanExecutor = INSTALLED_APPS;
    public static final int workerPoolId = INSTALLED_APPS;
    public static final int statusPool = 6;
    /** Apk file scans. */
    public static final int workerPool = 7;
    /** File work; StorageCleanTask on cleanExecutor waits for it. */
    public static final int FILE_IO = 8;
    public static final int ioPool = FILE_IO;
    public static final int POOL_FILE = FILE_IO;
    public static final int ioExecutor = FILE_IO;
    public static final int cleanExecutor = 9;
    public static final int DATABASE = 10;
    public static final int IMAGE_POOL = 11;
    public static final int POOL_IMAGE = IMAGE_POOL;

    /** Home tab codes that have a fragment (HomeViewPageAdapter); other tabs are dropped. */
    public static final int[] SUPPORTED_TAB_CODES = {100, 101, 102, 105, 111, 112};
}
