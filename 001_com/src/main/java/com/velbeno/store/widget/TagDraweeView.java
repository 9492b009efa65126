/*
 * Fresco image view that draws a small tag drawable over its image once the image has loaded.
 * initAttributes reads the tag drawable, its position code and four paddings from the styled
 * attributes. setImageURI clears the loaded flag and installs a controller whose listener sets it
 * again when a final image arrives. onDraw draws the tag only when a tag is set, the image is
 * loaded and the view has a size. It takes the tag's intrinsic size, places the shared bounds
 * rectangle by position, and draws the tag over the image.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds;

public class TagDraweeView extends SimpleDraweeView {

    private Drawable tagDrawable;
    private int tagPosition;
    /**
     * Gate for drawing the tag. setImageURI clears it, and the image listener or setDataloaed sets
     * it.
     */
    private boolean loaded;
    private int tagWidth;
    private int tagHeight;
    protected int viewWidth;
    protected int viewHeight;
    private float tagPaddingLeft;
    private float tagPaddingTop;
    private float tagPaddingRight;
    private float tagPaddingBottom;
    /**
     * One rectangle reused on every draw; the layout methods overwrite all four sides.
     */
    protected Rect bounds;
    
    public TagDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public TagDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDraweeView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Width and height are read from the view on each draw, so the tag follows size changes
        // without measuring it separately.
        if (tagDrawable != null && isLoaded() && viewWidth != 0 && viewHeight != 0) {
            measureTag();
            layoutTag();
            drawTag(canvas);
        }
    }

    public void setTagDrawable(int defResId) {
        // -1 removes the tag; any other value is loaded as a drawable resource.
        if (defResId == -1) {
            setTagDrawable(null);
        } else {
            setTagDrawable(getResources().getDrawable(defResId));
        }
    }

    public void setTagDrawable(Drawable drawable) {
        tagDrawable = drawable;
        invalidate();
    }

    private void layoutTag() {
        // Codes are 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 center. Any other
        // value leaves bounds as the previous draw set them, an empty rectangle at first.
        switch (tagPosition) {
            case 0:
                layoutTopLeft();
                break;
            case 1:
                layoutTopRight();
                break;
            case 2:
                layoutBottomLeft();
                break;
            case 3:
                layoutBottomRight();
                break;
            case 4:
                layoutCenter();
                break;
        }
    }

    protected void layoutTopLeft() {
        bounds.left = Math.round(tagPaddingLeft);
        bounds.top = Math.round(tagPaddingTop);
        bounds.right = bounds.left + tagWidth;
        bounds.bottom = bounds.top + tagHeight;
    }

    protected void layoutTopRight() {
        // Paddings are floats rounded to pixels. View width 200, tag 40, right padding 8.4 gives
        // left 152 and right 192.
        bounds.left = viewWidth - tagWidth - Math.round(tagPaddingRight);
        bounds.top = Math.round(tagPaddingTop);
        bounds.right = bounds.left + tagWidth;
        bounds.bottom = bounds.top + tagHeight;
    }

    protected void layoutBottomRight() {
        bounds.left = viewWidth - tagWidth - Math.round(tagPaddingRight);
        // Height 120, tag 30, bottom padding 10 gives top 80 and bottom 110.
        bounds.top = viewHeight - Math.round(tagPaddingBottom) - tagHeight;
        bounds.right = bounds.left + tagWidth;
        bounds.bottom = bounds.top + tagHeight;
    }

    protected void layoutBottomLeft() {
        bounds.left = Math.round(tagPaddingLeft);
        bounds.top = viewHeight - Math.round(tagPaddingBottom) - tagHeight;
        bounds.right = bounds.left + tagWidth;
        bounds.bottom = bounds.top + tagHeight;
    }

    protected void layoutCenter() {
        // View 200x100 with a 40x30 tag gives left 80 and top 35.
        bounds.left = Math.round((viewWidth - tagWidth) / 2f);
        bounds.top = Math.round((viewHeight - tagHeight) / 2f);
        bounds.right = bounds.left + tagWidth;
        bounds.bottom = bounds.top + tagHeight;
    }

    private void drawTag(Canvas canvas) {
        tagDrawable.setBounds(bounds);
        tagDrawable.draw(canvas);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Each attribute that is missing falls back to 0, which places the tag top-left with no
        // padding.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, AppResourceIds.StyleableRes.tag_drawee_view_style, defStyle, 0);
        if (a != null) {
            tagDrawable = a.getDrawable(AppResourceIds.StyleableRes.tag_drawee_view_style_tagIcon);
            tagPosition = a.getInt(AppResourceIds.StyleableRes.tag_drawee_view_style_tagPosition, 0);
            tagPaddingLeft = a.getDimension(AppResourceIds.StyleableRes.tag_drawee_view_style_tagPaddingLeft, 0);
            tagPaddingTop = a.getDimension(AppResourceIds.StyleableRes.tag_drawee_view_style_tagPaddingTop, 0);
            tagPaddingRight = a.getDimension(AppResourceIds.StyleableRes.tag_drawee_view_style_tagPaddingRight, 0);
            tagPaddingBottom = a.getDimension(AppResourceIds.StyleableRes.tag_drawee_view_style_tagPaddingBottom, 0);
            a.recycle();
        }
        loaded = false;
        // Created here because the layout methods write into it and never allocate it.
        bounds = new Rect();
        viewWidth = viewHeight = 0;
    }

    // Marks the image as loaded once the final image has been set, so the tag is drawn
    private com.facebook.drawee.controller.ControllerListener<com.facebook.imagepipeline.image.ImageInfo> imageListener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
            // Only a successful final image sets the flag. Failure callbacks are not overridden,
            // so a failed load leaves the tag hidden.
            if (imageInfo != null) {
                loaded = true;
            }
        }
    };

    @Override
    public void setImageURI(Uri uri) {
        loaded = false;
        // The previous controller is passed as the old controller, and the same listener goes on
        // every new one.
        setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).setControllerListener(imageListener).build());
    }

    private void measureTag() {
        // The tag is drawn at its intrinsic size, so its drawable must report one.
        tagWidth = tagDrawable.getIntrinsicWidth();
        tagHeight = tagDrawable.getIntrinsicHeight();
    }

    protected boolean isLoaded() {
        return loaded;
    }

    public void setDataloaed(boolean loaded) {
        this.loaded = loaded;
    }

}
