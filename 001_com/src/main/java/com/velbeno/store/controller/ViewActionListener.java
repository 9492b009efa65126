/*
 * Receives the single view on which an action took place.
 */
package com.velbeno.store.controller;

import android.view.View;

public interface ViewActionListener {
    void onViewAction(View view);
}
