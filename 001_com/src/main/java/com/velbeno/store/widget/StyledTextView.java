/*
 * A text view that uses the application's custom typeface when it is enabled, repeats its marquee
 * without limit, and passes every text it receives through CommonUtils.insertDashSpace before
 * display.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.utils.CommonUtils;

public class StyledTextView extends AppCompatTextView {
    

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledTextView(Context context) {
        this(context, null);
    }
    
    public void setPartTextColor(int colorRes, String... highlights) {
        CommonUtils.highlightText(this, colorRes, highlights);
    }

    private void applyStyle() {
        if(BaseApplication.getInstance().useCustomFont)
            setTypeface(BaseApplication.getInstance().customTypeface);

        // A repeat limit of -1 makes the marquee repeat indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView's other setText overloads funnel into this one, so all text set on the view is
     * transformed.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(CommonUtils.insertDashSpace(text), type);
    }
}
