/*
 * Feeds the app detail pager with three fragments for screenshots, related apps and version
 * history. All three are created at construction and share one Bundle of app details taken from an
 * AppDetailInfo. updateData refills that same Bundle in place, hands it to every fragment and
 * tells each fragment that its arguments changed.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velbeno.store.bean.AppDetailInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.fragment.HistoryAppFragment;
import com.velbeno.store.fragment.RelativeAppsFragment;
import com.velbeno.store.fragment.ScreenShotsFragment;
import com.velbeno.store.fragment.SmartBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppDetailPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private AppDetailInfo detailData;
    private List<SmartBaseFragment> fragments;
    private Bundle arguments;

    public AppDetailPagerAdapter(AppDetailInfo detailData, Context context, FragmentManager fm) {
        super(fm);
        this.detailData = detailData;
        this.context = context;
        initFragments();
    }

    /**
     * The Bundle is built once and the same instance is given to all three fragments. Edits made
     * later by updateData are therefore visible to each of them.
     */
    private void initFragments() {
        AppInfo appInfo = detailData.getApp();
        arguments = new Bundle();
        arguments.putString("appid", appInfo.getDisplayId());
        arguments.putString("appVersionCode", String.valueOf(appInfo.getVersionCode()));
        arguments.putParcelableArrayList("appList", detailData.getRelativeApps());
        arguments.putStringArrayList("extra_screen_url", detailData.getTags());
        arguments.putString("extra_app_name", appInfo.getTitle());
        arguments.putString("packageName", appInfo.getPackageName());
        arguments.putString("extra_app_icon", appInfo.getIconUrl());
        fragments = new ArrayList<SmartBaseFragment>();
        // The order of these adds sets the page order: screenshots, related apps, history.
        fragments.add(SmartBaseFragment.newInstance(context, ScreenShotsFragment.class.getName(), arguments));
        fragments.add(SmartBaseFragment.newInstance(context, RelativeAppsFragment.class.getName(), arguments));
        fragments.add(SmartBaseFragment.newInstance(context, HistoryAppFragment.class.getName(), arguments));
    }

    public SmartBaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The fields change from the new details, but the fragments and the Bundle instance stay the
     * same. Clearing first drops any key the new data does not set.
     */
    public void updateData(AppDetailInfo detailData) {
        AppInfo appInfo = detailData.getApp();
        this.detailData = detailData;
        arguments.clear();
        arguments.putStringArrayList("extra_screen_url", detailData.getTags());
        arguments.putString("appid", appInfo.getDisplayId());
        arguments.putString("appVersionCode", String.valueOf(appInfo.getVersionCode()));
        arguments.putParcelableArrayList("appList", detailData.getRelativeApps());
        arguments.putString("extra_app_name", appInfo.getTitle());
        arguments.putString("packageName", appInfo.getPackageName());
        arguments.putString("extra_app_icon", appInfo.getIconUrl());
        int len = fragments.size();
        SmartBaseFragment temp = null;
        // setArgs comes before onArgsUpdated so each fragment reacts to the refreshed values.
        for (int i = 0; i < len; i++) {
            temp = fragments.get(i);
            temp.setArgs(arguments);
            temp.onArgsUpdated();
        }
        this.notifyDataSetChanged();
    }

}
