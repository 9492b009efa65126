/*
 * Shows category names as menu rows, one MenuItemView per CategoryInfo. The rows carry only text,
 * so the image hooks are empty. The list is held as passed, so changes made by the caller show at
 * the next bind.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.CategoryInfo;
import com.velbeno.store.widget.MenuItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class MenuAdapter2 extends MetroRecyclerView.MetroAdapter {
    private Context context;
    private List<CategoryInfo> categories;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((MenuHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((MenuHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((MenuHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MenuAdapter2(Context context, List<CategoryInfo> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // A null list reads as an empty menu.
        return categories == null ? 0 : categories.size();
    }

    public void bindDetail(MenuHolder holder, int position) {
        CategoryInfo info = categories.get(position);
        // Only the name is shown; other CategoryInfo fields are not used here.
        holder.menuView.setName(info.getName());
    }

    public void bindImage(MenuHolder holder, int position) {
    }

    public void clearImage(MenuHolder holder) {
    }
    
    public MenuHolder createHolder(ViewGroup parent, int viewType) {
        // All rows share one view type, so any holder can be rebound to any category.
        return new MenuHolder(new MenuItemView(context));
    }

    /**
     * MenuHolder
     */
    public static final class MenuHolder extends MetroRecyclerView.MetroViewHolder {
        MenuItemView menuView;

        public MenuHolder(View view) {
            super(view);
            menuView = (MenuItemView)view;
        }
    }
}
