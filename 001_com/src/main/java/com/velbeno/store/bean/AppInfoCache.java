/*
 * Fixed-size ring of slots caching lists of items, each slot tagged with a string key and an
 * integer id. put claims the next slot in turn and clears and reuses the oldest once capacity is
 * reached. fillEntry then attaches items to the slot with a matching id, appending on later calls.
 * Key lookups scan slots in order and use the first match, and takeAndPrune also clears slots
 * whose key is not contained in the given key.
 */
package com.velbeno.store.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppInfoCache<T> {

    private int capacity;
    /**
     * Index of the slot last written by put; -1 before the first put and after clearAll.
     */
    private int cursor;
    private List<CacheEntry> entries;

    public class CacheEntry {

        private int id;

        private String key;

        private List<T> items;
        
        /**
         * Count passed to fillEntry with the first batch of items; later batches leave it
         * unchanged.
         */
        private int count;

        /**
         * Set by fillEntry even when items is null, so a slot can be loaded yet hold no list.
         */
        private boolean loaded;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<T> getItems() {
            return items;
        }

        public void setItems(List<T> items) {
            this.items = items;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }       

    }

    public AppInfoCache() {
        this(10);
    }

    public AppInfoCache(int capacity) {
        this.capacity = capacity;
        cursor = -1;
        entries = new ArrayList<CacheEntry>(capacity);
    }

    public void put(String key, int id) {
        // With capacity 10, cursor runs 0 to 9 and then wraps to 0, so at most 10 slots are ever
        // created.
        if (cursor + 1 < capacity) {
            cursor++;
        } else {
            cursor = 0;
        }
        // 查看缓存是否已满
        if (cursor > entries.size() - 1) {
            CacheEntry entry = new CacheEntry();
            entry.setKey(key);
            entry.setId(id);
            entries.add(entry);
        } else {
            clearEntry(cursor);
            entries.get(cursor).setKey(key);
            entries.get(cursor).setId(id);
        }
    }

    /**
     * Returns false when no slot has entryId, for example after put has reused that slot for
     * another id.
     */
    public boolean fillEntry(int entryId, List<T> items, int count) {
        for (CacheEntry entry : entries) {
            if (entry.getId() != entryId) {
                continue;
            }
            entry.setLoaded(true);
            if (items != null) {
                if (entry.getItems() == null) {
                    entry.setItems(items);
                    entry.setCount(count);
                    Log.i("AppInfoCache", "putCache 1:" + entry.getKey());
                } else {
                    Log.i("AppInfoCache", "putCache X:" + entry.getKey());
                    // Appends in place; the list stored from the first call is the caller's own
                    // list object, so later batches grow that object too.
                    entry.getItems().addAll(items);
                }
            }
            return true;
        }
        return false;
    }

    public boolean isMissing(String key) {
        boolean missing = true;
        for (CacheEntry entry : entries) {
            if (TextUtils.equals(key, entry.getKey())) {
                List<T> items = entry.getItems();
                // A matching slot with a null or empty list still counts as missing, and an
                // unknown key also returns true.
                missing = items == null || items.size() <= 0;
                break;
            }
        }        
        return missing;
    }
    
    public List<T> takeAndPrune(String key) {
        List<T> copy = null;
        for (CacheEntry entry : entries) {
            if (TextUtils.equals(key, entry.getKey())) {
                List<T> items = entry.getItems();
                // Hands back the stored list itself, taken before any clearing; clearEntry only
                // nulls the slot's reference, so this list survives.
                copy = items;
                break;
            }
        }
        
        int cleanCursor = -1;
        for (int i = entries.size() - 1; i >= 0; i--) {
            CacheEntry entry = entries.get(i);
            // Slots already cleared (null key) are skipped, as is any slot whose key is a
            // substring of key; with key "top_2", slots "top_2" and "top" survive while "hot" is
            // cleared.
            if (entry.getKey() == null || key.contains(entry.getKey())) {
                continue;
            }
            clearEntry(i);
            cleanCursor = i;
        }
        
        // The cursor moves to just before the lowest cleared slot, so the next put reuses it.
        // Going below 0 wraps it to capacity - 1.
        if (cleanCursor >= 0) {
            // For example, clearing slots 3 and 6 leaves cursor at 2, so the next put takes slot
            // 3.
            cursor = cleanCursor - 1;
            if (cursor < 0) {
                cursor = capacity - 1;
            }
        }
        return copy;
    }
    
    public int getCountFor(String key) {
        int count = 0;
        for (CacheEntry entry : entries) {
            if (TextUtils.equals(key, entry.getKey())) {
                count = entry.getCount();
                break;
            }
        }
        return count;
    }

    private void clearEntry(int index) {
        CacheEntry entry = entries.get(index);
        Log.i("AppInfoCache", "cleanItem:" + entry.getKey());
        entry.setItems((List<T>) null);
        entry.setLoaded(false);
        entry.setKey(null);
        // Resetting the id stops a later fillEntry for the old id from finding this slot.
        entry.setId(-1);
        entry.setCount(0);
    }

    /**
     * Removes the first slot with this id and shifts later slots down one index; cursor is left
     * unchanged.
     */
    public void removeEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            int tmpId = entries.get(i).getId();
            if (id == tmpId) {
                entries.remove(i);
                break;
            }
        }
    }

    public boolean isLoaded(String key) {
        boolean isLoaded = false;
        for (CacheEntry entry : entries) {
            if (TextUtils.equals(key, entry.getKey())) {
                isLoaded = entry.isLoaded();
                break;
            }
        }
        return isLoaded;
    }

    public void clearAll() {
        Log.i("AppInfoCache", "clear all");
        entries.clear();
        cursor = -1;
    }

}
