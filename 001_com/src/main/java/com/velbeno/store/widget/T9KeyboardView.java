/*
 * An on-screen phone-style T9 keypad made of a top row (clear, 0, delete) built in code and a
 * nine-key panel built from keyRows. Both grids share one select listener and one click listener,
 * which branch on which grid fired. Selection is mirrored between the grids, and KeyboardListener
 * is told about some selections. Clicking a lettered key opens a T9PopupWindow over it showing the
 * digit and letters, and blanks the key while the popup is open. Choosing a character in the popup
 * dismisses it, forwards the character to KeyboardListener, and the dismiss listener restores the
 * key.
 */
package com.velbeno.store.widget;

import com.velbeno.ui.flow.FlowView;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.clientcommon.log.Logger;
import com.velbeno.store.callback.KeyboardListener;

import tv.welrevio.R;

public class T9KeyboardView extends RelativeLayout {
    private static final Logger logger = new Logger(
            "T9KeyboardView");
    /**
     * Each row is {type, digit, letters}, and panel position i is bound to row i. Row 0 has only
     * two entries, which works because bindKeyItem reads item[2] only for the keyboard_t9 type.
     * The last, blank row is used to empty a key while its popup is shown.
     */
    public static final String[][] keyRows = { { "number", "1" },
            { "keyboard_t9", "2", "ABC" }, { "keyboard_t9", "3", "DEF" },
            { "keyboard_t9", "4", "GHI" }, { "keyboard_t9", "5", "JKL" },
            { "keyboard_t9", "6", "MNO" }, { "keyboard_t9", "7", "PQRS" },
            { "keyboard_t9", "8", "TUV" }, { "keyboard_t9", "9", "WXYZ" },
            { "keyboard_t9", "", "" } };
    T9PopupWindow popupWindow = null;
    SimpleGridLayout topGrid = null;
    SimpleGridLayout panelGrid = null;
    View pressedView = null;
    PopupListener popupListener = null;
    KeyboardListener keyboardListener = null;
    private FlowView flowView = null;
    /**
     * A selection in the top grid moves the panel to the same position and reports group 0. Only
     * the panel's first three positions are mirrored back into the top grid, and only positions 6
     * to 8 are reported, as group 1.
     */
    private OnItemSelectListener itemSelectListener = new OnItemSelectListener() {
        @Override
        public final void onItemSelected(ViewGroup viewGroup, int position) {
            if (viewGroup == topGrid) {
                panelGrid.setSelPosition(position);
                if (keyboardListener != null) {
                    keyboardListener
                            .onKeySelected(T9KeyboardView.this, 0, position);
                }
            } else if (viewGroup == panelGrid) {
                if (position < 3) {
                    topGrid.setSelPosition(position);
                }
                if ((position > 5) && (position < 9)
                        && (keyboardListener != null)) {
                    keyboardListener.onKeySelected(
                            T9KeyboardView.this, 1, position);
                }
            }
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public final void onItemClick(ViewGroup viewGroup, View view, int position) {
            if (viewGroup == panelGrid) {
                // Position 0 is the "1" key, which has no letters, so it inputs "1" at once
                // instead of opening the popup.
                if (position > 0) {
                    int[] mLocation = new int[2];
                    view.getLocationOnScreen(mLocation);

                    // The popup is centred horizontally on the key. For example, a key at x=100
                    // with width 120 and a popup of width 300 gives 100 + (120-300)/2 = 10.
                    int mOffsetX = mLocation[0]
                            + (view.getWidth() - popupWindow
                                    .getWidth()) / 2;
                    String[] keyValues = T9KeyboardView.keyRows[position];
                    int mOffsetY = 0;
                    // Four-letter keys (7 and 9) centre the popup vertically on the key.
                    // Three-letter keys place its top two key sizes above the key's bottom; for
                    // example, y=400, height 100 and keySize 80 give 340.
                    if (keyValues[2].length() > 3) {
                        mOffsetY = mLocation[1]
                                + (view.getHeight() - popupWindow
                                        .getHeight()) / 2;
                    } else {
                        mOffsetY = mLocation[1] + view.getHeight()
                                - popupWindow.getKeySize() * 2;
                    }
                    // The popup receives the digit and letters as one string, for example "2ABC".
                    popupWindow.setKeys(keyValues[1]
                            + keyValues[2]);
                    popupWindow.showAtLocation(
                            T9KeyboardView.this, Gravity.NO_GRAVITY,
                            mOffsetX, mOffsetY);

                    // The pressed key is rebound to the blank row so the popup sits over an empty
                    // key; dismissListener restores its own row.
                    pressedView = panelGrid.getKeyItems()[position].view;
                    T9KeyboardView.bindKeyItem(pressedView,
                            T9KeyboardView.keyRows[T9KeyboardView.keyRows.length - 1]);
                    if (popupListener != null) {
                        popupListener.onPopupShow();
                    }
                } else if (keyboardListener != null) {
                    keyboardListener.onInput("1");
                }
            } else if (viewGroup == topGrid) {
                // Top-grid positions match the views built in initViews: 0 clears, 1 inputs "0"
                // and 2 deletes.
                if (0 == position) {
                    keyboardListener.onClear();
                } else if (1 == position) {
                    keyboardListener.onInput("0");
                } else if (2 == position) {
                    keyboardListener.onDelete();
                }
            }
        }
    };
    private T9InputListener inputListener = new T9InputListener() {
        @Override
        public final void onInput(String keyCode) {
            // The popup is dismissed before the character is forwarded, so the pressed key is
            // already restored when the listener runs.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (keyboardListener != null) {
                keyboardListener.onInput(keyCode);
            }
        }
    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public final void onDismiss() {
            // A linear search finds the pressed view's panel index and rebinds keyRows at that
            // index; for example, index 3 gets "4"/"GHI". A view that is not found is left
            // unchanged.
            if (pressedView != null) {
                int mPos = 0;
                while (mPos < panelGrid.getKeyItems().length) {
                    if (pressedView == panelGrid.getKeyItems()[mPos].view) {
                        break;
                    }
                    mPos++;
                }
                if (mPos != panelGrid.getKeyItems().length) {
                    T9KeyboardView.bindKeyItem(pressedView,
                            T9KeyboardView.keyRows[mPos]);
                }
            }
            if (popupListener != null) {
                popupListener.onPopupDismiss();
            }
        }
    };

    public T9KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        // On API level 15 and below, this view and each panel key view use software layers.
        if ((Build.VERSION.SDK_INT <= 15)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.t9_keyboard_view, this);

        topGrid = (SimpleGridLayout) findViewById(R.id.gridview_operations);

        // The three top-row views are built in code, and array index i equals the position the
        // click handler switches on.
        KeyItem[] mKeyItems = new KeyItem[3];

        for (int i = 0; i < mKeyItems.length; ++i) {
            KeyItem mItem = new KeyItem();
            mItem.index = i;

            if (0 == i) {
                Context mContext = getContext();
                Resources mResources = mContext.getResources();
                ImageView mImageView = new ImageView(
                        mContext);
                mImageView
                        .setBackgroundResource(R.drawable.item_normal_bg);
                mImageView
                        .setImageResource(R.drawable.mob_clean_text_selector);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int paddingTop = mResources
                        .getDimensionPixelSize(
                                R.dimen.pdtop_keyboard_clean);
                int paddingBottom = mResources
                        .getDimensionPixelSize(
                                R.dimen.pdbottom_keyboard_clean);
                mImageView.setPadding(mImageView.getPaddingLeft(),
                        paddingTop, mImageView.getPaddingRight(),
                        paddingBottom);
                mItem.view = mImageView;
            } else if (1 == i) {
                Context mContext = getContext();
                Resources mResources = mContext.getResources();
                StyledTextView mTextView = new StyledTextView(
                        mContext);
                mTextView
                        .setBackgroundResource(R.drawable.item_normal_bg);
                int textColor = mResources
                        .getColor(R.color.common_text_white_highlight);
                mTextView.setText("0");
                mTextView.setTextColor(textColor);
                mTextView.setGravity(Gravity.CENTER);
                int textSize = mResources
                        .getDimensionPixelSize(R.dimen.txsize_54);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize);
                mItem.view = mTextView;
            } else if (2 == i) {
                Context mContext = getContext();
                Resources mResources = mContext.getResources();
                ImageView mImageView = new ImageView(
                        mContext);
                mImageView
                        .setBackgroundResource(R.drawable.item_normal_bg);
                mImageView
                        .setImageResource(R.drawable.mob_del_text_selector);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int paddingTop = mResources
                        .getDimensionPixelSize(
                                R.dimen.pdtop_keyboard_delete);
                mImageView.setPadding(mImageView.getPaddingLeft(),
                        paddingTop, mImageView.getPaddingRight(),
                        mImageView.getPaddingBottom());
                mItem.view = mImageView;
            }

            mKeyItems[i] = mItem;
        }

        topGrid.setViewTag(mKeyItems);
        topGrid.setOnItemSelectListener(itemSelectListener);
        topGrid.setOnItemClickListener(itemClickListener);

        panelGrid = (SimpleGridLayout) findViewById(R.id.gridview_t9_keyboard_panel);

        // Nine panel keys are bound to keyRows[0] through keyRows[8]; the blank tenth row is not
        // bound here.
        KeyItem[] mT9KeyItems = new KeyItem[9];

        for (int i = 0; i < mT9KeyItems.length; ++i) {
            KeyItem mItem = new KeyItem();
            View mItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.keyboard_item_view, null);
            if ((Build.VERSION.SDK_INT <= 15)) {
                mItemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            mItem.index = i;
            mItem.view = mItemView;
            bindKeyItem(mItem.view, keyRows[i]);

            mT9KeyItems[i] = mItem;
        }

        panelGrid.setViewTag(mT9KeyItems);
        panelGrid.setOnItemSelectListener(itemSelectListener);
        panelGrid.setOnItemClickListener(itemClickListener);

        // The popup is created after both grids and gets the input and dismiss listeners that tie
        // its lifecycle back to the panel.
        popupWindow = new T9PopupWindow(context);
        popupWindow.setAnimationStyle(R.style.keyboard_popwindow_anim_style);
        popupWindow.setOnInputListener(inputListener);
        popupWindow.setOnDismissListener(dismissListener);

    }

    /**
     * Both known types show the letter layout and hide the operate layout. The "number" type also
     * empties the letter text. Any other type leaves the view as it was.
     */
    static void bindKeyItem(View view, String[] item) {
        View mLetterLayout = view.findViewById(R.id.item_letter_layout);
        TextView mNumTextView = (TextView) view.findViewById(R.id.tv_num);
        TextView mLetterView = (TextView) view
                .findViewById(R.id.tv_t9_letter);

        View mOperateLayout = view.findViewById(R.id.item_operate_layout);
        view.findViewById(R.id.img_desc_icon);
        view.findViewById(R.id.tv_operate_desc);

        String type = item[0];

        if (TextUtils.equals("number", type)) {
            mLetterLayout.setVisibility(View.VISIBLE);
            mOperateLayout.setVisibility(View.INVISIBLE);

            mNumTextView.setText(item[1]);
            mLetterView.setText("");
        } else if (TextUtils.equals("keyboard_t9", type)) {
            mLetterLayout.setVisibility(View.VISIBLE);
            mOperateLayout.setVisibility(View.INVISIBLE);

            mNumTextView.setText(item[1]);
            mLetterView.setText(item[2]);
        }
    }

    /**
     * Clears the FlowView from both grids and from this view, undoing setFlowView.
     */
    public final void releaseFlowView() {
        this.panelGrid.setFlowView(null);
        this.topGrid.setFlowView(null);
        this.flowView = null;
    }

    public final void setFlowView(FlowView flowView) {
        this.flowView = flowView;
        this.panelGrid.setFlowView(this.flowView);
        this.topGrid.setFlowView(this.flowView);
    }

    /**
     * Panel position 4 is bound to keyRows[4], the "5"/"JKL" key, which becomes the selected key
     * before focus is requested.
     */
    public void setDefaultSelected() {
        panelGrid.setChildSelection(4);
        panelGrid.requestFocus();
    }

    public void setKeyViewSelPosition(int position) {
        panelGrid.setSelPosition(position);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setT9PopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setTopViewSelPosition(int position) {
        topGrid.setSelPosition(position);
    }
}
