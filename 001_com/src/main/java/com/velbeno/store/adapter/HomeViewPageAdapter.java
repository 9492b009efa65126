/*
 * Builds the home screen pages from a list of tab descriptors, mapping each tab code to a fragment
 * class name. The constructor requests every page's fragment up front and gives it its tab data.
 * getItem and refresh request fragments again through the same getOrCreateFragment call and key.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.velbeno.store.bean.HomeData;
import com.velbeno.store.fragment.BaseFragment;
import com.velbeno.store.fragment.CategoryFragment;
import com.velbeno.store.fragment.CustomFragment;
import com.velbeno.store.fragment.ManageFragment;
import com.velbeno.store.fragment.RecommendFragment;

import java.util.List;

/**
 * One page per tab. The tab code picks the fragment class, and codes with no mapping get an
 * empty page.
 */
public class HomeViewPageAdapter extends FragmentPagerAdapter {
    private List<HomeData.HomeTableData> tabs;
    private Context context;

    public HomeViewPageAdapter(Context context, FragmentManager fm,
                               List<HomeData.HomeTableData> tabs) {
        super(fm);

        Log.d("HomeViewPageAdapter", "~!@ HomeViewPageAdapter onCreate..");

        this.tabs = tabs;
        this.context = context;
        // A null or empty tab list skips setup, but getCount still calls tabs.size(), so the list
        // must be non-null.
        if (this.tabs != null && this.tabs.size() > 0) {
            for (HomeData.HomeTableData item : this.tabs) {
                BaseFragment base = createFragment(item.getTabCode(), item.getTabName());
                if (base != null)
                    base.setTableData(item);
            }

        }
    }

    public BaseFragment getFragment(int position) {
        int tabCode = tabs.get(position).getTabCode();
        String tabName = tabs.get(position).getTabName();
        return createFragment(tabCode, tabName);
    }

    private BaseFragment createFragment(int tabCode, String tabName) {
        BaseFragment frag = null;
        String className = getFragmentClassName(tabCode);
        if (className == null) {
            return frag;
        }
        // The key combines the tab name's hash with the code. For example, the name "A" (hash 65)
        // with code 100 gives 165, so two tabs that share a code but have different names get
        // different keys.
        int extras = tabName.hashCode() + tabCode;
        frag = BaseFragment.getOrCreateFragment(context, tabCode, extras, className);
        return frag;
    }

    /**
     * Codes 101, 102 and 105 all map to the category page. An unknown code is logged and returns
     * null.
     */
    public static String getFragmentClassName(int tabId) {
        String className = null;
        switch (tabId) {
            case 100:
                className = RecommendFragment.class.getName();
                break;
            case 101:
            case 102:
            case 105:
                className = CategoryFragment.class.getName();
                break;
            case 111:
                className = ManageFragment.class.getName();
                break;
            case 112:
                className = CustomFragment.class.getName();
                break;
            default:
                Log.e("HomeViewPageAdapter", "tabId not found:" + tabId);
                break;
        }
        return className;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = getFragment(position);
        // An unmapped tab code still gets a plain empty Fragment, so the pager never receives
        // null.
        return fragment != null ? fragment : new Fragment();
    }

    /**
     * Calls onTabSelected on the fragment of every mapped tab, not just the current one.
     */
    public void refresh() {
        if (this.tabs != null && this.tabs.size() > 0) {
            for (HomeData.HomeTableData item : this.tabs) {
                BaseFragment base = createFragment(item.getTabCode(), item.getTabName());
                if (base != null)
                    base.onTabSelected();
            }
        }
    }
}
