/*
 * Server reply with a totalCount number and a list of entries read from the key list; totalCount
 * is separate from the list's size.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse extends BaseResponse {
    
    @SerializedName("totalCount")
    private int totalCount;
    
    @SerializedName("list")
    private List<ListEntry> items;
    
    public int getTotalCount() {
        return totalCount;
    }    
    
    public List<ListEntry> getItems() {
        return items;
    }
    
}
