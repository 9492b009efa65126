/*
 * Reuses the VOD detail item but hides its name view, so only the poster shows.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.View;

public class PosterItemView extends VodDetailItemView {
    public PosterItemView(Context context) {
        super(context);
        nameView.setVisibility(View.GONE);
    }
}
