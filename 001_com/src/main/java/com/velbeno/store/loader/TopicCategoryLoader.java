/*
 * Loads topic categories, plus a title taken from the response's back-image field.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.bean.TopicListResponse;

import java.util.List;

public class TopicCategoryLoader extends BaseJsonLoader<TopicListResponse> {
    private List<TopicCategory> categories;
    private String categoryTitle;

    public TopicCategoryLoader(Context context) {
        super(context);
        categories = null;
    }

    public List<TopicCategory> getCategories() {
        return categories;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    @Override
    protected boolean handleResult(TopicListResponse bean) throws Exception {
        try {
            // A response without data is printed and swallowed. categories and title keep their
            // earlier values (null at first), and the load still reports success.
            categories = bean.getData().getAppList();
            categoryTitle = bean.getData().getBackImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
