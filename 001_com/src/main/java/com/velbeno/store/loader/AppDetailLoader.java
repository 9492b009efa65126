/*
 * Turns an app-detail JSON response into a filled AppDetailInfo. handleResult only keeps the
 * parsed data and the response code. afterParse needs that stored detail: it copies the version
 * name, size, version code, formatted update time, cleaned APK URL and several flags from the
 * nested version record onto the app record and the detail. Last, it passes the app to
 * DownloadService.updateStateFromFile.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.AppDetailInfo;
import com.velbeno.store.bean.DataResponse;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.CommonUtils;

import java.util.Date;

public class AppDetailLoader extends BaseJsonLoader<DataResponse> {
    private AppDetailInfo detail;
    private int position;

    public AppDetailLoader(Context context) {
        super(context);
    }

    public AppDetailInfo getDetail() {
        return detail;
    }

    @Override
    protected boolean handleResult(DataResponse bean) throws Exception {
        detail = bean.getData();
        // The response code is kept as it is and read back through getPosition.
        position = bean.getCode();
        return true;
    }

    @Override
    protected boolean afterParse() {
        // A response without data makes afterParse report failure. After this check, getApp and
        // getAppVersion must be non-null, or a NullPointerException leaves the method.
        if (detail == null) {
            return false;
        }
        detail.getApp().setVersionName(detail.getAppVersion().getVersionName());
        detail.getApp().setApkSize(ParamUtils.parseLong(detail.getAppVersion().getApkSize()));
        // Any failure in building or formatting the date leaves an empty update time instead of
        // failing the whole load.
        try {
            Date date = new Date(detail.getAppVersion().getUpdateTime());
            String d = CommonUtils.formatDate(date);
            detail.getApp().setUpdateTime(d);
        } catch (Exception e) {
            detail.getApp().setUpdateTime("");
        }
        detail.getApp().setVersionCode(ParamUtils.parseInt(detail.getAppVersion().getVersionCode()));
        detail.setSummary(detail.getApp().getDescription());
        detail.setDeveloper(detail.getAppVersion().getDeveloper());
        detail.setUpdateLog(ParamUtils.formatText(detail.getApp().getControlStyle()));
        String url = detail.getAppVersion().getApkUrl();
        // Example: " a b.apk " becomes "a%20b.apk". A blank URL is stored as an empty string,
        // never null.
        if (!ParamUtils.isBlank(url)) {
            // spaces are not allowed in the download url
            url = url.trim().replace(" ", "%20");
            detail.getApp().setApkUrl(url);
        } else {
            detail.getApp().setApkUrl("");
        }
        detail.setTags(detail.getApp().getPreIconPaths());
        detail.setRecommendedFlag(detail.getApp().getSafeCert());
        detail.setFeaturedFlag(detail.getApp().getReview());
        detail.setNewFlag(detail.getAppVersion().getAdFlag());
        detail.setIconUrl(detail.getApp().getShortDesc());
        DownloadService.updateStateFromFile(detail.getApp());
        return true;
    }

    public int getPosition() {
        return position;
    }
}
