/*
 * Renders a launcher tile with a title, a Fresco poster and an optional corner tag that marks an
 * installed app as updatable. initViews caches the three child views and, unless posterHide is
 * set, gives the poster a rounded placeholder. onDataBound then fills the title and poster and
 * recomputes packageName and versionCode from the bound extras. refreshUpdateTag and
 * clearUpdateTag compare against those two fields, so they act only on what the last bind stored.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.ExtraBlock;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.UrlConfig;

public class LaunchFrescoBlockView extends LaunchBaseBlockView {
	protected SimpleDraweeView posterImage;
	protected SimpleDraweeView posterTagImage;
	private TextView titleView;
	private String packageName; 
	private int versionCode;

	public LaunchFrescoBlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LaunchFrescoBlockView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setFocusable(true);
		titleView = (TextView) findViewById(AppResourceIds.ViewIds.title);
		posterImage = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.poster_img);
		posterTagImage=(SimpleDraweeView)findViewById(AppResourceIds.ViewIds.poster_img_tag);
		
		// A view missing from the inflated layout comes back null, so each use of these views is
		// guarded.
		if(posterImage!=null&&!posterHide){
		posterImage.getHierarchy().setPlaceholderImage(new RoundedBorderDrawable(context));
		}
	}

	@Override
	protected int getLayoutId() {
		return AppResourceIds.LayoutIds.block_fresco_layout;
	}

	@Override
	public void onDataBound() {
		if (titleView != null) {
			titleView.setText(titleName);
		}

		if (!ParamUtils.isEmpty(iconUrl) && posterImage != null) {
			final String url=UrlConfig.buildMainUrl(iconUrl);
			
			// Load the poster only once the view has been laid out, so it can be resized to fit
			getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener runs on every layout pass and unregisters itself only once
						// the view has a nonzero size, so the poster loads once, at the view's
						// real pixel size.
						if (getWidth() > 0 && getHeight() > 0) {
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
							if(getWidth()!=0&&getHeight()!=0){
								Uri uri=UriUtil.parseUriOrNull(url);
							    CommonUtils.resizeImage(posterImage, uri,getWidth(),getHeight());
							}
						}
					}
				});
		}
		
		// packageName and versionCode are reset on every bind, so a bind whose extras omit them
		// carries no values from the previous bind.
		packageName=null;
		versionCode=0;
		if(posterTagImage!=null&&extras!=null&&!extras.isEmpty()){
			// When the extras hold several entries with the same name, the last one wins.
			for(ExtraBlock block:extras){
				if(TextUtils.equals(block.getName(), "packageName")){
					packageName=block.getValue();
				}else if(TextUtils.equals(block.getName(),"versionCode")){
					try{
						// A non-numeric versionCode is skipped; a value of 0 or less suppresses the
						// update tag below.
						versionCode=Integer.parseInt(block.getValue());
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
			
			// Example: the extras give versionCode 12 and the installed copy reports 10, so the
			// update tag is shown; if the installed copy reports 12, or the package is not
			// installed, the tag is cleared.
			if(!TextUtils.isEmpty(packageName)&&versionCode>0
					&&InstallHelper.isInstalled(getContext(), packageName)&&InstallHelper.getVersionCode(getContext(), packageName)<versionCode){
				posterTagImage.setImageURI(UriUtil.parseUriOrNull("res:///"+AppResourceIds.DrawableRes.tag_update));
			}else{
				posterTagImage.setImageURI(UriUtil.parseUriOrNull((String)null));
			}
		}else if(posterTagImage!=null){
			posterTagImage.setImageURI(UriUtil.parseUriOrNull((String)null));
		}
		
	}
	
	/**
	 * Only ever sets the tag, and only for the package this tile was last bound to with a positive
	 * versionCode; a call for any other package is ignored.
	 */
	public void refreshUpdateTag(String packageName){
		if(posterTagImage!=null&&TextUtils.equals(packageName, this.packageName)&&this.versionCode>0){
			if(InstallHelper.isInstalled(getContext(), this.packageName)&&InstallHelper.getVersionCode(getContext(), this.packageName)<this.versionCode){
				posterTagImage.setImageURI(UriUtil.parseUriOrNull("res:///"+AppResourceIds.DrawableRes.tag_update));
			}
		}
	}
	
	/**
	 * Clears the tag whenever the package matches the bound one, without checking versions.
	 */
	public void clearUpdateTag(String packageName){
		if(posterTagImage!=null&&TextUtils.equals(packageName, this.packageName)){
			posterTagImage.setImageURI(UriUtil.parseUriOrNull((String)null));
		}
	}

}
