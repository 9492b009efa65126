/*
 * Server reply whose key list is read as a plain list of strings.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StringListResponse extends BaseResponse {
    
    @SerializedName("list")
    private List<String> items;
    
    public List<String> getItems() {
        return items;
    }
    
}
