package com.zennetra.skydatasdk.dynamicload;

import android.content.Context;

import com.zennetra.skydatasdk.dynamicload.model.Dexjarlib;
import com.zennetra.skydatasdk.util.FileUtil;

import java.io.File;

/**
 * The SDK's folders under the app's files: the default jar copied from the assets, downloaded
 * jars, and the optimized output of each.
 */
public class FolderManager {
    /** Asset name of the implementation jar the app ships. */
    public static final String DEFAULT_PATH = "SkyDataReportImpl.jar";

    private File root;

    public void createDirTree(Context context) {
        root = new File(context.getFilesDir(), "skydatasdk");
        root.mkdirs();
        obtainDefaultFolder(context).mkdir();
        obtainOptimizedFolder(context).mkdir();
        obtainUpdateFolder().mkdir();
    }

    public File obtainDefaultFolder(Context context) {
        return new File(root, "default");
    }

    public File obtainOptimizedFolder(Context context) {
        return new File(root, "optimized");
    }

    public File obtainUpdateFolder() {
        return new File(root, "update");
    }

    public String obtainOptimizedDirectory(Dexjarlib lib, Context context) {
        File dir = optimizedDirectory(lib);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void deleteOptimizedFile(Dexjarlib lib) {
        FileUtil.deleteFiles(optimizedDirectory(lib));
    }

    public void deleteOptimizedFiles() {
        File[] files = new File(root, "optimized").listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtil.deleteFiles(file);
            }
        }
    }

    public void deleteUpdateJarFile(Dexjarlib lib) {
        new File(lib.getJarpath()).delete();
    }

    private File optimizedDirectory(Dexjarlib lib) {
        return new File(new File(root, "optimized"), new File(lib.getJarpath()).getName().replace(".jar", ""));
    }
}
