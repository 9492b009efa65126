package com.velbeno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandIns;

/** A 3-column grid: the D-pad moves focus through it, the frame follows, and a click reaches the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetroRecyclerViewTest {

    static class Adapter extends MetroRecyclerView.MetroAdapter<MetroRecyclerView.MetroViewHolder> {
        @Override
        public MetroRecyclerView.MetroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(60, 40));
            return new MetroRecyclerView.MetroViewHolder(view);
        }

        @Override
        public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    @Test
    public void dpadMovesFocusAndClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 3, 1));
        list.setAdapter(new Adapter());
        final List<String> events = new ArrayList<String>();
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View itemView, int position) {
                events.add("click " + position + " " + (parent == list) + " " + ((TextView) itemView).getText());
            }
        });
        list.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View itemView, float scale, int offsetX, int offsetY, boolean smooth) {
                events.add("move " + ((TextView) itemView).getText());
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(180, 400));
        shadowOf(Looper.getMainLooper()).idle();

        list.setSelectedItem(1);
        list.requestFocus();
        assertEquals(1, list.getSelectedPosition());
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);   // 1 -> 4
        press(list, KeyEvent.KEYCODE_DPAD_RIGHT);  // 4 -> 5
        press(list, KeyEvent.KEYCODE_DPAD_RIGHT);  // last column: focus would leave the list
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);   // 5 -> 6, the last item of a short row
        assertEquals(6, list.getSelectedPosition());
        list.getFocusedChild().performClick();

        assertEquals("[move item 1, move item 4, move item 5, move item 6, click 6 true item 6]", events.toString());
    }

    @Test
    public void upOnAOneRowListKeepsTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 1, 0));  // a title bar
        list.setAdapter(new Adapter());
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 40));
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelectedItem(2);
        list.requestFocus();
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, list.getSelectedPosition());
    }

    @Test
    public void downFromAOneLineGridWithNothingBelowKeepsTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 7, 1));
        list.setAdapter(new Adapter());
        activity.setContentView(list, new ViewGroup.LayoutParams(420, 400));
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);   // through the window, whose focus search follows
        assertEquals(list.getItemView(0), list.findFocus());
    }

    @Test
    public void focusLeavingTheListUnmarksItsItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 7, 1));
        list.setAdapter(new Adapter());
        screen.addView(list, new ViewGroup.LayoutParams(420, 40));
        Button below = new Button(activity);
        screen.addView(below, new ViewGroup.LayoutParams(420, 40));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        assertTrue(list.getItemView(0).isSelected());
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(below.isFocused());
        assertFalse(list.getItemView(0).isSelected());
    }

    @Test
    public void scrollingBackToTheStartIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 1, 1));
        list.setAdapter(new Adapter());
        final List<String> events = new ArrayList<String>();
        list.setOnScrollBarStatusListener(new MetroRecyclerView.OnScrollBarStatusListener() {
            @Override
            public void onScrollBarStatusChanged(boolean back, boolean more) {
                events.add(back + " " + more);
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(60, 100));
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP}) {
            press(list, key);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("[false true, true true, false true]", events.toString());   // back to the start: nothing behind
    }

    @Test
    public void centringStopsAtTheStartOfTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetroRecyclerView list = new MetroRecyclerView(activity, null);
        list.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(activity, 1, 1));
        list.setAdapter(new Adapter());
        list.setScrollType(1);
        final List<String> events = new ArrayList<String>();
        list.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View itemView, float scale, int offsetX, int offsetY, boolean smooth) {
                events.add(((TextView) itemView).getText() + " " + offsetY);
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(60, 200));
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);   // item 1 would be centred 40 above the list's start
        assertEquals("[item 0 0, item 1 0]", events.toString());
    }

    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
