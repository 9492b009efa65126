package com.velbeno.store.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.velbeno.store.widget.Rotate3dAnimation;

/**
 * Turns a container about its Y axis: half a turn out, then the shown side (second or third view)
 * is swapped and the container turns back in.
 */
public class FlipAnimator {

    private static final long HALF_DURATION = 300;

    private final View container;
    private final View front;
    private final View back;
    private boolean flipping;

    public FlipAnimator(View container, View front, View back) {
        this.container = container;
        this.front = front;
        this.back = back;
    }

    public boolean isFlipping() {
        return flipping;
    }

    public void flip() {
        if (flipping) {
            return;
        }
        flipping = true;
        final float cx = container.getWidth() / 2f;
        final float cy = container.getHeight() / 2f;
        Rotate3dAnimation out = new Rotate3dAnimation(0, 90, cx, cy, 300f, true);
        out.setDuration(HALF_DURATION);
        out.setInterpolator(new AccelerateInterpolator());
        out.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                boolean showBack = back.getVisibility() != View.VISIBLE;
                front.setVisibility(showBack ? View.GONE : View.VISIBLE);
                back.setVisibility(showBack ? View.VISIBLE : View.GONE);
                Rotate3dAnimation in = new Rotate3dAnimation(270, 360, cx, cy, 300f, false);
                in.setDuration(HALF_DURATION);
                in.setInterpolator(new DecelerateInterpolator());
                in.setAnimationListener(new EndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flipping = false;
                    }
                });
                container.startAnimation(in);
            }
        });
        container.startAnimation(out);
    }

    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
