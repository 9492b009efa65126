/*
 * Loads a JSON response whose appInfoList array Gson maps to a list of PackageBean, and keeps the
 * whole parsed response so the list can be read later; no post-processing step is added.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.bean.PackageBean;

import java.util.List;

public class AppInfoListLoader extends BaseJsonLoader<AppInfoListLoader.AppInfoListData> {

    static class AppInfoListData extends BaseResponse {

        @SerializedName("appInfoList")
        private List<PackageBean> appInfoList;
    }

    private AppInfoListData response;

    public List<PackageBean> getAppInfos() {
        // Returns null both before any response has been handled and when the response had no
        // appInfoList entry.
        return response == null ? null : response.appInfoList;
    }

    public AppInfoListLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(AppInfoListData response) throws Exception {
        this.response = response;
        return true;
    }
}
