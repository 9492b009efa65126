/*
 * Builds an on-screen keyboard from two SimpleGridLayout grids: a three-key top row for clear,
 * letter/digit toggle and delete, and a key grid that shows either 26 letter keys or 10 digit
 * keys. Every key view is inflated once during construction, and toggling only swaps which KeyItem
 * array the key grid displays. The toggle view's tag holds the string list now on screen, and
 * click handling reads it to turn a grid position into text. A selection in either grid is
 * mirrored in the other and reported to a KeyboardListener, which also receives input, clear and
 * delete.
 */
package com.velbeno.store.widget;

import com.velbeno.ui.flow.FlowView;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.velbeno.store.listener.KeyboardListener;

import tv.welrevio.R;

public class FullKeyboardView extends RelativeLayout {

    SimpleGridLayout topGrid = null;
    SimpleGridLayout keyGrid = null;
    TextView toggleButton = null;

    /**
     * Prebuilt key views indexed by position; the key grid is given one of these two arrays at a
     * time.
     */
    KeyItem[] letterItems = null;
    KeyItem[] digitItems = null;
    /**
     * Parallel to letterItems and digitItems: entry i is the string typed for key i. The toggle
     * branch compares these lists by identity, so the tag must hold these exact list objects.
     */
    List<String> letters = new ArrayList<String>(26);
    List<String> digits = new ArrayList<String>(10);
    KeyboardListener keyboardListener = null;
    private FlowView flowView;

    public FullKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are created before the views because initViews hands letterItems to the key grid
        // and needs it filled.
        initItems();
        initViews(context);
    }

    private void initItems() {
        if (letterItems == null) {
            letterItems = new KeyItem[26];
        }

        if (digitItems == null) {
            digitItems = new KeyItem[10];
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        int i = 0;
        // Each letter gets its own inflated view, and its text and list entry share one index,
        // e.g. "C" is position 2 in both letterItems and letters.
        for (char letter : "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()) {
            letters.add(String.valueOf(letter));
            // letter
            TextView letterView = (TextView) inflater.inflate(R.layout.item_full_keyboard_letter, null);
            letterView.setText(String.valueOf(letter));

            KeyItem item = new KeyItem();
            item.position = i;
            item.view = letterView;
            letterItems[i] = item;
            i++;
        }

        i = 0;
        // Same scheme for digits: key 0 types "0" up to key 9 typing "9"; i was reset so the
        // indexes start at 0 again.
        for (char letter : "0123456789".toCharArray()) {
            digits.add(String.valueOf(letter));
            TextView letterView = (TextView) inflater.inflate(R.layout.item_full_keyboard_letter, null);
            letterView.setText(String.valueOf(letter));
            KeyItem item = new KeyItem();
            item.position = i;
            item.view = letterView;
            digitItems[i] = item;
            i++;
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.full_keyboard_view, this);

        // operation buttons
        topGrid = (SimpleGridLayout) findViewById(R.id.gridview_operations);
        // The top row order is fixed and both listeners rely on it: 0 clears, 1 toggles, 2
        // deletes.
        KeyItem[] topItems = new KeyItem[3];
        for (int i = 0; i < topItems.length; i++) {
            KeyItem item = new KeyItem();
            item.position = i;
            if (i == 0) {
                Context ctx = getContext();
                Resources res = ctx.getResources();

                ImageView clean = new ImageView(ctx);
                clean.setBackgroundResource(R.drawable.item_normal_bg);
                clean.setImageResource(R.drawable.mob_clean_text_selector);
                // The clear icon gets extra top and bottom padding from dimensions, while the
                // delete icon below changes only its top padding.
                int topOffset = res.getDimensionPixelSize(R.dimen.pdtop_keyboard_clean);
                int bottomOffset = res.getDimensionPixelSize(R.dimen.pdbottom_keyboard_clean);
                clean.setPadding(clean.getPaddingLeft(), topOffset, clean.getPaddingRight(), bottomOffset);
                item.view = clean;
            }
            else if (1 == i) {
                Context ctx = getContext();
                Resources res = ctx.getResources();

                TextView letter = new StyledTextView(ctx);
                letter.setBackgroundResource(R.drawable.item_normal_bg);
                int color = res.getColor(R.color.common_text_white_highlight);
                // This text and size are replaced after the loop, where the toggle gets its label
                // and a smaller text size.
                letter.setText("0");
                letter.setTextColor(color);
                letter.setGravity(Gravity.CENTER);
                float size = res.getDimensionPixelSize(R.dimen.txsize_54);
                letter.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                item.view = letter;
            }
            else if (2 == i) {
                Context ctx = getContext();
                Resources res = ctx.getResources();

                ImageView del = new ImageView(ctx);
                del.setBackgroundResource(R.drawable.item_normal_bg);
                del.setImageResource(R.drawable.mob_del_text_selector);
                int topOffset = res.getDimensionPixelSize(R.dimen.pdtop_keyboard_delete);
                del.setPadding(del.getPaddingLeft(), topOffset, del.getPaddingRight(), del.getPaddingBottom());
                item.view = del;
            }

            topItems[i] = item;
        }
        topGrid.setViewTag(topItems);
        topGrid.setOnItemSelectListener(selectListener);
        topGrid.setOnItemClickListener(clickListener);

        // toggle letters and digits
        toggleButton = (TextView) topItems[1].view;
        Resources res = context.getResources();
        float size = res.getDimensionPixelSize(R.dimen.txsize_45);
        toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        toggleButton.setText("123");

        // keys
        keyGrid = (SimpleGridLayout) findViewById(R.id.gridview_full_keyboard_panel);
        // Letters are shown first, and the tag set below must match that, since clicks and the
        // toggle read the displayed list from it.
        keyGrid.setViewTag(letterItems);
        keyGrid.setOnItemSelectListener(selectListener);
        keyGrid.setOnItemClickListener(clickListener);
        toggleButton.setTag(R.integer.letter_list, letters);
    }

    private GridSelectListener selectListener = new GridSelectListener() {

        @Override
        public void onItemSelected(ViewGroup gridLayout, int position) {
            // Top items map to pairs of key positions: 0 to keys 0–1, 1 to 2–3, 2 to 4–5. The key
            // selection moves only when it lies outside the pair, e.g. selecting top 1 while key 5
            // is selected moves it to key 2, while key 3 would stay.
            if (gridLayout == topGrid) {
                int count = keyGrid.getSelPosition();
                if (position == 0) {
                    if (count > 1) {
                        keyGrid.setSelPosition(0);// 聚焦到第一个字母
                    }
                }
                else if (1 == position) {
                    if (count < 2 || count > 3) {
                        keyGrid.setSelPosition(2);// 聚焦到第三个字母
                    }
                }
                else if (2 == position) {
                    if (count < 4 || count > 5) {
                        keyGrid.setSelPosition(4);// 聚焦到第五个字母
                    }
                }
                // Top-grid moves are reported with grid id 0 and the top position.
                if (keyboardListener != null) {
                    keyboardListener.onSelectionChanged(FullKeyboardView.this, 0, position);
                }
            }
            else if (gridLayout == keyGrid) {
                // A move within key positions 0–5 pulls the top selection to the matching item,
                // e.g. key 3 selects top 1. Other positions are reported, with grid id 1, only
                // when isBottomEdge returns true for them.
                if (position < 6) {
                    if (position < 2) {
                        topGrid.setSelPosition(0);
                    }
                    else if (position < 4) {
                        topGrid.setSelPosition(1);
                    }
                    else {
                        topGrid.setSelPosition(2);
                    }
                }
                else {
                    if (keyGrid.isBottomEdge(position)) { //捕获到底部超出边界事件后
                        if (keyboardListener != null) { //通知
                            keyboardListener.onSelectionChanged(FullKeyboardView.this, 1, position);
                        }
                    }
                }
            }
        }
    };

    private GridClickListener clickListener = new GridClickListener() {

        @Override
        public void onItemClick(ViewGroup gridLayout, View v, int position) {
            if (gridLayout == keyGrid) {
                if (keyboardListener != null) {
                    // The tag list is whichever of letters or digits is displayed, so position
                    // indexes it directly, e.g. position 4 types "E" in letter mode and "4" in
                    // digit mode.
                    List<String> tag = (List<String>) toggleButton.getTag(R.integer.letter_list);
                    if (tag != null) {
                        keyboardListener.onInput(tag.get(position));
                    }
                }
            }
            else if (gridLayout == topGrid) {
                if (position == 0) {
                    if (keyboardListener != null) {
                        keyboardListener.onClear();
                    }
                }
                else if (1 == position) {
                    // Switches in either direction by identity comparison; grid contents, label
                    // and tag change together so the next click reads the matching list.
                    List<String> tag = (List<String>) toggleButton.getTag(R.integer.letter_list);
                    if (digits == tag) {
                        toggleButton.setText((CharSequence) "123");
                        keyGrid.setViewTag(letterItems);
                        toggleButton.setTag(R.integer.letter_list, letters);
                    }
                    else if (letters == tag) {
                        toggleButton.setText((CharSequence) "ABC");
                        keyGrid.setViewTag(digitItems);
                        toggleButton.setTag(R.integer.letter_list, digits);
                    }
                }
                else if (2 == position) {
                    if (keyboardListener != null) {
                        keyboardListener.onDelete();
                    }
                }
            }
        }
    };

    public void setTopViewSelPosition(int position) {
        this.topGrid.setSelPosition(position);
    }

    public void setKeyViewSelPosition(int position) {
        this.keyGrid.setSelPosition(position);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Selects key child 8 ("I" while letters are shown) and gives the key grid focus.
     */
    public void setDefaultSelected() {
        keyGrid.setChildSelection(8);
        keyGrid.requestFocus();
    }

    /**
     * Both grids get the same FlowView so one focus frame moves across them; the grids already
     * exist once the constructor has run.
     */
    public final void setFlowView(final FlowView pFlowView) {
        flowView = pFlowView;
        keyGrid.setFlowView(flowView);
        topGrid.setFlowView(flowView);
    }
}
