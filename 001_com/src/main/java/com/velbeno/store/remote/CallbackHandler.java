/*
 * Answers every request with a fixed success reply wrapped in the caller's callback name,
 * callback({"status":"0"}). It is served as JavaScript, so a page that loads it as a script always
 * receives status 0.
 */
package com.velbeno.store.remote;

import android.util.Log;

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
 * 本机远程安装设备回调里面填的callback参数
 */
public class CallbackHandler implements HttpRequestHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException {
        Log.i("HttpConnectHandler", "target:" + URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8"));
        String uri = request.getRequestLine().getUri();
        String callback = getQueryParam(uri, "callback");
        Log.i("HttpConnectHandler", "callback:" + callback);
        // Applies the same filtering as AppInstallHandler: only word characters, dots and dollar
        // signs remain. A missing callback is written as null(...).
        if (callback != null) {
            // 只保留JavaScript函数名中合法的字符
            callback = callback.replaceAll("[^\\w.$]", "");
        }

        response.setStatusCode(HttpStatus.SC_OK);
        response.setHeader("Content-Type", "application/x-javascript");// 重要
        // JavaScript函数：callback(JSONObject)
        response.setEntity(new StringEntity(callback + "(" + "{\"status\":\"" + "0" + "\"}" + ")", "UTF-8"));

    }

    /**
     * 根据query的key获取相应的value
     */
    private String getQueryParam(String query, String key) throws UnsupportedEncodingException {
        // The value runs from just after the first key= to the next & or the end of the string. An
        // empty value gives null, and a missing key also gives null.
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
