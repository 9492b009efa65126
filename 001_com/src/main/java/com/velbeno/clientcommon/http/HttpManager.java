package com.velbeno.clientcommon.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.velbeno.clientcommon.net.SslUtils;

/**
 * The one HTTP client of the process: an OkHttp client behind HttpURLConnection.
 */
public class HttpManager {
    private static HttpManager instance;
    private final OkUrlFactory client;

    private HttpManager() {
        OkHttpClient httpClient = new OkHttpClient();
        try {
            httpClient.setSslSocketFactory(SslUtils.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        client = new OkUrlFactory(httpClient);
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) instance = new HttpManager();
        return instance;
    }

    public OkUrlFactory getClient() {
        return client;
    }
}
