/*
 * A focusable search icon that turns to -270 degrees over 300 ms when it gains focus and back to 0
 * when it loses focus. Before turning, it calls the move listener's onFocusAnimate with scale 1,
 * no rotation and no offset. D-pad left and right presses are consumed and passed to the move
 * listener, and clicks go to the listener given to setOnSearchClick.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import com.velbeno.store.AppResourceIds;

public class SearchIconView extends View {
	
	public interface SearchMoveListener {
	    /**
	     * Called when the search icon gains focus.
	     */
        public void onFocusAnimate(View view, float scale, int degrees, int offset, boolean withAnimation);

        public void onMoveLeft();
        
        public void onMoveRight();
    }
	
	private SearchMoveListener moveListener;
	private int flowPadding;
	private OnClickListener searchClickListener;

	public SearchIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SearchIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public SearchIconView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 20 px on a 1920-pixel-wide screen, scaled by screen width; for example, width 1280 gives
        // round(13.33) = 13.
        flowPadding = Math.round(20 * (dm.widthPixels / 1920f));
        
        setFocusable(true);
        setBackgroundResource(AppResourceIds.DrawableRes.search_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded when it happens, so setOnSearchClick must be called
                // before the first click.
                searchClickListener.onClick(v);
            }
        });
    }
	
	public int getFlowPadding() {
		return flowPadding;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(gainFocus){
			// Cancelling and resetting first makes each focus start the turn from 0, even while
			// the closing turn is still running.
			animate().cancel();
			setRotation(0);
			if(moveListener!=null){
				moveListener.onFocusAnimate(this, 1, 0, 0, true);
			}
			rotateOpen();
		}else{
			rotateClose();
		}
	}
	
	private void rotateOpen() {
		animate().rotation(-270).setDuration(300).start();
	}
	private void rotateClose() {
		animate().rotation(0).setDuration(300).start();
	}
	
	public void setOnSearchMoveToListener(SearchMoveListener moveListener) {
		this.moveListener = moveListener;
	}
	
	public void setOnSearchClick(OnClickListener listener) {
	    this.searchClickListener = listener;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only key-down events are handled; key-up events and other keys go to the default
		// dispatch. A move listener must be set before D-pad events arrive.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			    this.moveListener.onMoveRight();
				return true;
				
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.moveListener.onMoveLeft();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
