/*
 * Keeps the parsed string-list response. getStrings returns its items, or null before a response
 * has been stored.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.StringListResponse;

import java.util.List;

public class StringListLoader extends BaseJsonLoader<StringListResponse> {
    private StringListResponse stringList;

    public List<String> getStrings() {
        return stringList == null ? null : stringList.getItems();
    }

    public StringListLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(StringListResponse result) throws Exception {
        stringList = result;
        return true;
    }

}
