/*
 * A layout holding the search icon view plus a guide overlay that is inflated only while a stored
 * preference flag is true. Every construction writes that flag back to false, so the guide appears
 * on the first construction and not afterwards. Left and right D-pad presses are caught in
 * dispatchKeyEvent and sent to the move listener. The listener must therefore be set through
 * setOnSearchMoveToListener before such keys arrive.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.config.ConfigStore;

import tv.welrevio.R;

public class SearchIconLayout extends RelativeLayout {

    private SearchIconView searchIconView;
    private ViewStub guideStub;
    private boolean guideVisible;

    private SearchMoveToListener moveToListener;

    public SearchIconLayout(Context paramContext) {
        super(paramContext);
        initView(paramContext);
    }

    public SearchIconLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initView(paramContext);
    }

    public SearchIconLayout(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initView(paramContext);
    }

    private void initView(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.search_icon_layout, this, true);

        // When the key is absent the flag defaults to true, so the first layout ever built shows
        // the guide.
        guideVisible = ((Boolean) ConfigStore.getInstance(getContext()).getValue(4,
                "prefs_key_guide_page", Boolean.valueOf(true))).booleanValue();
        if (guideVisible) {
            guideStub = ((ViewStub) findViewById(R.id.viewstub_guide_layout));
            guideStub.inflate();
        }
        // The flag is cleared whether or not the guide was inflated, so any later SearchIconLayout
        // skips the guide.
        ConfigStore.getInstance(getContext()).putValue(4,
                "prefs_key_guide_page", Boolean.valueOf(false));

        searchIconView = (SearchIconView) findViewById(R.id.search_icon_view);
    }

    /**
     * Returns true only when this call hides the guide. guideStub is set whenever guideVisible is
     * true. Once a ViewStub is inflated, setVisibility on it applies to the inflated view.
     */
    public final boolean dismissGuide() {
        if (guideVisible) {
            guideVisible = false;
            guideStub.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public final int getIconPosition() {
        return searchIconView.getIconPosition();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key-down events for left and right are consumed; returning true keeps them from
        // reaching the child views. Key-ups and all other keys go through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                moveToListener.onMoveRight();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                moveToListener.onMoveLeft();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnSearchMoveToListener(SearchMoveToListener listener) {
        moveToListener = listener;
        // The same listener is also handed to the inner icon view, so moves raised there and here
        // reach one receiver.
        searchIconView.setOnMoveToListener(listener);
    }
}
