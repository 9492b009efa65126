/*
 * Loads one page of apps together with the server's total count of apps.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppPageResponse;

import java.util.ArrayList;

public class AppPageLoader extends BaseJsonLoader<AppPageResponse> {
    private ArrayList<AppInfo> appPage;
    private int totalCount;

    public ArrayList<AppInfo> getAppPage() {
        return appPage;
    }

    public int getTotalCount() {
        // A missing or non-positive total falls back to the page size. For example, a total of 0
        // with 20 apps gives 20, and with no page it gives 0.
        return totalCount <= 0 ? (appPage == null ? 0 : appPage.size()) : totalCount;
    }

    public AppPageLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(AppPageResponse bean) throws Exception {
        try {
            // The list is stored before the total is parsed, so a malformed total still keeps the
            // page. Errors are swallowed and the load reports success.
            appPage = bean.getData().getAppList();
            totalCount = Integer.parseInt(bean.getData().getTotalSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
