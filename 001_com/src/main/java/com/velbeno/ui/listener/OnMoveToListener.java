package com.velbeno.ui.listener;

import android.view.View;

/**
 * The focus frame should move onto itemView, scaled by scale. offsetX/offsetY are the scroll that is
 * about to happen, so the frame lands where the item will be; smooth animates the move.
 */
public interface OnMoveToListener {
    void onMoveTo(View itemView, float scale, int offsetX, int offsetY, boolean smooth);
}
