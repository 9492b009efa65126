/*
 * Shows two sort buttons, one for time and one for popularity, and keeps the current sort type in
 * sortType, where 1 is time and 0 is popularity. The selected button has a small scaled icon after
 * its label. refreshLabels builds that icon once, and setLabelWithIcon reuses it. A click changes
 * the type and then notifies the SortTypeChangeListener. D-pad left and right only ask the
 * listener for the other type, and regaining focus reports the current type again. The listener is
 * called without a null check, so setOnSortTypeChangeListener must run before the view can be
 * clicked, focused or receive keys.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds.DimenRes;
import com.velbeno.store.AppResourceIds.DrawableRes;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;

public class StateChangeView extends RelativeLayout implements View.OnClickListener{

    public StateChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    public StateChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public StateChangeView(Context context) {
        super(context);
        initView(context);
    }
    
    /**
     * Receives the button that matches the reported type, together with that type: 1 for time, 0
     * for popularity.
     */
    public interface SortTypeChangeListener {
        void onSortTypeChanged(View view, int sortType);
    }
    
    public int getCurrentSortType() {
        return sortType;
    }
    
    /**
     * Stores the type first, then moves the icon and the selected state to the matching button;
     * the other button gets plain text. A value other than 0 or 1 is stored but leaves both
     * buttons unchanged. This method does not notify the listener.
     */
    public void setCurrentType(int type) {
        sortType = type;
        if (type == 1) {
            setLabelWithIcon(byTimeView, getContext().getString(StringIds.str_newest));
            byHotView.setText(StringIds.str_hotest);
            byTimeView.setSelected(true);
            byHotView.setSelected(false);
        } else if(type == 0) {
            setLabelWithIcon(byHotView, getContext().getString(StringIds.str_hotest));
            byTimeView.setText(StringIds.str_newest);
            byTimeView.setSelected(false);
            byHotView.setSelected(true);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw");
        super.onDraw(canvas);
    }
    
    /**
     * Runs from every constructor. The buttons must exist before refreshLabels writes their
     * labels, and sortIcon is built there before any setCurrentType call can use it.
     */
    void initView(Context context) {
        inflate(context, LayoutIds.change_state_layout, this);
        byTimeView = (StyledTextView) findViewById(ViewIds.btn_bytime);
        byHotView = (StyledTextView) findViewById(ViewIds.btn_byhot);
        
        byTimeView.setOnClickListener(this);
        byHotView.setOnClickListener(this);
        
        byTimeView.setBackgroundResource(DrawableRes.category_sort_bytime_button_bg);
        byHotView.setBackgroundResource(DrawableRes.category_sort_byhot_button_bg);
        // With the default sortType of 1, this puts the icon on the time button.
        refreshLabels();
        //加上一个假的通知
        setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the view gains focus, this restores the selection for the stored type and
                // reports that type again, even though it has not changed. Losing focus does
                // nothing.
                if (hasFocus) {
                    if (sortType == 1) {
                        byTimeView.setSelected(true);
                        byHotView.setSelected(false);
                        sortTypeListener.onSortTypeChanged(byTimeView, sortType);
                    } else {
                        byHotView.setSelected(true);
                        byTimeView.setSelected(false);
                        sortTypeListener.onSortTypeChanged(byHotView, sortType);
                    }
                } 
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // The type is updated before the listener is notified, so a listener that calls
        // getCurrentSortType already sees the new value.
        if (v == byTimeView) {
            setCurrentType(1);
            sortTypeListener.onSortTypeChanged(byTimeView, sortType);
        } else if (v == byHotView) {
            setCurrentType(0);
            sortTypeListener.onSortTypeChanged(byHotView, sortType);
        }
    }
    
    public void setText(){
        
    }
    
    /**
     * Left and right keys switch between the two sort types while this view has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEvent");
        if (hasFocus()) {
            int keycode = event.getKeyCode();
            Log.i(TAG, "Has focus."+keycode);
            // Only a key-down press that crosses to the other button is consumed. The stored
            // sortType is not changed here, so the buttons update only if the listener calls
            // setCurrentType. Left while on time, right while on popularity, key-up events and all
            // other keys go to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (sortType == 0) {
                        sortTypeListener.onSortTypeChanged(byTimeView, 1);
                        return true;
                    }
                }else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (sortType == 1) {
                        sortTypeListener.onSortTypeChanged(byHotView, 0);
                        return true;
                    }
                }
            }
        } else {
            Log.i(TAG, "NO focus");
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * rebuilds the sort icon and the labels of both buttons
     */
    void refreshLabels() {
        // The icon is square, with both sides taken from one dimension, and it is scaled only if
        // the drawable is larger.
        int mImageSize= getResources().getDimensionPixelSize(DimenRes.sort_imageview_size); 
        // sortIcon must be set before the labels below, because setLabelWithIcon wraps it in a new
        // ImageSpan each time.
        sortIcon = scaleDrawableToBitmap(getResources().getDrawable(DrawableRes.sort_category_select), mImageSize, mImageSize);
        if (sortType == 1) {
            setLabelWithIcon(byTimeView, getContext().getString(StringIds.str_newest));
            byHotView.setText(StringIds.str_hotest);
        } else if(sortType == 0) {
            setLabelWithIcon(byHotView, getContext().getString(StringIds.str_hotest));
            byTimeView.setText(StringIds.str_newest);
        }
    }
    
    private void setLabelWithIcon(TextView view, String label) {
        // ALIGN_BASELINE puts the bottom of the icon on the text baseline.
        ImageSpan span = new ImageSpan(getContext(), sortIcon, DynamicDrawableSpan.ALIGN_BASELINE);
        // The span covers all four placeholder characters (0 to 4), so they draw as the bitmap
        // instead of text. A label such as "Newest" becomes "Newest " followed by the icon.
        SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(label+" ");
        view.append(spanString);
    }
    
    /**
     * scale the drawable down to fit the desired size, keeping its aspect ratio.
     * @param drawable  the requested drawable
     * @param mRequestWidth  desired width
     * @param mRequestHeight  desired height
     * @return the scaled drawable in bitmap
     */
    private Bitmap scaleDrawableToBitmap(Drawable drawable, int mRequestWidth, int mRequestHeight) {
        Bitmap bitMap;
        //show log
        Log.d(TAG,"理想宽高："+ mRequestWidth+":"+ mRequestHeight);
        int drawableWidth=drawable.getIntrinsicWidth();
        int drawableHeight=drawable.getIntrinsicHeight();
        Log.d(TAG,"原图宽高："+ drawableWidth +":"+drawableHeight);
        float mScale;
        // This method only shrinks: a drawable that fits in both directions is copied at its own
        // size and never enlarged.
        if(drawableWidth > mRequestWidth || drawableHeight > mRequestHeight){
            //if the width of bitmap is large than the requested or the length is larger than the requested needs to be scale(zoom)
            Bitmap mOrigBitMap=drawableToBitmap(drawable);
            // The smaller of the two ratios keeps the aspect ratio and fits both limits. A 64x48
            // drawable asked into 32x32 gives ratios 0.5 and about 0.67, so it is scaled by 0.5 to
            // 32x24.
            Matrix mMatrix=new Matrix();
            //scale to two lengths
            mScale=Math.min((float)mRequestWidth/(float)drawableWidth,(float)mRequestHeight/(float)drawableHeight);
            mMatrix.setScale(mScale,mScale);//set the scale of width and scale of length
            //intercept map to the desired size of bitmap
            Bitmap mTempBitmap=Bitmap.createBitmap(mOrigBitMap,0,0,drawableWidth,drawableHeight,mMatrix,true);
            bitMap=mTempBitmap;
        }else{
            Log.d(TAG,"不需要缩放...");
            bitMap = drawableToBitmap(drawable);
        }
        return bitMap;
    }
    
    /**
     * paint the drawable into a bitmap of its intrinsic size
     * @param drawable the drawable to paint
     * @return bitMap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic width and height, because both are used
        // directly as the bitmap size. A drawable that is not opaque gets ARGB_8888 to keep its
        // transparency; an opaque one uses RGB_565, which has no alpha and half the bytes per
        // pixel.
        int drawableWidth=drawable.getIntrinsicWidth();
        int drawableHeight=drawable.getIntrinsicHeight();
        //use drawable to create a bitmap from scratch.
        //the size of the bitmap is the size of the drawable
        Bitmap bitMap=Bitmap.createBitmap(
                drawableWidth,
                drawableHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        //draw the drawable onto the bitmap of the canvas
        Canvas canvas=new Canvas(bitMap);
        //bound the length of the drawable 
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        
        // The setBounds call above is required: a drawable draws into its current bounds, which
        // are empty by default, so without it the bitmap would stay blank.
        drawable.draw(canvas);//draw
        return bitMap;
    }
    
    public void setOnSortTypeChangeListener(SortTypeChangeListener listener) {
        sortTypeListener = listener;
    }
    
    /**
     * Notified on clicks, on focus gain, and on left and right key presses.
     */
    SortTypeChangeListener sortTypeListener;
    
    private StyledTextView byTimeView;
    private StyledTextView byHotView;
    
    // 1 sorts by time, 0 sorts by popularity
    private int sortType = 1;
    
    /**
     * The icon bitmap shared by every ImageSpan this view creates; it is rebuilt only in
     * refreshLabels.
     */
    private Bitmap sortIcon;
    
    private static final String TAG = "StateChangeView";
    /**
     * Returns true only while one of the two buttons actually holds focus, not whether the view
     * could take focus.
     */
    @Override
    public boolean hasFocusable() {
        return byHotView.hasFocus() || byTimeView.hasFocus();
    }
    /**
     * Applies the flag to the container and both buttons, and ties the buttons' clickability to
     * it, so an unfocusable view also ignores clicks on them.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        byHotView.setFocusable(focusable);
        byHotView.setClickable(focusable);
        byTimeView.setFocusable(focusable);
        byTimeView.setClickable(focusable);
    }
}
