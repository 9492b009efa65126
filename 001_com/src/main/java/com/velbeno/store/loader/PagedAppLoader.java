/*
 * Keeps a paged list response and exposes its items and its total count.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.bean.ListResponse;

import java.util.List;

public class PagedAppLoader extends BaseJsonLoader<ListResponse> {
    private ListResponse paged;

    public List<ListEntry> getItems() {
        // There is no null check: calling this or getTotal before a successful load throws
        // NullPointerException.
        return paged.getItems();
    }

    public int getTotal() {
        return paged.getTotalCount();
    }

    public PagedAppLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(ListResponse paged) throws Exception {
        this.paged = paged;
        return true;
    }
}
