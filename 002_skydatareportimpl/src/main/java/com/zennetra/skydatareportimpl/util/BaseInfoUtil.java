package com.zennetra.skydatareportimpl.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zennetra.skydatasdk.model.SkyInitParam;

/**
 * Reads the app's identity for the SDK from the manifest's meta-data.
 */
public final class BaseInfoUtil {
    private BaseInfoUtil() {
    }

    public static SkyInitParam getBaseInfoFromManifest(Application application) throws PackageManager.NameNotFoundException {
        return getBaseInfoFromManifest(application, false);
    }

    public static SkyInitParam getBaseInfoFromManifest(Application application, boolean useUmengChannel)
            throws PackageManager.NameNotFoundException {
        Bundle meta = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (meta == null) {
            meta = new Bundle();
        }
        SkyInitParam param = new SkyInitParam();
        param.setAppId(meta.getInt("SKY_APPID"));
        param.setAppKey(meta.getString("SKY_APPKEY"));
        param.setChannel(meta.getString(useUmengChannel ? "UMENG_CHANNEL" : "SKY_CHANNEL"));
        return param;
    }
}
