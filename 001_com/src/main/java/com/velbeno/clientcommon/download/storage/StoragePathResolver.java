package com.velbeno.clientcommon.download.storage;

import android.content.Context;

import java.io.File;

/**
 * Turns a storage key ("external" or "internal") into the folder the app stores downloads in.
 * Anything else is taken as a path already.
 */
public class StoragePathResolver {
    public static final String EXTERNAL = "external";
    public static final String INTERNAL = "internal";

    public static String resolvePath(Context context, String pathKey) {
        if (EXTERNAL.equals(pathKey)) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) return dir.getPath();
            pathKey = INTERNAL;
        }
        if (INTERNAL.equals(pathKey)) return context.getFilesDir().getPath();
        return pathKey;
    }
}
