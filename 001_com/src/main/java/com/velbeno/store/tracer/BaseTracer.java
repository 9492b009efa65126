/*
 * Holds the page name shared by the tracers and makes each subclass supply its own toJson.
 */
package com.velbeno.store.tracer;

import android.os.Parcelable;

/**
 * 基类
 */
public abstract class BaseTracer implements Parcelable {

    protected String activity = null; // 当前所在页面名称

    public BaseTracer(String activity) {
        this.activity = activity;
    }

    public abstract String toJson();
}
