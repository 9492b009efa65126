/*
 * Answers with JSON holding the remote-install page title and favicon path, choosing between two
 * fixed pairs by the app's package name.
 */
package com.velbeno.store.remote;

import android.text.TextUtils;
import android.util.Log;

import com.velbeno.store.BaseApplication;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class TitleHandler implements HttpRequestHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException {
        Log.i("HttpTitleHandler", "target:" + URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8"));

        response.setStatusCode(HttpStatus.SC_OK);
        response.setHeader("Content-Type", "application/json");// 重要

        // 封装app相关的信息
        String name;
        String icon;
        // The strings are joined into JSON without escaping, so they must stay free of quotes and
        // backslashes.
        if (TextUtils.equals(BaseApplication.getInstance().getPackageName(), "baofeng.market")) {
            name = "示例商店远程安装";
            icon = "static/images/favicon_storm.ico";
        } else {
            name = "演示商店远程安装";
            icon = "static/images/favicon.ico";
        }

        // 封装json文件
        String jsonStr = "{\"title\":\"" + name + "\"," + "\"href\":\"" + icon + "\"}";

        response.setEntity(new StringEntity(jsonStr, "UTF-8"));
    }
}
