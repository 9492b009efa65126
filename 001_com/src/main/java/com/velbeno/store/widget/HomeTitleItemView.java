package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.R;
import com.velbeno.ui.MetroRecyclerView;

/**
 * A home title-bar tab: its name, or its title image when one is given (the focus image while the
 * tab is selected in the focused bar), and a flag (id img_flag) in the corner, hidden at first.
 */
public class HomeTitleItemView extends RelativeLayout implements MetroRecyclerView.SelectableItem {
    private final TextView nameView;
    private final SimpleDraweeView imageView;
    private String titleImgUrl;
    private String focusImgUrl;
    private boolean hasFocus;
    private boolean selected;

    public HomeTitleItemView(Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        nameView.setPadding(24, 8, 24, 8);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView = new SimpleDraweeView(context);
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView flag = new ImageView(context);
        flag.setId(R.id.img_flag);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        flag.setImageDrawable(dot);
        flag.setVisibility(View.GONE);
        LayoutParams flagParams = new LayoutParams(12, 12);
        flagParams.addRule(ALIGN_PARENT_RIGHT);
        addView(flag, flagParams);
    }

    /** Whether the bar has focus when the tab is created; later changes come through setSelected. */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setName(String name, String titleImgUrl, String focusImgUrl) {
        nameView.setText(name);
        this.titleImgUrl = titleImgUrl;
        this.focusImgUrl = focusImgUrl;
        showImage();
    }

    @Override
    public void setSelected(boolean selected, boolean hasFocus) {
        this.selected = selected;
        this.hasFocus = hasFocus;
        nameView.setAlpha(selected ? 1.0f : 0.6f);
        showImage();
    }

    private void showImage() {
        String url = selected && hasFocus && !TextUtils.isEmpty(focusImgUrl) ? focusImgUrl : titleImgUrl;
        boolean image = !TextUtils.isEmpty(url);
        imageView.setVisibility(image ? View.VISIBLE : View.GONE);
        nameView.setVisibility(image ? View.INVISIBLE : View.VISIBLE);
        if (image) {
            imageView.setImageURI(UriUtil.parseUriOrNull(url));
        }
    }
}
