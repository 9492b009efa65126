package com.velbeno.store.utils;

import android.app.Activity;

import com.velbeno.store.activity.SearchAppActivity;
import com.velbeno.store.tracer.BaseTracer;

import java.util.ArrayList;

/** Opens the store's screens that several others start. */
public class ActivityLauncher {

    public static void startSearch(Activity activity, ArrayList<BaseTracer> tracers) {
        SearchAppActivity.startSearch(activity, tracers);
    }
}
