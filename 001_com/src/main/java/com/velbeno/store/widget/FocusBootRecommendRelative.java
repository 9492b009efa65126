/*
 * Relative layout whose focus search sends a down move out of the recommendation list to one of
 * two buttons, chosen by the list's selected position; every other move uses the normal search.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbeno.store.R;
import com.velbeno.ui.MetroRecyclerView;

public class FocusBootRecommendRelative extends RelativeLayout {
    private MetroRecyclerView recommendRecycler;
    private StyledTextView firstButton;
    private StyledTextView secondButton;
    
    public FocusBootRecommendRelative(Context context) {
        super(context);
    }

    public FocusBootRecommendRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusBootRecommendRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public View focusSearch(View focused, int direction) {
        // The three children are looked up on the first search and cached, so the layout must
        // contain recommend_recycler, button1 and button2.
        if (recommendRecycler == null) {
            recommendRecycler = (MetroRecyclerView) findViewById(R.id.recommend_recycler);
            firstButton = (StyledTextView)findViewById(R.id.button1);
            secondButton = (StyledTextView)findViewById(R.id.button2);
        }
        if (direction == FOCUS_DOWN && recommendRecycler.hasFocus()) {
            // Selected positions 0 and 1 go to the first button, position 2 and beyond to the
            // second.
            if (recommendRecycler.getSelectedPosition() < 2) {
                return firstButton;
            } else {
                return secondButton;
            }
        }
        
        return super.focusSearch(focused, direction);
    }
}
