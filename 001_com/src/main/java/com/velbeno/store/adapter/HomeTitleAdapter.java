/*
 * Shows the home screen's tab titles, one row per HomeTableData, each given its name, normal image
 * and focus image. Every position gets its own view type, so RecyclerView never hands a holder
 * made for one tab to another. The hasFocus flag is copied to each title view when it is made. The
 * image hooks do nothing because the title view receives its image addresses in bindDetail.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.HomeData;
import com.velbeno.store.widget.HomeTitleItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class HomeTitleAdapter extends MetroRecyclerView.MetroAdapter {

    private Context context;
    private List<HomeData.HomeTableData> homeTables;
    /**
     * Applied only at creation, in createHolder.
     */
    private boolean hasFocus;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((HomeTitleHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((HomeTitleHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((HomeTitleHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HomeTitleAdapter(Context context, List<HomeData.HomeTableData> data, boolean hasFocus) {
        this.context = context;
        homeTables = data;
        this.hasFocus = hasFocus;
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list.
        return homeTables.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the type puts each tab in its own recycling pool, so a title
        // view is only ever rebound to the same tab.
        return position;
    }

    public HomeTitleHolder createHolder(ViewGroup parent, int viewType) {
        HomeTitleItemView homeTitleItemView = new HomeTitleItemView(context);
        homeTitleItemView.setHasFocus(hasFocus);
        return new HomeTitleHolder(homeTitleItemView);
    }

    public void bindDetail(HomeTitleHolder holder, int position) {
        holder.titleView.setName(homeTables.get(position).getTabName(), homeTables.get(position).getTitleImg(), homeTables.get(position).getFocusImg());
    }

    public void bindImage(HomeTitleHolder holder, int position) {

    }

    public void clearImage(HomeTitleHolder holder) {

    }

    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    class HomeTitleHolder extends MetroRecyclerView.MetroViewHolder {

        HomeTitleItemView titleView;

        public HomeTitleHolder(View view) {
            super(view);
            titleView = (HomeTitleItemView) view;
        }
    }
}
