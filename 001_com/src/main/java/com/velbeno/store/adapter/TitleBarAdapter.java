/*
 * Shows a horizontal bar of title strings, one row per array entry, with each row inflated from a
 * layout resource and its text view looked up once in the holder.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.MetroRecyclerView;

public class TitleBarAdapter extends MetroRecyclerView.MetroAdapter {
    private Context context;
    private String[] titles;

    public TitleBarAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    /**
     * The titles array must be non-null; its length is the item count.
     */
    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindItem((TitleViewHolder) holder, position);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindExtra((TitleViewHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        recycleItem((TitleViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(TitleViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);
    }

    /**
     * Called from bindIcon; title rows have nothing extra to load.
     */
    public void bindExtra(TitleViewHolder holder, int position) {

    }

    public void recycleItem(TitleViewHolder holder) {

    }

    /**
     * Passing the parent with attachToRoot set to false lets the layout's parameters apply without
     * adding the view to the parent; RecyclerView attaches it itself.
     */
    public TitleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.appdetail_titlebar_item, parent,
                false);
        return new TitleViewHolder(itemView);
    }

    class TitleViewHolder extends MetroRecyclerView.MetroViewHolder {
        StyledTextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (StyledTextView) itemView.findViewById(AppResourceIds.ViewIds.name);
        }

    }
}
