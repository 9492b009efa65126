/*
 * Loads the user's point value and stores it with UserPrefs.setUserMibi. The key given to the
 * constructor is only kept for callers to read back.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.utils.UserPrefs;

public class PointLoader extends BaseJsonLoader<PointLoader.PointResult> {
    private PointResult pointResult;
    private String pointKey;

    public PointLoader(Context context, String key) {
        super(context);
        pointKey = key;
    }

    public String getPointKey() {
        return pointKey;
    }

    @Override
    protected boolean handleResult(PointResult result) throws Exception {
        pointResult = result;
        return true;
    }

    @Override
    protected boolean afterParse() {
        // Only a positive point is saved, so 0 or a missing point field leaves the stored value
        // unchanged.
        if (pointResult != null && pointResult.point > 0) {
            UserPrefs.setUserMibi(context, pointResult.point);
        }
        return super.afterParse();
    }

    static class PointResult extends BaseResponse {
        @SerializedName("point")
        private int point;
    }
}
