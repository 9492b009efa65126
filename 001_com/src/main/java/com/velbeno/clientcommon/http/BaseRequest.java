package com.velbeno.clientcommon.http;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A synchronous HTTP request. The URL is getUrl() (or getPath()) with getParams() as the query of
 * a GET; a POST sends getBody() (else the encoded params). The answer is handed to the response
 * object, whose parser decides success.
 */
public abstract class BaseRequest extends HttpRequest {
    private static final String TAG = "BaseRequest";

    public enum Method { GET, POST }

    protected Context context;
    protected Context mContext;
    protected ClientResponse response;
    protected ArrayMap<String, String> headers;
    private boolean signRequired = true;
    private boolean cacheable = true;

    public BaseRequest(Context context, ClientResponse response) {
        this.context = context;
        this.mContext = context;
        this.response = response;
    }

    /** HttpMethod or Method, GET or POST. */
    protected abstract Enum<?> getMethod();

    protected String getPath() {
        return null;
    }

    protected String getUrl() {
        return getPath();
    }

    protected ArrayMap<String, String> getParams() {
        return null;
    }

    protected void buildHeaders() {
        headers = new ArrayMap<>();
    }

    protected ArrayMap<String, String> getExtraHeaders() {
        return null;
    }

    /** Common headers plus the extra ones; null sends none. */
    protected ArrayMap<String, String> getHeaders() {
        buildHeaders();
        ArrayMap<String, String> extra = getExtraHeaders();
        if (extra != null) {
            if (headers == null) headers = new ArrayMap<>();
            headers.putAll((Map<String, String>) extra);
        }
        return headers;
    }

    protected byte[] getBody() {
        return getPostBody();
    }

    protected byte[] getPostBody() {
        return null;
    }

    protected String getCustomerId() {
        return null;
    }

    protected void onConnectionCreated(HttpURLConnection connection) {
    }

    protected void onRequestFailed() {
        Log.w(TAG, "request failed: " + response.getResponseCode() + " " + response.requestUrl);
    }

    public void setSignRequired(boolean signRequired) {
        this.signRequired = signRequired;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    private static String encode(ArrayMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (sb.length() > 0) sb.append('&');
            String v = params.valueAt(i);
            sb.append(Uri.encode(params.keyAt(i))).append('=').append(v == null ? "" : Uri.encode(v));
        }
        return sb.toString();
    }

    @Override
    public boolean execute() {
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            boolean post = "POST".equals(getMethod().name());
            String url = getUrl();
            ArrayMap<String, String> params = getParams();
            String query = params == null || params.isEmpty() ? null : encode(params);
            byte[] body = post ? getBody() : null;
            if (query != null && (!post || body != null)) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            } else if (query != null) {
                body = query.getBytes("UTF-8");
            }
            response.requestUrl = url;
            conn = HttpManager.getInstance().getClient().open(new URL(url));
            conn.setRequestMethod(post ? "POST" : "GET");
            conn.setUseCaches(cacheable);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            ArrayMap<String, String> h = getHeaders();
            if (h != null) {
                for (int i = 0; i < h.size(); i++) {
                    conn.setRequestProperty(h.keyAt(i), h.valueAt(i));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            onConnectionCreated(conn);
            if (body != null) {
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            response.responseCode = code;
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                String encoding = conn.getContentEncoding();
                if ("gzip".equalsIgnoreCase(encoding)) in = new GZIPInputStream(in);
                else if ("deflate".equalsIgnoreCase(encoding)) in = new InflaterInputStream(in);
                try {
                    ok = response.parseResponse(in) && response.afterParse() && response.postProcess();
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "request error: " + e);
            ok = false;
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (!ok) onRequestFailed();
        return ok;
    }
}
