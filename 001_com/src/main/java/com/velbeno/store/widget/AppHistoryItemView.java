/*
 * A fixed-size grid cell for one entry of an app's history, showing its version, update date and a
 * status indicator chosen from a download status code. Every setDownloadStatus call first hides
 * all indicators through hideStatusViews, so only the views the new code turns on stay visible.
 * setTag can afterwards show the installed tag when the device has exactly this version; a later
 * setDownloadStatus with any code but 10 hides that tag again.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds.ColorIds;
import com.velbeno.store.AppResourceIds.DimenRes;
import com.velbeno.store.AppResourceIds.DrawableRes;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.AppResourceIds.ViewIds;

public class AppHistoryItemView extends RelativeLayout {
    private TextView versionView;
    private TextView updateTimeView;
    private SimpleDraweeView tagView;
    private ImageView statusImageView;
    private BeeDownloadRadiuBar progressBar;
    private TextView clickInstallView;
    private View statusLayout;

    public AppHistoryItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The cell gives itself fixed pixel dimensions read from two dimension resources and sets
        // its own RelativeLayout params before any parent adds it.
        int height = context.getResources().getDimensionPixelSize(DimenRes.app_history_item_height);
        int width = context.getResources().getDimensionPixelSize(DimenRes.app_history_item_width);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(LayoutIds.item_app_history, this, true);

        this.setLayoutParams(new RelativeLayout.LayoutParams(
                width,
                height));

        versionView = (TextView) this.findViewById(ViewIds.history_version_textview);
        updateTimeView = (TextView) this.findViewById(ViewIds.history_updatetime_textview);
        clickInstallView = (TextView) this.findViewById(ViewIds.history_click_install);
        statusLayout = this.findViewById(ViewIds.status_layout);
        statusImageView = (ImageView) this.findViewById(ViewIds.status_imageview);
        tagView = (SimpleDraweeView) this.findViewById(ViewIds.item_tag_view);
        tagView.setImageURI(UriUtil.parseUriOrNull("res:///" + DrawableRes.tag_intalled));
        progressBar = (BeeDownloadRadiuBar) this.findViewById(ViewIds.history_progress_bar);
        progressBar.setBgColor(context.getResources().getColor(ColorIds.history_bar_bg));
        progressBar.setProgressColor(context.getResources().getColor(ColorIds.history_bar_progress_color));

        this.setBackgroundResource(DrawableRes.metro_grid_item_bg);
    }

    public void setVersion(String version) {
        versionView.setText(getContext().getString(StringIds.version_v, version));
    }

    /**
     * Null or empty input keeps the previous text; a value with no blank is shown whole, and one
     * starting with a blank shows an empty part.
     */
    public void setUpdateTime(String updateTime) {
        try {
            if (!TextUtils.isEmpty(updateTime)) {
                // only the date part before the first blank is shown
                String[] times = updateTime.split(" ");
                updateTimeView.setText(getContext().getString(StringIds.app_update, times[0]));
            }
        } catch (Exception e) {
            // Any exception while formatting is printed and swallowed, so the old text stays on
            // screen.
            e.printStackTrace();
        }
    }

    public void setProgress(float progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Code 1 shows the ring alone, 2 the install label, 3 to 5 the pause icon with the ring, 9 the
     * wait icon with the ring and 10 the installed tag; any other code leaves every indicator
     * hidden.
     */
    public void setDownloadStatus(int status) {
        hideStatusViews();
        switch (status) {
        case 1:
            progressBar.setVisibility(View.VISIBLE);
            break;
        case 2:
            clickInstallView.setVisibility(View.VISIBLE);
            break;
        case 3:
        case 4:
        case 5:
            statusLayout.setVisibility(View.VISIBLE);
            statusImageView.setImageResource(DrawableRes.history_status_pause);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case 9:
            progressBar.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusImageView.setImageResource(DrawableRes.history_status_wait);
            break;
        case 10:
            tagView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Acts only when the installed version equals versionCode exactly, e.g. installed 7 with
     * versionCode 7; installed 6 or 8, or not installed, leaves the current indicators untouched.
     */
    public void setTag(String packageName, int versionCode) {
        if (InstallHelper.isAppInstalled(getContext(),packageName)
                && InstallHelper.getInstalledVersionCode(getContext(),packageName) == versionCode) {
            hideStatusViews();
            tagView.setVisibility(View.VISIBLE);
        } 
    }

    /**
     * Resets the four views that setDownloadStatus and setTag switch on, so a new status never
     * keeps an indicator from the previous one.
     */
    private void hideStatusViews() {
        progressBar.setVisibility(View.GONE);
        clickInstallView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
    }
}
