/*
 * Shows image-only poster rows, one PosterItemView per BlockData. bindDetail is empty, so all
 * content comes through bindImage, which builds the full image address from the block's image
 * path. clearImage drops the poster when the row is recycled. The list is held as passed and is
 * protected, so subclasses can reach it.
 */
package com.velbeno.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.BlockData;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.PosterItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

/**
 * poster adapter
 */
public class PosterAdapter extends MetroRecyclerView.MetroAdapter {
    protected List<BlockData> blocks;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((PosterHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((PosterHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((PosterHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * the constructor
     *
     */
    public PosterAdapter(List<BlockData> blocks) {
        this.blocks = blocks;
    }

    @Override
    public int getItemCount() {
        // A null list reads as zero posters.
        return blocks == null ? 0 : blocks.size();
    }

    public void bindDetail(PosterHolder holder, int position) {
    }

    public void bindImage(PosterHolder holder, int position) {
        // UrlConfig turns the block's image path into the full address that the poster view loads.
        String url = UrlConfig.buildMainUrl(blocks.get(position).getImageUrl());
        holder.posterView.setPosterUrl(url);
    }

    public void clearImage(PosterHolder holder) {
        // Clearing on recycle keeps a reused poster view from showing the previous block's image.
        holder.posterView.clearPoster();
    }

    public PosterHolder createHolder(ViewGroup parent, int viewType) {
        // Built from the parent's context, because the adapter's constructor takes no Context.
        PosterItemView poster = new PosterItemView(parent.getContext());
        return new PosterHolder(poster);
    }

    /**
     * ViewHolder
     */
    public final static class PosterHolder extends MetroRecyclerView.MetroViewHolder {
        PosterItemView posterView;
        public PosterHolder(View itemView) {
            super(itemView);
            posterView = (PosterItemView)itemView;
        }
    }
}
