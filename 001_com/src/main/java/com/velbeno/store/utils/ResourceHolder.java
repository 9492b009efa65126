package com.velbeno.store.utils;

import com.velbeno.store.bean.AppPage;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen's cache of loaded app-list pages, keyed by "code_sortType"; released with the screen.
 */
public class ResourceHolder {

    private final Map<String, AppPage> pages = new HashMap<String, AppPage>();

    public void putPage(AppPage page, String key) {
        pages.put(key, page);
    }

    public AppPage getPage(String key) {
        return pages.get(key);
    }

    public void release() {
        pages.clear();
    }
}
