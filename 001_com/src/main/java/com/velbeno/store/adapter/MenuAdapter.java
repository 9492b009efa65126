/*
 * Shows a vertical menu of category names. Only the first two rows, search and all apps, carry an
 * icon.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.CategoryInfo2;
import com.velbeno.store.widget.MenuItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class MenuAdapter extends MetroRecyclerView.MetroAdapter {
    private Context context;
    private List<CategoryInfo2> menuItems;


    public MenuAdapter(Context context, List<CategoryInfo2> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindItem((MenuViewHolder) holder, position);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindExtra((MenuViewHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        recycleItem((MenuViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(MenuViewHolder holder, int position) {
        CategoryInfo2 item = menuItems.get(position);
        holder.menuItemView.setName(item.getClassname());
        holder.menuItemView.setPosition(position);
        // Holders are reused across positions, so rows after the first two must hide the image
        // explicitly; otherwise a view that once showed the search icon could keep it.
        if (position == 0) {
            holder.menuItemView.setImageVisibility(View.VISIBLE);
            holder.menuItemView.setImage(AppResourceIds.DrawableRes.menu_icon_search_selector);
        } else if (position == 1){
            holder.menuItemView.setImageVisibility(View.VISIBLE);
            holder.menuItemView.setImage(AppResourceIds.DrawableRes.menu_icon_allapp_selector);
        } else {
            holder.menuItemView.setImageVisibility(View.GONE);
        }
    }

    /**
     * Called from bindIcon; menu rows load no remote images.
     */
    public void bindExtra(MenuViewHolder holder, int position) {

    }

    public void recycleItem(MenuViewHolder holder) {
    }

    public MenuViewHolder createItemHolder(ViewGroup parent, int viewType) {
        MenuItemView menuItem = new MenuItemView(context);
        return new MenuViewHolder(menuItem);
    }

    public static final class MenuViewHolder extends MetroRecyclerView.MetroViewHolder {
        MenuItemView menuItemView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuItemView = (MenuItemView) itemView;
        }
    }
}
