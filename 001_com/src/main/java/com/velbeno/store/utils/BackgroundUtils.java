package com.velbeno.store.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.task.BackgroundImageTask;

import java.io.File;

/**
 * Shows a screen's background: the picture BackgroundImageTask downloaded for home or for the
 * other screens, else a local drawable. Screens without a background view are left alone.
 */
public class BackgroundUtils {

    /** The downloaded home or second background; without one the layout's own stays. */
    public static void loadBackground(Context context, SimpleDraweeView view, boolean isHome) {
        String path = isHome ? BackgroundImageTask.getHomeBackground()
                : BackgroundImageTask.getSecondBackground();
        if (!ParamUtils.isEmpty(path) && new File(path).exists()) {
            changeBackground(context, view, path);
        }
    }

    /** The downloaded second background, else the given drawable. */
    public static void loadBackground(Context context, SimpleDraweeView view, int drawableRes) {
        String path = BackgroundImageTask.getSecondBackground();
        if (!ParamUtils.isEmpty(path) && new File(path).exists()) {
            changeBackground(context, view, path);
        } else {
            loadLocalBackground(context, view, drawableRes);
        }
    }

    public static void loadLocalBackground(Context context, SimpleDraweeView view, int drawableRes) {
        if (view != null) {
            view.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + drawableRes));
        }
    }

    public static void changeBackground(Context context, SimpleDraweeView view, String path) {
        if (view != null && !ParamUtils.isEmpty(path)) {
            view.setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
