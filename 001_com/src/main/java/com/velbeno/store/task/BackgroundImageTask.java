/*
 * Fetches the home and secondary background image paths from the server and keeps a local cached
 * copy of each. For each image, an empty path clears the stored local path. Otherwise
 * applyBackground resolves the image to a cached file, downloads it when it is absent, stores the
 * file path in BackgroundStore and broadcasts the change. The static accessors read and write
 * those stored paths under the keys "home" and "second".
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;

import com.velbeno.clientcommon.cache.CacheFiles;
import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.BgImageData;
import com.velbeno.store.loader.BgImageLoader;
import com.velbeno.store.request.GainBgPicJsRequest;
import com.velbeno.store.utils.BackgroundStore;
import com.velbeno.store.utils.UrlConfig;

import java.io.File;

public class BackgroundImageTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        BgImageLoader loader = new BgImageLoader(context);
        new GainBgPicJsRequest(context, loader).execute();
        BgImageData data = loader.getBgImageData();
        // Clearing a stored path sends no broadcast; only applyBackground announces a change.
        if (ParamUtils.isEmpty(data.getPrimaryImage())) {
            setHomeBackground(null);
        } else {
            applyBackground(data.getPrimaryImage(), true);
        }

        if (ParamUtils.isEmpty(data.getSecondaryImage())) {
            this.setSecondBackground(null);
        } else {
            applyBackground(data.getSecondaryImage(), false);
        }
    }

    private void applyBackground(String bgImagePath, boolean isHome) {
        String urlimg = UrlConfig.buildMainUrl(bgImagePath);
        String path = CacheFiles.getCachePath(context,
                "background", urlimg);
        // The cache path is derived from the full URL, so a cached image is reused without
        // downloading. After a download the path can be null, and the null checks below then end
        // the method without storing anything.
        if (!new File(path).exists()) {
            path = new PicCacheDownloader(context, urlimg, "background")
                    .download();
        }
        if (isHome) {
            String homeBackground = getHomeBackground();
            // The path is stored and broadcast only when it differs from the stored one, so
            // repeating the task with the same image does nothing.
            if (path != null && !path.equals(homeBackground)) {
                setHomeBackground(path);
            } else {
                return;
            }
        } else {
            String secondBackground = BackgroundImageTask
                    .getSecondBackground();
            if (path != null && !path.equals(secondBackground)) {
                setSecondBackground(path);
            } else {
                return;
            }
        }

        // Receivers get the new file path and whether it is the home background (true) or the
        // secondary one (false).
        Intent intent = new Intent(
                "com.velbeno.store.intent.CHANGE_BACKGOURND");
        intent.putExtra("extra_background_path", path);
        intent.putExtra("extra_background_ishome", isHome);
        context.sendBroadcast(intent);
    }

    public static void setSecondBackground(String path) {
        BackgroundStore.setPath(path, "second");
    }

    public static String getSecondBackground() {
        return BackgroundStore.getPath(
                "second");
    }

    public static void setHomeBackground(String path) {
        BackgroundStore.setPath(path, "home");
    }

    public static String getHomeBackground() {
        return BackgroundStore.getPath("home");
    }
}
