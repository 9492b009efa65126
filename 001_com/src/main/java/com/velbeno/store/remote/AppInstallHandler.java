/*
 * Serves remote install requests from the local web server. It reads appID and callback from the
 * request URI, then looks up the app's details. It either toasts that a same-or-newer version is
 * installed, installs an already downloaded APK whose size matches, or starts a download. The
 * reply is JavaScript: callback({"status":"0"}) when details were found, and status 1 otherwise.
 * The detail lookup runs on the handler's thread, and toasts are posted to the main looper.
 */
package com.velbeno.store.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppDetailInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.loader.AppDetailLoader;
import com.velbeno.store.request.AppInfoRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * 根据appID远程安装或下载应用，并通过callback返回结果
 */
public class AppInstallHandler implements HttpRequestHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException {

        Log.i("HttpConnectHandler", "target:" + URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8"));
        boolean installed;

        // The raw URI is parsed here, and getQueryParam decodes each value itself.
        String uri = request.getRequestLine().getUri();
        String appId = getQueryParam(uri, "appID");
        String callback = getQueryParam(uri, "callback");

        Log.i("HttpConnectHandler", "appID:" + appId);
        Log.i("HttpConnectHandler", "callback:" + callback);
        // Only word characters, dots and dollar signs are kept, so cb(1);x becomes cb1x. A null
        // callback stays null and is written as the text null.
        if (callback != null) {
            // 只保留JavaScript函数名中合法的字符
            callback = callback.replaceAll("[^\\w.$]", "");
        }

        // getQueryParam has already decoded appId once. Any remaining %2F is turned back into a
        // slash before a second decode. If appID is missing, the null throws here, the catch
        // swallows it, and null goes on to the lookup.
        try {
            // 在网页用标准urlencode后，其中"/"也被编码了，应该用decode解码前再换回来
            appId = appId.replace("%2F", "/");
            appId = URLDecoder.decode(appId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 安装或下载；
        installed = installOrDownload(appId);

        // 根据安装或下载成功的返回，回调js函数
        response.setStatusCode(HttpStatus.SC_OK);
        response.setHeader("Content-Type", "application/x-javascript");// 重要
        // JavaScript函数：callback(JSONObject)
        String obj = installed ? "{\"status\":\"" + "0" + "\"}" : "{\"status\":\"" + "1" + "\"}";
        response.setEntity(new StringEntity(callback + "(" + obj + ")", "UTF-8"));

    }

    /**
     * Returns true whenever the detail request yields details, whichever of the three paths is
     * taken. getDetail is read right after execute returns.
     */
    private boolean installOrDownload(String appId) {
        Log.i("HttpConnectHandler", "appId:" + appId);
        final Context context = BaseApplication.getInstance();

        boolean handled = false;

        final AppDetailLoader appLoader = new AppDetailLoader(context);
        final AppInfoRequest appDetailRequest = new AppInfoRequest(context, appLoader);
        appDetailRequest.setAppId(appId);
        appDetailRequest.execute();
        AppDetailInfo appDetailInfo = appLoader.getDetail();
        if (appDetailInfo != null) {
            AppInfo appInfo = appDetailInfo.getApp();
            final String title = appInfo.getTitle();
            Log.i("HttpConnectHandler", "downloadApk start:" + title);
            String packageName = appInfo.getPackageName();
            String apkUrl = appInfo.getApkUrl();
            long size = appInfo.getApkSize();
            int versionCode = appInfo.getVersionCode();

            // 先比较已安装版本号和下载的版本号，不能低于它；
            if (InstallHelper.isInstalled(context, packageName)
                    && InstallHelper.getInstalledVersionCode(context, packageName) >= versionCode) {

                // An installed version at or above the offered versionCode only shows a toast. For
                // example, installed 12 against offered 12 shows the toast, while installed 12
                // against offered 13 proceeds to install or download.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.showLong(context, context.getString(StringIds.remote_install_tip, title));

                    }
                });

            } else { // 检查已下载的apk，文件存在并且文件长度与目标相等时，直接走安装流程
                File apkFile = DownloadFiles.getApkFileByUrl(context, apkUrl);
                // A local file counts as already downloaded only when its length equals the listed
                // size exactly. Any other length starts a fresh download.
                if (apkFile != null && apkFile.length() == size) {
                    InstallHelper.installApk(context, apkFile.getAbsolutePath(), appInfo.getPackageName());
                } else {
                    // Only the download path is reported to analytics.
                    AnalyticsEvents.reportRemoteDownload(packageName);
                    DownloadService.startDownload(context, apkUrl, appId, size, packageName, versionCode);
                }
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Matches the first key= as a plain substring, not at a parameter boundary, and reads up to
     * the next & or the end. For ?appID=a%2Fb&callback=cb, appID gives a/b. An empty value such as
     * appID=&x gives null, because start equals end.
     */
    private String getQueryParam(String query, String key) throws UnsupportedEncodingException {
        key = key + "=";
        String value;
        if (!query.contains(key)) {
            value = null;
        } else {
            int valueStart = query.indexOf(key) + key.length();
            int valueEnd = query.indexOf("&", query.indexOf(key));
            value = (valueStart == valueEnd) ? null : URLDecoder.decode(
                    query.substring(valueStart, valueEnd < valueStart ? query.length() : valueEnd), "UTF-8");
        }

        return value;
    }

}
