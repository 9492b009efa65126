package com.velbeno.clientcommon.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where a downloaded picture or file of a URL lives: a fixed name under a named folder of the
 * app's cache directory. PicCacheDownloader writes there.
 */
public class CacheFiles {

    public static String getCachePath(Context context, String dir, String url) {
        File folder = new File(context.getCacheDir(), dir);
        String name = Uri.parse(url).getLastPathSegment();
        // the hash keeps files of equal names from different URLs apart
        return new File(folder, Integer.toHexString(url.hashCode()) + "_" + (name == null ? "file" : name)).getPath();
    }

    public static boolean isCached(Context context, String dir, String url) {
        return new File(getCachePath(context, dir, url)).exists();
    }
}
