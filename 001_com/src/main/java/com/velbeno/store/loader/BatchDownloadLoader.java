/*
 * Loads a list of apps and, after parsing, stamps each one with the channel and source given to
 * the constructor before passing it to DownloadService.updateStateFromFile.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppInfoListResponse;
import com.velbeno.store.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class BatchDownloadLoader extends BaseJsonLoader<AppInfoListResponse> {
    /**
     * Starts empty, so getApps is non-null before a load. handleResult replaces it with the
     * response data, which may be null.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private String channel;
    private String source;

    public BatchDownloadLoader(Context context, String channel, String source) {
        super(context);
        this.channel = channel;
        this.source = source;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    @Override
    protected boolean handleResult(AppInfoListResponse result) throws Exception {
        apps = result.getData();
        return true;
    }

    @Override
    protected boolean afterParse() {
        // Null data makes afterParse report failure; an empty list succeeds with nothing to stamp.
        if (apps == null) {
            return false;
        }
        for (AppInfo bean : apps) {
            // The channel goes into each app's name field and the source into its icon path field.
            bean.setName(channel);
            bean.setIconPath(source);
            DownloadService.updateStateFromFile(bean);
        }
        return true;
    }

}
