/*
 * Shows the app version in a launch block, and with setUpgradeInfo an upgrade message and the new
 * version name. It starts with no placeholder image and uses block_about_layout unless the XML
 * gives a layoutId.
 */
package com.velbeno.store.widget;

import com.velbeno.clientcommon.util.ChannelUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;

public class LaunchAboutBlockView extends LaunchFrescoBlockView {

    private TextView updateText;
    private TextView versionText;

    public LaunchAboutBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchAboutBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // Runs from the base class constructor after inflation, so the text views are found here
        // rather than in this class's constructor.
        super.initViews();
        updateText = (TextView) findViewById(R.id.tv_update);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The image hierarchy is reset and its placeholder cleared, so the poster area starts
        // blank.
        posterImage.getHierarchy().reset();
        posterImage.getHierarchy().setPlaceholderImage((Drawable)null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.block_about_layout;
    }

    @Override
    public void onDataBound() {
    	super.onDataBound();
        // For the package name "vendor.store" the update line uses app_version_info2; in every
        // other package the layout's own text stays.
        if (TextUtils.equals(BaseApplication.getInstance().getPackageName(), "vendor.store")) {
            updateText.setText(R.string.app_version_info2);
        }
        versionText.setText("V" + ChannelUtil.getVersionName(context));
    }

    public void setUpgradeInfo(String name) {
        // An empty name leaves both texts as they are; otherwise the version text becomes "V" plus
        // the name, for example "V2.1".
        if (!ParamUtils.isEmpty(name)) {
            if (TextUtils.equals(BaseApplication.getInstance().getPackageName(), "vendor.store")) {
                updateText.setText(R.string.app_version_info2);
            } else {
                updateText.setText(R.string.app_upgrade_info);
            }
            versionText.setText("V" + name);
        }
    }
}
