package com.velbeno.ui.listener;

import android.view.View;

/** A long click on an item of a MetroRecyclerView; returns true when consumed. */
public interface OnItemLongClickListener {
    boolean onItemLongClick(View parent, View itemView, int position);
}
