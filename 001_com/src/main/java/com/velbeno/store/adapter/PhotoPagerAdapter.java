/*
 * Pages through app screenshots. One image view is created per URL in the constructor and reused
 * whenever its page is instantiated again. Each time a page is instantiated, a download task runs
 * on the image pool; when it finishes, the saved file is loaded into that page's view, resized to
 * the screen's width and height.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.task.ScreenshotDownloadTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.RoundedBorderDrawable;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private List<SimpleDraweeView> imageViews;
    private Context context;

    /**
     * The view list is filled to the same length as the URL list, so page positions index both
     * lists. The list must be non-null.
     */
    public PhotoPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        imageViews = new ArrayList<>();
        SimpleDraweeView simpleDraweeView;
        int len = this.imageUrls.size();
        for (int i = 0; i < len; i++) {
            simpleDraweeView = new SimpleDraweeView(this.context);
            simpleDraweeView.getHierarchy().setPlaceholderImage(new RoundedBorderDrawable(context));
            imageViews.add(simpleDraweeView);
        }
    }

    public int getCount() {
        return imageUrls.size();
    }

    /**
     * instantiateItem returns the view itself as the page key, so reference equality is enough
     * here.
     */
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        String url = UrlConfig.buildMainUrl(this.imageUrls.get(position));
        final SimpleDraweeView view = imageViews.get(position);
        container.addView(view);

        // The download starts every time the page is instantiated, including when the pager brings
        // a page back.
        TaskExecutor.executeOnPool(
                new ScreenshotDownloadTask(url, new ScreenshotDownloadTask.ScreenshotListener() {

                    public void onDownloaded(String filePath) {
                        Uri uri2 = com.facebook.common.util.UriUtil.parseUriOrNull("file://" + filePath);
                        CommonUtils.resizeImage(view, uri2,
                                context.getResources().getDisplayMetrics().widthPixels,
                                context.getResources().getDisplayMetrics().heightPixels);
                    }

                    public void onSaved(String savePath) {

                    }
                }),
                ThreadPools.POOL_IMAGE);
        return imageViews.get(position);
    }

    /**
     * Removes the cached view and sets a null URI on it. The view itself is kept for reuse when
     * the page returns.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
        imageViews.get(position).setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String)null));
    }
}
