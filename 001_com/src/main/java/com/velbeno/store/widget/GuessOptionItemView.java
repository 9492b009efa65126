/*
 * A StyledTextView subtype with no behaviour of its own, offering only the one- and two-argument
 * constructors.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GuessOptionItemView extends StyledTextView {

    public GuessOptionItemView(Context context) {
        super(context);
    }

    public GuessOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
