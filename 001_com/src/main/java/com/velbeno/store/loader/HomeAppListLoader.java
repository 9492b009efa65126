/*
 * Keeps the recommended app list from the parsed response for getApps.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppRecommendResponse;

import java.util.List;

public class HomeAppListLoader extends BaseJsonLoader<AppRecommendResponse> {
    private List<AppInfo> apps;

    public List<AppInfo> getApps() {
        return apps;
    }

    public HomeAppListLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(AppRecommendResponse bean) throws Exception {
        try {
            // A response without data is printed and swallowed. apps keeps its earlier value (null
            // at first), and the load still reports success.
            apps = bean.getData().getAppList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean afterParse() {
        // Adds nothing to the inherited behaviour.
        return super.afterParse();
    }

}
