/*
 * Loads recommended apps from a JSON response. On one specific package name without touch input,
 * it also makes a second request for a list of blocked package names. Callers read the two lists
 * through separate getters, and the block list stays null when the extra request isn't made.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.text.TextUtils;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.RecommendAppsResponse;
import com.velbeno.store.request.RecommendVodRequest;

import java.util.List;

public class AppPageLoader2 extends BaseJsonLoader<RecommendAppsResponse> {

    private List<AppInfo> appInfos;
    private List<String> blockPackages;

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public List<String> getBlockPackages() {
        return blockPackages;
    }

    public AppPageLoader2(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(RecommendAppsResponse response) throws Exception {
        // A null data object is logged and ignored, leaving appInfos unchanged, and success is
        // still reported.
        try {
            this.appInfos = response.getData().getRecommendApps();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean postProcess() {
        // The follow-up request runs only when touch is disabled and the application's package
        // name equals the fixed value below.
        if (!BaseApplication.getInstance().isTouchEnabled()
                && TextUtils.equals(BaseApplication.getInstance().getPackageName(), "tv.welrevio")) {
            StringListLoader loader = new StringListLoader(BaseApplication.getInstance());
            RecommendVodRequest request = new RecommendVodRequest(BaseApplication.getInstance(), loader);
            // The strings are read from the loader right after execute() returns, so blockPackages
            // holds whatever the loader had stored by then.
            request.execute();
            blockPackages = loader.getStrings();
        }
        return true;
    }
}
