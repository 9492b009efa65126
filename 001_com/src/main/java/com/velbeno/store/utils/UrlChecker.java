package com.velbeno.store.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {

    /**
     * True when the URL answers an HTTP HEAD request with any status within a few seconds. Like
     * every absolute URL, it goes to the server the "store.server" setting names, if any.
     */
    public static boolean isUrlReachable(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UrlConfig.buildMainUrl(url)).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
