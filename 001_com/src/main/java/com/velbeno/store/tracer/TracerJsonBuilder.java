/*
 * Builds the top-level trace envelope from a current tracer and the tracers along the path to it.
 * toJson puts the current tracer under current_scene and the others under path_tracers.
 * toJsonWithAppInfo switches to a layout with the clicked app at the top when the current tracer
 * is a SimpleTracer that carries an app.
 */
package com.velbeno.store.tracer;

import com.velbeno.store.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 把Tracer拼装成JSON
 */
public class TracerJsonBuilder {

    /**
     * Written as the version field in both layouts; because it is a mutable static, a change here
     * affects every later call.
     */
    public static String version = "1000"; // 版本号

    public static String toJson(BaseTracer currentTracer, List<BaseTracer> oldTracers) {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("version", version)); // 添加版本号
        json.append(", ");
        json.append("\"current_scene\": ").append(currentTracer.toJson()); // 拼装当前场景
        json.append(", ");
        json.append("\"path_tracers\": ");
        // A null list becomes the literal null and an empty list becomes [], and entries keep
        // their list order.
        if (oldTracers != null) {
            json.append('[');
            for (int i = 0; i < oldTracers.size(); i++) {
                if (i > 0) json.append(", ");
                BaseTracer oldTracer = oldTracers.get(i);
                json.append(oldTracer.toJson());
            }
            json.append(']');
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public static String toJsonWithAppInfo(BaseTracer currentTracer, List<BaseTracer> oldTracers) {
        String json = null;
        AppTraceInfo currentAppInfo = null;

        // Only SimpleTracer exposes its app, so any other tracer type always takes the toJson
        // layout.
        if (currentTracer instanceof SimpleTracer) {
            currentAppInfo = ((SimpleTracer) currentTracer).getAppInfo();
        }

        if (currentAppInfo == null) {
            json = toJson(currentTracer, oldTracers);
        } else {
            // The copy lets the current tracer be appended without changing the caller's list. The
            // current tracer becomes the last path entry: path [A, B] with current C gives [A, B,
            // C] and no current_scene key.
            List<BaseTracer> pathTracers = new ArrayList<>(oldTracers);
            pathTracers.add(currentTracer);

            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append('{');
            jsonBuilder.append(CommonUtils.toJsonField("version", version)); // 添加版本号
            jsonBuilder.append(", ");
            jsonBuilder.append("\"appInfo\": ").append(currentAppInfo.toJson());
            jsonBuilder.append(", ");
            jsonBuilder.append("\"path_tracers\": ");
            if (pathTracers != null) {
                jsonBuilder.append('[');
                for (int i = 0; i < pathTracers.size(); i++) {
                    if (i > 0) jsonBuilder.append(", ");
                    BaseTracer oldTracer = pathTracers.get(i);
                    jsonBuilder.append(oldTracer.toJson());
                }
                jsonBuilder.append(']');
            }
            jsonBuilder.append('}');

            json = jsonBuilder.toString();
        }

        return json;
    }
}
