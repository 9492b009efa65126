/*
 * Draws a nine-key T9 pad as a grid of digit keys with letter captions, plus clear, special and
 * back buttons above it, and turns presses into strings for the LoadCallback set through
 * setOnKeyboardListener. The "1" key sends its digit straight away, while every other key opens a
 * T9PopupWindow over itself listing the digit and its letters, and the picked letter is sent when
 * the popup reports it. The key is hidden while the popup shows and made visible again on dismiss,
 * and the FlowController focus frame is hidden and shown at the same two points. dispatchKeyEvent
 * links D-pad moves between the top grid row and the three buttons.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.R;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.LoadCallback;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnMoveToListener;

public class KeyboardT9View extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Indexed by adapter position, so position 0 is "1" and position 8 is "9"; both arrays must
     * keep the same length, since getItemCount uses this one and bindItem and showPopup read both.
     */
    private static final String[] NUMBER_LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    /**
     * The empty first entry is why position 0 sends "1" directly instead of opening a popup.
     */
    private static final String[] LETTER_LABELS = { "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

    private MetroRecyclerView recyclerView;
    private View clearButton, backButton;
    private TextView specialButton;
    private KeyAdapter adapter;
    /**
     * Stays null when the hosting context is not a FlowControllerProvider; every use checks for
     * null first.
     */
    private FlowController moveListener;
    private T9PopupWindow popup;
    /**
     * The key whose popup is open, hidden while the popup covers it and shown again in the dismiss
     * listener.
     */
    private View anchorView;
    /**
     * Must be set before any key or button is pressed, because the click paths call it without a
     * null check.
     */
    private LoadCallback keyboardListener;

    public void setOnKeyboardListener(LoadCallback listener) {
		this.keyboardListener = listener;
	}

	public KeyboardT9View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KeyboardT9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
    public KeyboardT9View(Context context) {
    	super(context);
    	init(context);
	}

	private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.keyboard_t9_view, this, true);

        if (context instanceof FlowController.FlowControllerProvider) {
        	moveListener = ((FlowController.FlowControllerProvider) context).getFlowController();
        }

        recyclerView = (MetroRecyclerView) findViewById(R.id.recycler_view);
        // The D-pad handling below assumes three keys per row: positions 0 to 2 are the top row
        // and 6 to 8 the bottom row.
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(context, 3, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemFocusListener(new OnItemFocusListener() {
            @Override
            public void onItemFocus(View itemView, View parent, int position, int layoutPosition) {
                // nothing to do
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, View parent, int position) {
                if (position == 0) {
                    keyboardListener.onLoadMessage("1");
                } else {
                    showPopup(parent, position);
                }
            }
        });
        recyclerView.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View view, float focusScale, int offsetX, int offsetY, boolean smooth) {
                if (moveListener != null) {
                    // The focus frame is shown again before scrolling because showPopup hides it.
                    moveListener.show();
                    moveListener.scrollToView(view, focusScale, offsetX, offsetY, smooth);
                }
            }
        });
        adapter = new KeyAdapter(context);
        recyclerView.setAdapter(adapter);

        clearButton = findViewById(R.id.img_keyborad_key_clear);
        specialButton = (TextView) findViewById(R.id.tv_keyborad_key_special);
        backButton = findViewById(R.id.img_keyborad_key_back);

        clearButton.setOnClickListener(this);
        specialButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnFocusChangeListener(this);
        specialButton.setOnFocusChangeListener(this);
        backButton.setOnFocusChangeListener(this);

        // One popup is reused for every key; showPopup only swaps its letters and position.
        popup = new T9PopupWindow(context);
        popup.setAnimationStyle(R.style.keyboard_popwindow_anim_style);
        popup.setSelListener(new T9PopupView.LetterSelectListener() {
            @Override
            public void onLetterSelected(String letter) {
                // The popup is dismissed before the letter is sent, so the dismiss listener
                // restores the key and focus frame first.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                keyboardListener.onLoadMessage(letter);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	if (null != anchorView) {
            		anchorView.setVisibility(View.VISIBLE);
            	}
            	if (moveListener != null) {
            		moveListener.show();
            	}
            }
        });

        setFocusable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus coming up from below is passed to the grid, so it lands on a key rather than on
        // this container.
        if (gainFocus && direction == FOCUS_UP) {
            recyclerView.requestFocus();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void setDefaultFocus() {
        // Position 4 is the centre key "5", which is the shortest D-pad distance to every other
        // key.
        recyclerView.setSelectedItem(4);
        recyclerView.requestFocus();
    }

    public void setBackspaceFocus() {
        // Passed to CommonUtils.requestFocusWhenReady rather than focused directly, so the call
        // also works while the view is not yet ready for focus.
        CommonUtils.requestFocusWhenReady(backButton);
    }

    public boolean hasAnyFocus() {
        return recyclerView.hasFocus() || clearButton.hasFocus() || specialButton.hasFocus()
                || backButton.hasFocus();
    }
    
    // Moves focus between the top row of keys and the clear/special/back buttons above it, and
    // from the bottom row to the view below the pad.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (recyclerView.hasFocus()) {
                    // Only the top row has buttons above it; from other positions the event goes
                    // on to the grid's own handling.
                    int pos = recyclerView.getSelectedPosition();
                    if (pos == 0) {
                        clearButton.requestFocus();
                        return true;
                    } else if (pos == 1) {
                        specialButton.requestFocus();
                        return true;
                    } else if (pos == 2) {
                        backButton.requestFocus();
                        return true;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (clearButton.hasFocus()) {
                    // Each button drops to the key below it, for example back to position 2, the
                    // "3" key.
                    recyclerView.setSelectedItem(0);
                    recyclerView.requestFocus();
                    return true;
                } else if (specialButton.hasFocus()) {
                    recyclerView.setSelectedItem(1);
                    recyclerView.requestFocus();
                    return true;
                } else if (backButton.hasFocus()) {
                    recyclerView.setSelectedItem(2);
                    recyclerView.requestFocus();
                    return true;
                } else if (recyclerView.hasFocus() && recyclerView.getSelectedPosition() >= 6
                        && focusSearch(FOCUS_DOWN) != null) {
                    // The bottom-row keys go to the view below the pad (the T9/ABC tabs), not
                    // sideways in the grid nor to a view below the key beside the pad.
                    focusSearch(FOCUS_DOWN).requestFocus();
                    return true;
                }
            }
        }
        // Key-ups and all other moves keep their normal handling.
        return super.dispatchKeyEvent(event);
	}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The focused button is brought to the front and grown to 110% so its enlarged edges are
        // not clipped by its neighbours; losing focus animates it back to full size.
        if (hasFocus) {
            view.bringToFront();
            final float scale = 1.1F;
            view.animate().scaleX(scale).scaleY(scale)
                    .setDuration(200L).start();
            if (moveListener != null) {
                moveListener.show();
                moveListener.scrollToView(view, scale, 0, 0, true);
            }
        } else {
            view.animate().scaleX(1.0F).scaleY(1.0F)
                    .setDuration(200L).start();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == specialButton) {
        	// The special button sends "0", which has no key in the grid; clear and back call
        	// onLoadEnd and onLoadStart, which KeyboardView treats as clear-all and delete-last.
        	keyboardListener.onLoadMessage("0");
        } else if (view == clearButton) {
        	keyboardListener.onLoadEnd();
        } else if (view == backButton) {
        	keyboardListener.onLoadStart();
        }
    }

    private void showPopup(View parent, int position) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        // Centres the popup horizontally over the key, for example a key at x = 100 with width 120
        // and a popup of width 200 gives 100 + (120 - 200) / 2 = 60.
        int offsetX = location[0] + (parent.getWidth() - popup.getWidth()) / 2;
        int offsetY;
        // Only the four-letter keys "PQRS" and "WXYZ" (positions 6 and 8) centre the popup
        // vertically on the key; shorter keys place it from the key's bottom edge up by two popup
        // item heights.
        if (LETTER_LABELS[position].length() > 3) {
            offsetY = location[1] + (parent.getHeight() - popup.getHeight()) / 2;
        } else {
            offsetY = location[1] + parent.getHeight() - popup.getItemHeight() * 2;
        }

        // The popup shows the digit first, for example position 1 gives "2ABC".
        popup.setLetter(NUMBER_LABELS[position] + LETTER_LABELS[position]);
        // Placed on the screen coordinates computed above, using this view only as the window
        // token.
        popup.showAtLocation(this, Gravity.NO_GRAVITY, offsetX, offsetY);
        anchorView = parent;
        anchorView.setVisibility(View.INVISIBLE);
        if (moveListener != null) {
            moveListener.hide();
        }
    }

    private static class KeyViewHolder extends MetroRecyclerView.MetroViewHolder {
        private TextView topLabel;
        private TextView bottomLabel;

        public KeyViewHolder(View view) {
            super(view);
            topLabel = (TextView) view.findViewById(R.id.top);
            bottomLabel = (TextView) view.findViewById(R.id.bottom);
        }
    }

    /**
     * Binds the nine keys from the two label arrays; icons and recycling need no work because each
     * key is only text.
     */
    private static class KeyAdapter extends MetroRecyclerView.MetroAdapter<KeyViewHolder> {
        public KeyAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindIcon(KeyViewHolder holder, int position) {
            // ignored
        }

        @Override
        public void bindItem(KeyViewHolder holder, int position) {
            holder.topLabel.setText(NUMBER_LABELS[position]);
            holder.bottomLabel.setText(LETTER_LABELS[position]);
        }

        @Override
        public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.keyboard_t9_item, parent, false);
            return new KeyViewHolder(view);
        }

        @Override
        public void recycleItem(KeyViewHolder holder) {
            // Unused
        }

        @Override
        public int getItemCount() {
            // Nine keys, one per NUMBER_LABELS entry.
            return NUMBER_LABELS.length;
        }

        private LayoutInflater inflater;
    }
}
