/*
 * GET request that reports one download or install event: setDownloadInfo stores the values, and
 * getParams packs them with the current time into an AppVersionReport, turns that into JSON with
 * Gson and sends it as a one-element JSON array in the json parameter.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.bean.AppVersionReport;
import com.velbeno.store.utils.UrlConfig;

public class DownloadLogRequest extends BaseStoreRequest {

    private String packageName;
    private String appVersion;
    private String channel;
    private String deviceId;
    private String status;

    public DownloadLogRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    /**
     * Must be called before the parameters are built; any field left unset goes into the report as
     * null.
     */
    public void setDownloadInfo(String deviceId,String packageName, String appVersion, String channel, String status) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.channel = channel;
        this.status = status;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/reportDownloadLog");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        AppVersionReport vre = new AppVersionReport();
        vre.setAppId(deviceId);
        // The report time is taken when getParams runs, not when setDownloadInfo was called.
        String currentTime = String.valueOf(System.currentTimeMillis());
        vre.setDate(currentTime);
        vre.setVersionCode(packageName);
        vre.setVersionName(appVersion);
        vre.setPackageName(channel);
        vre.setFlag(status);
        // Status codes 0 to 5 each pick a message; any other status, including null, leaves the
        // message unset.
        if (TextUtils.equals(status, "0")) {
            vre.setMsg("下载成功");//下载成功
        } else if (TextUtils.equals(status, "1")) {
            vre.setMsg("下载失败");//下载失败
        } else if (TextUtils.equals(status, "2")) {
            vre.setMsg("安装成功");//安装成功
        } else if (TextUtils.equals(status, "3")) {
            vre.setMsg("安装失败");//安装失败
        } else if (TextUtils.equals(status, "4")) {
            vre.setMsg("下载成功");//下载成功
        } else if (TextUtils.equals(status, "5")) {
            vre.setMsg("安装成功");//安装成功
        }

        // The install type is set to the string 0 for every report.
        vre.setInstallType(String.valueOf(0));

        Gson gson = new Gson();
        String jsonString = gson.toJson(vre);
        ArrayMap<String, String> params = super.getParams();
        // Wrapping in brackets turns the single object into a JSON array, for example [{...}].
        params.put("json", "[" + jsonString + "]");

        return params;
    }
}
