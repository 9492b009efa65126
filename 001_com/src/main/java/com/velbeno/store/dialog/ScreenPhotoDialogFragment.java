/*
 * Shows a full-screen, swipeable gallery of screenshots whose URLs and starting index arrive in
 * the fragment arguments. onCreate reads the list and position. onCreateView builds the pager with
 * a PhotoPagerAdapter once and keeps the left and right arrow images in step with the selected
 * page. On touch-enabled devices an extra back button is inflated to dismiss the dialog.
 */
package com.velbeno.store.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.adapter.PhotoPagerAdapter;

import java.util.List;

/**
 * 展示截图的Fragment
 */
public class ScreenPhotoDialogFragment extends DialogFragment {

    private View rootView;

    private PhotoPagerAdapter adapter;

    private ViewPager pager;

    private List<String> urls;

    private ImageView leftArrow;

    private ImageView rightArrow;

    private int originPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        // The screenUrlList argument must be present, because urls is set only here and
        // onCreateView calls size() on it. A missing originPosition defaults to 0.
        Bundle args = getArguments();
        if (args != null) {
            urls = args.getStringArrayList("screenUrlList");
            originPosition = args.getInt("originPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(AppResourceIds.LayoutIds.fragment_screen_photo, container, false);

            if (BaseApplication.getInstance().isTouchEnabled()) {
                ViewStub backView = (ViewStub) rootView.findViewById(AppResourceIds.ViewIds.viewstub_back);
                // The stub is looked up in the freshly inflated view, and the null check covers a
                // layout that does not contain it.
                if (null != backView) {
                    backView.inflate();
                    rootView.findViewById(AppResourceIds.ViewIds.img_back).setOnClickListener(
                            new android.view.View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ScreenPhotoDialogFragment.this.dismiss();
                                }
                            });
                }
            }
            pager = (ViewPager) rootView.findViewById(AppResourceIds.ViewIds.viwepager_photo_fragment);
            leftArrow = (ImageView) rootView.findViewById(AppResourceIds.ViewIds.photo_left);
            rightArrow = (ImageView) rootView.findViewById(AppResourceIds.ViewIds.photo_right);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Arrows show which direction has more pages. With three URLs, page 0 hides
                    // left and shows right, page 2 hides right and shows left, and page 1 shows
                    // both.
                    if (position == 0) {
                        leftArrow.setVisibility(View.GONE);
                        // With a single URL the right arrow stays hidden, because page 0 is also
                        // the last page.
                        if (urls.size() > 1) {
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                    } else if (position == urls.size() - 1) {
                        rightArrow.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            // The initial arrow state is set here from originPosition instead of waiting for
            // onPageSelected. The single-URL case runs last, so both arrows end up hidden even
            // when originPosition is 0.
            if (originPosition == 0) {
                leftArrow.setVisibility(View.GONE);
            } else if (originPosition == urls.size() - 1) {
                rightArrow.setVisibility(View.GONE);
            }
            if (urls.size() == 1) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
            adapter = new PhotoPagerAdapter(getActivity(), urls);
            pager.setAdapter(adapter);
            // The adapter is set first because the pager can only select an item once it has pages
            // to show.
            pager.setCurrentItem(originPosition);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        return dialog;
    }
}
