/*
 * Base set of request parameters: start index, count, language and SDK level, all printed by
 * toString.
 */
package com.velbeno.store.bean;

import android.os.Build;

import com.velbeno.clientcommon.util.ParamUtils;

import java.util.Locale;

public class RequestParams {
    
    /**
     * Start stays -1 and count stays 0 until setStart and setCount are called.
     */
    protected int start = -1;
    protected int count = 0;
    /**
     * Taken from the default locale when the object is built, falling back to "zh" when ParamUtils
     * reports the language as empty.
     */
    protected String language = ParamUtils.isEmpty(Locale.getDefault().getLanguage()) ? "zh"
            : Locale.getDefault().getLanguage();
    /**
     * API level of the device this runs on.
     */
    protected int sdkLevel = Build.VERSION.SDK_INT;
    
    public void setStart(int start) {
        this.start = start;
    }
    
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("start: ").append(start)
                .append(", count: ").append(count)
                .append(", language: ").append(language)
                .append(", sdkLevel: ").append(sdkLevel);
        return sb.toString();
    }
    
    
    
}
