package com.velbeno.store.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.activity.SearchAppWithoutAVActivity;
import com.velbeno.store.tracer.BaseTracer;

import java.util.ArrayList;

/** Opens the store's screens that several others start. */
public class ActivityLauncher {

    /** The search: apps only under the package the store singles out, apps and videos elsewhere. */
    public static void startSearch(Activity activity, ArrayList<BaseTracer> tracers) {
        if (TextUtils.equals("baofeng.market", activity.getPackageName())) {
            SearchAppWithoutAVActivity.startSearch(activity, tracers);
        } else {
            SearchAppActivity.startSearch(activity, tracers);
        }
    }
}
