package com.velbeno.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A 200 px view over a heading (30 px) and three 100 px items: it scrolls to show the focused item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowVerScrollViewTest {

    @Test
    public void theLastItemScrollsIntoViewAndTheFirstBringsBackTheHeading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowVerScrollView scrollView = new FlowVerScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 30));
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(activity);
            items[i].setFocusable(true);
            column.addView(items[i], new LinearLayout.LayoutParams(100, 100));
        }
        scrollView.addView(column);
        activity.setContentView(scrollView, new LinearLayout.LayoutParams(100, 200));
        shadowOf(Looper.getMainLooper()).idle();

        items[2].requestFocus();
        assertEquals(130, scrollView.getScrollY() + scrollView.getOffsetY());   // its bottom at the view's
        scrollView.scrollTo(0, 130);   // where the scroll ends
        items[0].requestFocus();   // whole from the start: back to the start, the heading shows
        assertEquals(0, scrollView.getScrollY() + scrollView.getOffsetY());
    }
}
