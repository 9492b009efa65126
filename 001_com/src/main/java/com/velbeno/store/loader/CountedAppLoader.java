package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.PagedAppResponse;

import java.util.List;

public class CountedAppLoader extends BaseJsonLoader<PagedAppResponse> {
    private List<AppInfo> apps;
    private int count;

    public int getCount() {
        return count;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public CountedAppLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(PagedAppResponse pageApp) throws Exception {
        try {
            // Missing data leaves apps and count at their earlier values (null and 0 at first),
            // and the load reports failure.
            apps = pageApp.getData().getAppList();
            count = pageApp.getData().getTotalSize();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
