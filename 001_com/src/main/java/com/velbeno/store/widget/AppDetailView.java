/*
 * Detail header for one app. The constructor inflates the layout and looks up its views. setData
 * then fills it from an AppDetailInfo: name, a size and version line, a styled summary, badge
 * icons, controller-type icons and an optional tip. The summary view takes focus and clicks. Focus
 * is forwarded to the hosting context's FlowController when one is provided, and a click opens the
 * full summary in a dialog built from the data last passed to setData.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppDetailInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.dialog.AppDescDialogFragment;
import com.velbeno.store.utils.CommonUtils;

public class AppDetailView extends RelativeLayout {
    private StyledTextView nameView;
    private StyledTextView infoView;
    private StyledTextView descView;
    private ImageView safecartIcon;
    private ImageView reviewIcon;
    private ImageView adIcon;
    private StyledTextView recommendView;
    private ImageView telecontrolIcon;
    private ImageView handleIcon;
    private ImageView mouseIcon;
    private ImageView phoneIcon;
    private AppDetailInfo itemData;

    private Context context;

    private View reviewMargin;
    private View adMargin;
    /**
     * Null when the context does not implement FlowControllerProvider; focus changes on the
     * summary then do nothing.
     */
    private FlowController focusHandler;

    /**
     * Time of the last accepted summary click, used to ignore repeat clicks.
     */
    private long lastClickTime = 0;

    public AppDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, AppResourceIds.LayoutIds.app_detail_view, this);
        if (context instanceof FlowController.FlowControllerProvider) {
            focusHandler = ((FlowController.FlowControllerProvider)context).getFlowController();
        }

        nameView = (StyledTextView)findViewById(AppResourceIds.ViewIds.app_name);
        infoView = (StyledTextView)findViewById(AppResourceIds.ViewIds.app_detail_info);
        descView = (StyledTextView)findViewById(AppResourceIds.ViewIds.app_desc);
        recommendView = (StyledTextView) findViewById(AppResourceIds.ViewIds.recommend_tip);

        telecontrolIcon = (ImageView) findViewById(AppResourceIds.ViewIds.id_telecontrol);
        handleIcon = (ImageView) findViewById(AppResourceIds.ViewIds.id_handle);
        mouseIcon = (ImageView) findViewById(AppResourceIds.ViewIds.id_mouse);
        phoneIcon = (ImageView) findViewById(AppResourceIds.ViewIds.id_phone);

        safecartIcon = (ImageView)findViewById(AppResourceIds.ViewIds.safecart_img);
        reviewIcon = (ImageView)findViewById(AppResourceIds.ViewIds.review_img);
        adIcon = (ImageView)findViewById(AppResourceIds.ViewIds.ad_img);
        reviewMargin = findViewById(AppResourceIds.ViewIds.review_margin_view);
        adMargin = findViewById(AppResourceIds.ViewIds.ad_margin_view);

        descView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (focusHandler != null) {
                    // The shape is set before scrollToView, so the controller already has it when
                    // it moves to the summary view.
                    focusHandler.setNextShape(1);
                    focusHandler.scrollToView(view, 1.0F, 0, 0, true);
                }
            }
        });

        descView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Clicks that come no more than 1000 ms after the last accepted one are dropped.
                // For example, clicks at 0, 600 and 1200 ms open the dialog at 0 and 1200 only,
                // since 600 - 0 is not over 1000.
                if (now - lastClickTime > 1000) {
                    AppDescDialogFragment screen = (AppDescDialogFragment) AppDescDialogFragment
                            .instantiate(getContext(), AppDescDialogFragment.class.getName());
                    // itemData is read here, so setData must have run before the first click.
                    screen.setContent(itemData.getSummary(), itemData.getDeveloper());
                    // The context is cast to FragmentActivity, so this view must be hosted in one.
                    screen.show(((FragmentActivity) AppDetailView.this.context).getSupportFragmentManager(), "screen");
                    lastClickTime = now;
                }
            }
        });
    }

    @SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
    public void setData(AppDetailInfo data) {
        itemData = data;
        AppInfo appInfo = data.getApp();

        // Device icons are only ever made visible further down, so they are hidden first to drop
        // any left from earlier data.
        hideDeviceIcons();

        nameView.setText(appInfo.getTitle());

        String apkSize = CommonUtils.formatSize(appInfo.getApkSize());
        // If formatting the info line fails, the exception is printed and the previous text stays
        // in place.
        try {
            infoView.setText(context.getString(AppResourceIds.StringIds.app_detail_info,
                    apkSize, appInfo.getVersionName(), appInfo.getUpdateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first four characters of the formatted summary are enlarged 1.38 times and the first
        // five are turned white. setSpan needs the trimmed string to be at least five characters
        // long.
        SpannableString desc = new SpannableString(
                context.getString(AppResourceIds.StringIds.app_desc, data.getSummary()).trim());
        desc.setSpan(new RelativeSizeSpan(1.38f), 0, 4, 0);
        desc.setSpan(new ForegroundColorSpan(0xffffffff), 0, 5, 0);
        descView.setText(desc);

        if (data.isRecommended()) {
            safecartIcon.setVisibility(View.VISIBLE);
        } else {
            safecartIcon.setVisibility(View.GONE);
        }

        // Margins sit between adjacent badges. The review margin shows only when the safecart
        // badge comes before it, and the ad margin shows when either earlier badge is visible. For
        // example, with recommended false, featured true and isNew false, the review badge shows
        // without a margin and the ad badge shows with one.
        if (data.isFeatured()) {
            reviewIcon.setVisibility(View.VISIBLE);
            if (data.isRecommended()) {
                reviewMargin.setVisibility(VISIBLE);
            } else {
                reviewMargin.setVisibility(GONE);
            }
        } else {
            reviewIcon.setVisibility(View.GONE);
            reviewMargin.setVisibility(GONE);
        }

        if (!data.isNew()) {
            adIcon.setVisibility(View.VISIBLE);
            if (data.isRecommended() || data.isFeatured()) {
                adMargin.setVisibility(VISIBLE);
            } else {
                adMargin.setVisibility(GONE);
            }
        } else {
            adIcon.setVisibility(View.GONE);
            adMargin.setVisibility(GONE);
        }
        // Controller-type icons are shown only when touch input is off. The value from
        // getUpdateLog is read as comma-separated codes 0 to 3, each turning on one icon. For
        // example, "0, 2" shows the telecontrol and mouse icons; unknown codes are ignored.
        if (!BaseApplication.getInstance().isTouchEnabled()) {
            String operatingDevices = data.getUpdateLog();

            if (operatingDevices != null && operatingDevices.length() > 0) {
                String[] devices = operatingDevices.split(",");
                for (String device : devices) {
                    if ("0".equals(device.trim())) {
                        telecontrolIcon.setVisibility(View.VISIBLE);
                    } else if ("1".equals(device.trim())) {
                        handleIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(device.trim())) {
                        mouseIcon.setVisibility(View.VISIBLE);
                    } else if ("3".equals(device.trim())) {
                        phoneIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            hideDeviceIcons();
        }
        
        // An empty value hides and clears the tip; otherwise the value from getIconUrl is shown as
        // its text.
        String detailUrl = data.getIconUrl();
        if(ParamUtils.isEmpty(detailUrl)) {
            recommendView.setVisibility(GONE);
            recommendView.setText(""); 
        } else {
            recommendView.setVisibility(VISIBLE);
            recommendView.setText(detailUrl);
        }
    }

    private void hideDeviceIcons() {
        telecontrolIcon.setVisibility(View.GONE);
        handleIcon.setVisibility(View.GONE);
        mouseIcon.setVisibility(View.GONE);
        phoneIcon.setVisibility(View.GONE);
    }
}
