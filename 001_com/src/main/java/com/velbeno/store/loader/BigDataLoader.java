/*
 * Loads a list of named switches and, on demand, looks up the value of the one named bigData; it
 * also classifies the HTTP status of the last request. getBigDataUrl reads the response stored by
 * handleResult, so before a load it returns null.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.store.bean.SwitchResponse;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

public class BigDataLoader extends BaseJsonLoader<SwitchResponse> {
    private static final String TAG = BigDataLoader.class.getSimpleName();
    private SwitchResponse appDetail;

    public BigDataLoader(Context context) {
        super(context);
    }

    public String getBigDataUrl() {
        // A missing response, data object or switch list throws inside the try; the error is
        // logged and null is returned, the same as when no switch matches.
        try {
            List<SwitchResponse.SwitchItem> switches = appDetail.getData().getSwitchList();
            for (Iterator<SwitchResponse.SwitchItem> iter = switches.iterator(); iter.hasNext(); ) {
                SwitchResponse.SwitchItem item = iter.next();
                if (TextUtils.equals("bigData", item.getSwitchName())) {
                    // The first switch named bigData wins, and its open value is returned as the
                    // URL.
                    return item.getOpen();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
        return null;
    }

    @Override
    protected boolean handleResult(SwitchResponse response) throws Exception {
        this.appDetail = response;
        return true;
    }

    public boolean isHttpError() {
        int code = getResponseCode();
        // Codes 200, 206, 301 and 302 count as success; any other code, such as 404 or 500, is
        // treated as an error.
        return code != HttpURLConnection.HTTP_OK &&
                code != HttpURLConnection.HTTP_PARTIAL &&
                code != HttpURLConnection.HTTP_MOVED_PERM &&
                code != HttpURLConnection.HTTP_MOVED_TEMP;
    }
}
