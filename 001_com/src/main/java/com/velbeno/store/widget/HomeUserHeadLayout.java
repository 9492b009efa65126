package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The user head area of the home status bar. While focus is settling on its user item (the 200 ms
 * focus animation), isUserItemFocused() is true and the home screen holds back its keys.
 */
public class HomeUserHeadLayout extends FrameLayout {
    private static final long FOCUS_ANIM_MS = 200L;
    private boolean userItemFocused;

    private final Runnable settled = new Runnable() {
        @Override
        public void run() {
            userItemFocused = false;
        }
    };

    public HomeUserHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUserItemFocused() {
        return userItemFocused;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        userItemFocused = true;
        removeCallbacks(settled);
        postDelayed(settled, FOCUS_ANIM_MS);
    }
}
