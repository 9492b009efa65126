package com.velbeno.ui.listener;

import android.view.View;

/** A click on an item of a MetroRecyclerView: the list, the item view and its adapter position. */
public interface OnItemClickListener {
    void onItemClick(View parent, View itemView, int position);
}
