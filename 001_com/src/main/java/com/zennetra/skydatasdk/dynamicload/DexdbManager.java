package com.zennetra.skydatasdk.dynamicload;

import com.zennetra.skydatasdk.dynamicload.model.Dexjarlib;

import java.io.File;

/**
 * Knows the implementation jars downloaded into the update folder.
 */
public class DexdbManager {

    /** The newest downloaded jar, or null when there is none. */
    public Dexjarlib obtainLatestDexjarlib() {
        File[] jars = DynamicLoader.getInstance().getFolderManager().obtainUpdateFolder().listFiles();
        File latest = null;
        if (jars != null) {
            for (File jar : jars) {
                if (jar.getName().endsWith(".jar") && (latest == null || jar.lastModified() > latest.lastModified())) {
                    latest = jar;
                }
            }
        }
        return latest == null ? null : new Dexjarlib(latest.getAbsolutePath());
    }
}
