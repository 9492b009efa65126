/*
 * Grid item that adds a progress bar once the parent has laid out its views, putting it in the
 * same container as the name view and using the text bottom margin as its bottom height; progress
 * and download status are then forwarded to that bar.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbeno.store.R;

public class DownloadItemView extends MetroGridItemView {
    private BeeDownloadBar downloadBar;

    public DownloadItemView(Context context) {
        super(context);
    }

    @Override
    protected void layoutViews(Context context, int itemWidth, int itemHeight, int textFrom,
            int textFromRightMargin, int textFromBottomMargin, int textSize) {
        super.layoutViews(context, itemWidth, itemHeight, textFrom, textFromRightMargin,
                textFromBottomMargin, textSize);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent's layoutViews must run first, because nameView's parent is the inflation
        // target.
        inflater.inflate(R.layout.metro_grid_item_download_bar, (ViewGroup) nameView.getParent(), true);
        downloadBar = (BeeDownloadBar) findViewById(R.id.item_bee_download_bar);
        downloadBar.setBottomHeight(textFromBottomMargin);
    }
    
    public void setProgress(float progress) {
        downloadBar.setProgress(progress);
    }
    
    public void setDownloadStatus(int downloadStatus) {
        // Overall, status 0 hides the bar and all others show it; the switch then maps 3 and 4 to
        // bar status 2, 5 to 3, 9 to 4 and anything else to 0.
        if (downloadBar.getVisibility() == VISIBLE && downloadStatus == 0) {
            
        } else {
            downloadBar.setVisibility(VISIBLE);    
        }
        switch (downloadStatus) {
        case 0:
            downloadBar.setVisibility(GONE);
            break;
        case 3:
            downloadBar.setStatus(2);
            break;
        case 4:
            downloadBar.setStatus(2);
            break;
        case 5:
            downloadBar.setStatus(3);
            break;
        case 9:
            downloadBar.setStatus(4);
            break;
        default:
            downloadBar.setStatus(0);
            break;
        }
    }
}
