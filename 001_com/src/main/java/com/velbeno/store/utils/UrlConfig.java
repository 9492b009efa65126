package com.velbeno.store.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Builds the URLs of the three server families: main (store API, pictures), www (accounts) and
 * search (video search). After enableIpAddress() the main family goes to the reserve IP.
 * The system property "store.server" (host:port) points every family, the reserve IP and the
 * absolute URLs handed in, at that one server instead (runs and tests use this machine).
 */
public class UrlConfig {
    public static final String SERVER_PROPERTY = "store.server";
    private static final String MAIN_HOST = "www.appshop.example";
    private static final String RESERVE_IP = "203.0.113.10";
    private static final String WWW_HOST = "user.appshop.example";
    private static final String SEARCH_HOST = "search.appshop.example";

    private static volatile boolean useIpAddress = false;

    /** The main family uses the reserve IP from now on (the host name did not answer). */
    public static void enableIpAddress() {
        useIpAddress = true;
    }

    public static String buildMainUrl(String path) {
        return build(useIpAddress ? RESERVE_IP : MAIN_HOST, path);
    }

    public static String buildWwwUrl(String path) {
        return build(WWW_HOST, path);
    }

    public static String buildSearchUrl(String path) {
        return build(SEARCH_HOST, path);
    }

    /** Language code for the languageItem parameter. */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The host:port that all requests go to, or null when the code's own hosts are used. */
    public static String getServerOverride() {
        String server = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(server) ? null : server;
    }

    private static String build(String host, String path) {
        if (TextUtils.isEmpty(path)) return "";
        String server = getServerOverride();
        int scheme = path.indexOf("://");
        if (scheme > 0) {
            if (server == null) return path;
            // an absolute URL keeps its path and goes to the configured server
            int slash = path.indexOf('/', scheme + 3);
            return "http://" + server + (slash < 0 ? "/" : path.substring(slash));
        }
        if (!path.startsWith("/")) path = "/" + path;
        return "http://" + (server != null ? server : host) + path;
    }
}
