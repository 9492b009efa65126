/*
 * Detail item that adds a progress bar under its text, inflated into this view during initView and
 * given the item text height as its bottom height; callers then forward progress and a numeric
 * download status to that bar.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.velbeno.store.R;

public class DownloadDetailItemView extends AppDetailItemView {
    protected BeeDownloadBar downloadBar;

    public DownloadDetailItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.metro_grid_item_download_bar, this, true);
        int height = getResources().getDimensionPixelSize(R.dimen.app_detail_item_text_height);
        downloadBar = (BeeDownloadBar) findViewById(R.id.item_bee_download_bar);
        downloadBar.setBottomHeight(height);
    }
    
    public void setProgress(float progress) {
        downloadBar.setProgress(progress);
    }
    
    public void setDownloadStatus(int downloadStatus) {
        // Net effect: status 0 hides the bar and every other status shows it; 3 and 4 both map to
        // bar status 2, 5 to 3, 9 to 4, and any other value to 0.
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
