/*
 * Server reply whose data key is read directly as a list of category entries.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryListResponse extends BaseResponse {
    @SerializedName("data")
    private ArrayList<CategoryInfo2> categories;

    public ArrayList<CategoryInfo2> getCategories() {
        return categories;
    }
}
