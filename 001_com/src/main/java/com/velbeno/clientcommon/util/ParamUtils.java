package com.velbeno.clientcommon.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

/**
 * Null-safe string, number, url and stream helpers. The parse methods return -1 on bad input.
 */
public class ParamUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValid(String id) {
        return !isBlank(id);
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String formatText(String s) {
        return s == null ? "" : s.replace("\\n", "\n");
    }

    public static CharSequence toDisplayText(String s) {
        return s == null ? "" : s;
    }

    public static String toName(String s) {
        return s == null ? "" : s;
    }

    /** Single-line text for the marquee. */
    public static String encode(String s) {
        return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ');
    }

    /** URL-decodes a value as the server sends it; the input is returned when it is not encoded. */
    public static String decodeString(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Colours length chars of text from start. */
    public static SpannableStringBuilder highlight(String text, int start, int length, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int end = Math.min(start + length, builder.length());
        if (start >= 0 && end > start) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static String buildUrl(String hostAndPort, String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        String p = TextUtils.isEmpty(path) ? "" : path.startsWith("/") ? path : "/" + path;
        // the store.server setting (UrlConfig) sends the fixed hosts to that server too
        String server = System.getProperty("store.server");
        return "http://" + (TextUtils.isEmpty(server) ? hostAndPort : server) + p;
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void close(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The device type that the manifest's DEVICE_TYPE meta-data names, null when absent. */
    public static String getDeviceType(Context context) {
        return ChannelUtil.getValue(context, "DEVICE_TYPE");
    }

    /** The manifest's UPGRADE_TYPE meta-data, 0 when absent. */
    public static int getUpgradeType(Context context) {
        return Math.max(0, parseInt(ChannelUtil.getValue(context, "UPGRADE_TYPE")));
    }

    /** Model and system of this device, the last part of the User-Agent. */
    public static String getClientInfo() {
        return android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE;
    }
}
