/*
 * Steers D-pad focus between a three-tab header and up to three lists below it. When focus moves
 * up, focusSearch records which list held it. When focus later moves down from the tabs,
 * focusSearch returns that list instead of the default search result. setInit makes the first list
 * the target before any upward move.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbeno.store.AppResourceIds;
import com.velbeno.ui.MetroRecyclerView;

public class RankListRelativeLayout extends RelativeLayout{
    private AppThreeTabView tabView;
    private MetroRecyclerView firstRecycler;
    private MetroRecyclerView secondRecycler;
    private MetroRecyclerView thirdRecycler;
    /**
     * 0 means no list has been recorded yet; 1 to 3 map to the lists tagged recycle0 to recycle2.
     */
    private int currentRecyclerIndex=0;
    public RankListRelativeLayout(Context context) {
        super(context);
    }
    public RankListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankListRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
    }
    public void setInit(){
        currentRecyclerIndex=1;
    }
    // Remembers which list focus left upwards from, and sends focus moving down from the tabs back to it.
    @Override
    public View focusSearch(View focused, int direction) {
        // The views are looked up again on every search, so lists attached after construction are
        // found. A tag with no matching view gives null, and that list is skipped.
        tabView=(AppThreeTabView) findViewById(AppResourceIds.ViewIds.app_tab_view);
        firstRecycler=(MetroRecyclerView) findViewWithTag("recycle"+0);
        secondRecycler=(MetroRecyclerView) findViewWithTag("recycle"+1);
        thirdRecycler=(MetroRecyclerView) findViewWithTag("recycle"+2);
        if (direction==View.FOCUS_DOWN){
            if (tabView.hasFocus()){
                if (currentRecyclerIndex==1&&firstRecycler!=null){
                    return firstRecycler;
                }else if (currentRecyclerIndex==2 &&secondRecycler!=null){
                    return secondRecycler;
                }else if (currentRecyclerIndex==3 &&thirdRecycler!=null){
                    return thirdRecycler;
                }
            }
        }else if (direction==View.FOCUS_UP){
            // Upward moves only record the index; the default search still decides where focus
            // goes.
            if (firstRecycler!=null && firstRecycler.hasFocus()){
                currentRecyclerIndex=1;
            }
            if (secondRecycler!=null && secondRecycler.hasFocus()){
                currentRecyclerIndex=2;
            }
            if (thirdRecycler!=null && thirdRecycler.hasFocus()){
                currentRecyclerIndex=3;
            }
        }
        return super.focusSearch(focused, direction);
    }
}
