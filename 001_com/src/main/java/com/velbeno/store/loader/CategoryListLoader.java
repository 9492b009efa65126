/*
 * Keeps the category list from the parsed response for getCategories.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.CategoryInfo2;
import com.velbeno.store.bean.CategoryListResponse;

import java.util.ArrayList;

public class CategoryListLoader extends BaseJsonLoader<CategoryListResponse> {
    private ArrayList<CategoryInfo2> categories;

    public ArrayList<CategoryInfo2> getCategories() {
        return categories;
    }

    public CategoryListLoader(Context context) {
        super(context);
        // Starting with an empty list keeps getCategories non-null before a load. handleResult
        // then replaces it with whatever the response holds, null included.
        categories = new ArrayList<>();
    }

    @Override
    protected boolean handleResult(CategoryListResponse result) throws Exception {
        categories = result.getCategories();
        return true;
    }
}
