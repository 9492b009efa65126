/*
 * Sets up a download grid item for the lottery screen with lottery-specific sizes and a square
 * corner tag that is no longer pinned to the right. Its tag ribbon and name text change with the
 * app's install state and with the isGetted and needInstall flags passed by the caller.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;

public class LotteryItemView extends DownloadItemView {
	private int tagTextColor = 0xffffffff;
	private int tagBackgroundColor = 0xfff55858;
	private int tagInstalledColor = 0xff43b544;
	private int tagTextSize;

	public LotteryItemView(Context context) {
		super(context);
		RelativeLayout.LayoutParams tagViewLayoutParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
		// Passing 0 removes any ALIGN_PARENT_RIGHT rule, and the tag is then sized as a square of
		// the lottery tag dimension.
		tagViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		int tagWH = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_tag_wh);
		tagViewLayoutParams.width = tagWH;
		tagViewLayoutParams.height = tagWH;
		tagView.setLayoutParams(tagViewLayoutParams);
		tagTextSize = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_tag_text_size);
	}
	
	@Override
	protected void initViews(Context context) {
		// Replaces the parent's view setup with layoutViews, called with the lottery item, icon
		// and text dimensions.
		super.layoutViews(context, 
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_width),
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_height),
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_icon_width),
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_icon_height),
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_text_height),
				getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_text_size));
	}
	
	/**
	 * An installed app gets the installed ribbon unless needInstall is set and isGetted is not.
	 * Otherwise the given tag text shows as a ribbon when isGetted is false, and there is no
	 * ribbon when isGetted is true, which in that branch means the app is not installed.
	 */
	public void setTag(String tag, String pkg, boolean isGetted, boolean needInstall) {
		boolean isInstalled = InstallHelper.isInstalled(getContext(), pkg);
		if (isInstalled && (!needInstall || isGetted)) {
			CornerRibbonDrawable ribbonDrawable = new CornerRibbonDrawable();
			ribbonDrawable.setLabel(getResources().getString(AppResourceIds.StringIds.tag_installed), tagTextSize, 
					tagTextColor, tagInstalledColor);
			tagView.getHierarchy().setPlaceholderImage(ribbonDrawable);
		} else {
			if (!isGetted) {
				CornerRibbonDrawable ribbonDrawable = new CornerRibbonDrawable();
				ribbonDrawable.setLabel(tag, tagTextSize, tagTextColor, tagBackgroundColor);
				tagView.getHierarchy().setPlaceholderImage(ribbonDrawable);
			} else {
				tagView.getHierarchy().setPlaceholderImage((Drawable) null);
			}
		}
	}
	

	
	/**
	 * isGetted takes priority over install state; only when it is false does an installed app with
	 * needInstall get the other fixed label and colour.
	 */
	public void setName(String name, String pkg, boolean isGetted, boolean needInstall) {
		if (isGetted) {
			nameView.setTextColor(0xff46b4ff);
			setName(getResources().getString(AppResourceIds.StringIds.lottery_getted));
		} else if (needInstall && InstallHelper.isInstalled(getContext(), pkg)) {
			nameView.setTextColor(0xffffa21a);
			setName(getResources().getString(AppResourceIds.StringIds.lottery_get));
		} else {
			nameView.setTextColor(getResources().getColorStateList(
					AppResourceIds.DrawableRes.metro_grid_item_text_selector));
			setName(name);
		}
	}
	/**
	 * Shows the given name with the default selector colours, ignoring install state and both
	 * flags.
	 */
	public void setNameOnly(String name) {
		nameView.setTextColor(getResources().getColorStateList(
				AppResourceIds.DrawableRes.metro_grid_item_text_selector));
		setName(name);
	}
	
}
