/*
 * A fixed-size grid tile with a poster image, a small status badge and a name label, sized from
 * dimension resources when it is built. The constructor runs initView, which passes the dimensions
 * to layoutItem; layoutItem inflates the layout, finds the three child views and sizes them. After
 * that, loadImage and resetImage drive the poster through Fresco, and setTag picks the badge by
 * comparing the installed version code with a given one. setSelected turns the name's marquee on
 * or off.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.PackageUtils;

import tv.welrevio.R;

public class MetroGridItemView2 extends RelativeLayout {
    protected SimpleDraweeView posterView;
    protected SimpleDraweeView tagView;

    protected TextView nameView;

    public MetroGridItemView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Resetting the hierarchy clears the placeholder, so it is put back before the null URI is
     * set, leaving the tile with only the placeholder showing.
     */
    public final void resetImage() {
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = posterView.getHierarchy();
        hierarchy.reset();
        hierarchy.setPlaceholderImage(new PlaceholderDrawable(getContext()));
        posterView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
    }

    protected void initView(Context context) {
        layoutItem(context,
                getResources().getDimensionPixelSize(R.dimen.metro_grid_item_common_width),
                getResources().getDimensionPixelSize(R.dimen.metro_grid_item_common_height),
                getResources()
                        .getDimensionPixelSize(R.dimen.metro_grid_item_common_icon_width),
                getResources()
                        .getDimensionPixelSize(R.dimen.metro_grid_item_common_icon_height),
                getResources().getDimensionPixelSize(R.dimen.metro_grid_item_text_height),
                getResources().getDimensionPixelSize(
                        R.dimen.metro_grid_item_name_text_size));
    }

    /**
     * The poster is centred vertically in the height left over by the text row. For example,
     * height 300, imgHeight 200 and textHeight 60 give topMargin (300-200-60)/2 = 20; integer
     * division rounds odd remainders down.
     */
    protected void layoutItem(Context context, int width, int height, int imgWidth, int imgHeight,
            int textHeight, int textSize) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.metro_grid_item2, this, true);

        tagView = (SimpleDraweeView) findViewById(R.id.item_tag_view);

        posterView = (SimpleDraweeView) findViewById(R.id.item_drawee_view);
        MarginLayoutParams lp = (MarginLayoutParams) posterView.getLayoutParams();
        lp.width = imgWidth;
        lp.height = imgHeight;
        lp.topMargin = (height - imgHeight - textHeight) / 2;
        posterView.setLayoutParams(lp);

        nameView = (TextView) findViewById(R.id.item_name);
        lp = (MarginLayoutParams) nameView.getLayoutParams();
        lp.height = textHeight;
        nameView.setLayoutParams(lp);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is taken as raw pixels, matching
        // getDimensionPixelSize.
        nameView.setTextSize(0, textSize);

        // This replaces any layout params the tile had, so the parent sizes it to exactly width by
        // height.
        setLayoutParams(new LayoutParams(width, height));
        setBackgroundResource(R.drawable.metro_grid_item_bg);
    }

    public final void loadImage(String iconUrl) {
        // The "setted" tag records that a placeholder is already installed, so repeated loads on
        // the same tile create a PlaceholderDrawable only once.
        if (!"setted".equals(posterView.getTag())) {
            posterView.setTag("setted");
            posterView.getHierarchy().setPlaceholderImage(new PlaceholderDrawable(getContext()));
        }
        posterView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull(iconUrl));
    }

    public void setName(String name) {
        // A null name becomes the empty string, which clears the label.
        nameView.setText(name == null ? "" : name);
    }

    @Override
    public void setSelected(boolean selected) {
        // The name scrolls as a marquee only while the tile is selected; otherwise ellipsizing is
        // switched off.
        if (selected) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameView.setEllipsize(null);
        }
        super.setSelected(selected);
    }

    /**
     * The badge has three outcomes. If the package is installed with a lower version code it shows
     * the upgrade icon; for example, installed 5 against versionCode 7 gives the upgrade icon. If
     * it is installed at the same or a higher version it shows the opened icon. If it is not
     * installed, a null URI clears the badge.
     */
    public void setTag(String pkg, int versionCode) {
        if (PackageUtils.isInstalled(getContext(), pkg)) {
            if (PackageUtils.getVersionCode(getContext(), pkg) < versionCode) {
                this.tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("res:///"
                        + R.drawable.metro_grid_item_upgrade_icon));
            } else {
                this.tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("res:///"
                        + R.drawable.metro_grid_item_opened_icon));
            }
        } else {
            this.tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
        }
    }
}
