package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.LoadCallback;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

/**
 * The full-alphabet keyboard beside KeyboardT9View: a grid of letters and digits followed by a
 * clear key and a backspace key. Keys go to the LoadCallback as KeyboardView expects: onLoadMessage
 * appends, onLoadStart removes one character, onLoadEnd clears.
 */
public class KeyboardFullView extends RelativeLayout {
    private static final String[] KEYS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "CLR", "DEL" };
    private static final int CLEAR = KEYS.length - 2;
    private static final int BACKSPACE = KEYS.length - 1;

    private final MetroRecyclerView grid;
    private FlowController focusHelper;
    private LoadCallback keyboardListener;

    public KeyboardFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof FlowController.FlowControllerProvider) {
            focusHelper = ((FlowController.FlowControllerProvider) context).getFlowController();
        }
        grid = new MetroRecyclerView(context, null);
        grid.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(context, 6, 1));
        grid.setAdapter(new KeyAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View itemView, int position) {
                if (position == CLEAR) {
                    keyboardListener.onLoadEnd();
                } else if (position == BACKSPACE) {
                    keyboardListener.onLoadStart();
                } else {
                    keyboardListener.onLoadMessage(KEYS[position]);
                }
            }
        });
        grid.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View itemView, float scale, int offsetX, int offsetY, boolean smooth) {
                if (focusHelper != null) {
                    focusHelper.show();
                    focusHelper.scrollToView(itemView, scale, offsetX, offsetY, smooth);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnKeyboardListener(LoadCallback listener) {
        keyboardListener = listener;
    }

    public void setDefaultFocus() {
        grid.setSelectedItem(0);
        grid.requestFocus();
    }

    public void setBackspaceFocus() {
        grid.setSelectedItem(BACKSPACE);
        grid.requestFocus();
    }

    public boolean hasAnyFocus() {
        return grid.hasFocus();
    }

    private static class KeyAdapter extends MetroRecyclerView.MetroAdapter<MetroRecyclerView.MetroViewHolder> {
        @Override
        public MetroRecyclerView.MetroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView key = new TextView(parent.getContext());
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    parent.getResources().getDisplayMetrics());
            key.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            key.setGravity(Gravity.CENTER);
            return new MetroRecyclerView.MetroViewHolder(key);
        }

        @Override
        public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(KEYS[position]);
        }

        @Override
        public int getItemCount() {
            return KEYS.length;
        }
    }
}
