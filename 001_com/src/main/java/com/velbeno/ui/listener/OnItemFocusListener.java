package com.velbeno.ui.listener;

import android.view.View;

/** An item of a MetroRecyclerView got focus: the list, the item view, its position and the previous one. */
public interface OnItemFocusListener {
    void onItemFocus(View parent, View itemView, int position, int previousPosition);
}
