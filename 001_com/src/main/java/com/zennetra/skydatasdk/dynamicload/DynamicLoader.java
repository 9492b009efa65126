/*
 * Picks a class loader for the SDK's implementation jar. A downloaded jar recorded in the dex
 * database comes first. When there is no such jar on disk, the jar bundled in the app's assets is
 * copied to a private folder, checked against the expected package name and base version, and
 * loaded instead. The single instance is reached through getInstance, and its FolderManager lays
 * out the folders, holds the optimized-dex output and deletes files on request. The update server
 * address is kept here for other code to read, and the setters can replace it.
 */
package com.zennetra.skydatasdk.dynamicload;

import android.content.Context;
import android.text.TextUtils;

import com.zennetra.skydatasdk.dynamicload.model.Dexjarlib;
import com.zennetra.skydatasdk.util.FileUtil;
import com.zennetra.skydatasdk.util.LogUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DynamicLoader {


    /**
     * Must match the jar's sdkpackagename property; the comparison ignores case.
     */
    public static final String PACKAGE_NAME = "com.zennetra.skydatasdk";
    private FolderManager folderManager = new FolderManager();
    /**
     * Stays null until obtainDownloadDexClassLoader runs, which replaces it with a new
     * DexdbManager on every call, so getDexdbManager returns null before that.
     */
    private DexdbManager dexdbManager = null;

    private String updateJarServer = "http://appupgrade.example";

    DynamicLoader() {

    }

    /**
     * Checks that the jar's version info names this SDK package and the expected base version.
     */
    private boolean checkLocalDexJarBaseVersionRight(File dexJarFile) {
        boolean checkFlag = false;
        Properties property = FileUtil.obtainPropertiesFromJarFile(dexJarFile);
        String sdkbaseversion = property.getProperty("sdkbaseversion");
        String sdkimplversion = property.getProperty("sdkimplversion");
        String sdkpackagename = property.getProperty("sdkpackagename");

        // All three properties must be present, though sdkimplversion is only checked for
        // presence. When the jar's version file could not be read, FileUtil returns an empty
        // Properties and this branch yields false.
        if (TextUtils.isEmpty(sdkpackagename) || TextUtils.isEmpty(sdkbaseversion)
                || TextUtils.isEmpty(sdkimplversion)) {
            LogUtil.log("checkLocalDexJarBaseVersionRight jarfile error!");
        } else {
            int version = Integer.parseInt(sdkbaseversion);
            // Only base version 10001 is accepted. A jar with the right package name but base
            // version 10002 is rejected, and the caller then replaces it.
            if (PACKAGE_NAME.equalsIgnoreCase(sdkpackagename) && version == 10001) {
                checkFlag = true;
            } else {
                LogUtil.log("checkLocalDexJarBaseVersionRight jarfile version error!");
            }
        }

        return checkFlag;
    }

    private void copyDefaultDexJarFileToLocal(Context context, InputStream inputStream, File localFile) {
        LogUtil.log("copyDefaultDexJarFileToLocal");
        try {
            // The asset stream is opened here and closed in finally, because FileUtil only reads
            // from it. If the open or the copy fails, localFile is removed, so the caller's exists
            // check sees no jar.
            inputStream = context.getAssets().open(FolderManager.DEFAULT_PATH);
            FileUtil.copyAssetFileToLocal(inputStream, localFile);
        } catch (IOException e) {
            e.printStackTrace();
            localFile.delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    public static DynamicLoader getInstance() {
        return DynamicLoadHolder.INSTANCE;
    }


    private DexClassLoader obtainDefaultDexClassLoader(Context context) {
        LogUtil.log("obtainDefaultDexClassLoader");
        folderManager.createDirTree(context);
        String optimizedDirectory = folderManager.obtainOptimizedFolder(context).getAbsolutePath();
        File localFile = new File(folderManager.obtainDefaultFolder(context) + File.separator + "SkyDataReportImpl.jar");
        if (localFile.exists()) {
            // A jar that fails the check is deleted together with all optimized output, so no dex
            // optimized from the old file is reused, and then the bundled copy is written again.
            boolean flag = checkLocalDexJarBaseVersionRight(localFile);
            if (!flag) {
                localFile.delete();
                deleteOptimizedFiles();
                copyDefaultDexJarFileToLocal(context, null, localFile);
            }
        } else {
            copyDefaultDexJarFileToLocal(context, null, localFile);
        }

        // Reached when the asset copy failed and deleted the file; the caller then receives null.
        if (!localFile.exists()) {
            LogUtil.log("obtainDefaultDexClassLoader have no dexjar!");
            return null;
        }
        // No native library path is given, and the app's class loader is the parent, so classes it
        // can find are taken before the jar's own.
        return new DexClassLoader(localFile.getAbsolutePath(), optimizedDirectory, null, context.getClassLoader());
    }

    private DexClassLoader obtainDownloadDexClassLoader(Context context) {
        LogUtil.log("obtainDownloadDexClassLoader");
        DexClassLoader dexClassLoader = null;
        dexdbManager = new DexdbManager();
        Dexjarlib lib = dexdbManager.obtainLatestDexjarlib();
        if (lib == null) {
            LogUtil.log("obtainDownloadDexClassLoader have no dexjar!");
        } else {
            String jarpath = lib.getJarpath();
            File jarfile = new File(jarpath);
            // A database record whose file has gone yields null, which sends obtainDexClassLoader
            // to the bundled jar.
            if (jarfile.exists()) {
                String optimizedDirectory = folderManager.obtainOptimizedDirectory(lib, context);
                LogUtil.log("obtainDownloadDexClassLoader optimizedDirectory : " + optimizedDirectory);
                dexClassLoader = new DexClassLoader(jarpath, optimizedDirectory, null, context.getClassLoader());
            }
        }
        return dexClassLoader;
    }


    public void deleteOptimizedFile(Dexjarlib lib) {
        LogUtil.log("deleteOptimizedFile dexjarlib : " + lib);
        folderManager.deleteOptimizedFile(lib);
    }

    public void deleteOptimizedFiles() {
        LogUtil.log("deleteOptimizedFiles");
        folderManager.deleteOptimizedFiles();
    }

    public void deleteUpdateJarFile(Dexjarlib lib) {
        LogUtil.log("deleteUpdateJarFile dexjarlib : " + lib);
        folderManager.deleteUpdateJarFile(lib);
    }

    public DexdbManager getDexdbManager() {
        return dexdbManager;
    }


    public FolderManager getFolderManager() {
        return folderManager;
    }


    public String getUpdateJarServer() {
        return updateJarServer;
    }


    public DexClassLoader obtainDexClassLoader(Context context) {
        LogUtil.log("obtainDexClassLoader");
        folderManager.createDirTree(context);
        // The downloaded jar wins and the bundled asset is the fallback. Null comes back only when
        // neither can be loaded.
        DexClassLoader dexClassLoader = obtainDownloadDexClassLoader(context);
        if (dexClassLoader == null) {
            dexClassLoader = obtainDefaultDexClassLoader(context);
        }

        return dexClassLoader;
    }


    /**
     * Only forwards to setUpdateJarServer.
     */
    public void setTestUpdateJarServerHost(String updateJarServerHost) {
        this.setUpdateJarServer(updateJarServerHost);
    }

    public void setUpdateJarServer(String updateJarServer) {
        this.updateJarServer = updateJarServer;
    }


}
