/*
 * Compound view that inflates a head image, a title and a focus decoration, and fills them from
 * two XML attributes: an icon resource used as the image placeholder and a default title.
 * setImgHead loads an image in place of the placeholder, and setResetHead restores both defaults.
 * Focus changes are passed to the decoration view and mirrored in the title's selected state.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.R;

public class HeadFocusView extends RelativeLayout {
    private LotteryBtnFocusView focusView;
    private SimpleDraweeView headImage;
    private TextView titleView;

    private int iconResId;
    private String headText;
    

    public HeadFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before initViews because initViews applies iconResId and headText;
        // without attributes the icon id is 0 and the text null.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadFocusView);
            iconResId = a.getResourceId(R.styleable.HeadFocusView_icon_head, 0);
            headText = a.getString(R.styleable.HeadFocusView_text_head);
            a.recycle();
        }
        initViews(context);
    }

    public HeadFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lottery_head_focus_view, this, true);
        focusView = (LotteryBtnFocusView) findViewById(R.id.btn_focus_view);
        headImage = (SimpleDraweeView) findViewById(R.id.img_head);
        headImage.getHierarchy().setPlaceholderImage(iconResId);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText(headText);
    }
    
    // 设置头像图片
    public void setImgHead(String uri) {
        headImage.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull(uri));
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusView.setFocus(gainFocus);
        if(gainFocus){
            titleView.setSelected(true);
        }else{
            titleView.setSelected(false);
        }
        
    }
    
    // 恢复默认头像和标题文本
    public void setResetHead() {        
        // The hierarchy reset clears the loaded image before the placeholder is applied again, so
        // the original icon shows.
        headImage.getHierarchy().reset();
        headImage.getHierarchy().setPlaceholderImage(iconResId);
        titleView.setText(headText);
    }

    // 设置标题文本
    public void setText(int textResId) {
        titleView.setText(textResId);
    }

}
