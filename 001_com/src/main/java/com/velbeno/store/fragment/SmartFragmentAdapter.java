/*
 * Shows one fragment at a time in a single container, switching by tag through the support
 * FragmentManager. showFragmentWithArgs detaches the fragment under currentTag, then either
 * reattaches the fragment already managed under the new tag or creates one from a registered or
 * default class name and adds it. The transaction field is set only between beginTransaction and
 * commitTransaction. Detached fragments stay in the manager, so with SmartBaseFragment's reused
 * root view they return with their views. updateFragmentArgs pushes new args to the fragment
 * currently shown.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.clientcommon.util.ParamUtils;

public class SmartFragmentAdapter {
    private FragmentActivity activity;
    private int containerId;
    // 当前已显示的Fragment的标签
    private String currentTag;

    /**
     * Maps each tag to the class name and args used when that tag is shown for the first time;
     * createEntry adds to it lazily.
     */
    private ArrayMap<String, FragmentEntry> entries;
    // FragmentManager负责Fragment生命周期
    private FragmentManager fragmentManager;
    // 事务申请代表一个Fragment路由流程的发生，最终会提交数据变更
    private FragmentTransaction transaction;

    public SmartFragmentAdapter(FragmentActivity activity, int layoutId) {
        this(activity, layoutId, null);
        // The delegated constructor stored null, so an empty map is set here.
        entries = new ArrayMap<String, FragmentEntry>();
    }
    
    public SmartFragmentAdapter(FragmentActivity activity, int layoutId,
            ArrayMap<String, FragmentEntry> entries) {
        this.activity = activity;
        fragmentManager = this.activity.getSupportFragmentManager();
        containerId = layoutId;

        this.entries = entries;
        currentTag = null;
        transaction = null;
        Log.d("SmartFragmentAdapter", "reset  tag");
    }
    
    public static class FragmentEntry {
        String fragmentName;
        Bundle fragmentArgs;
        
        public FragmentEntry() {}
        
        public FragmentEntry(String name, Bundle args) {
            fragmentName = name;
            fragmentArgs = args;
        }
    }

    public void showFragment(String fragmentTag, String defaultFragmentName) {
        showFragmentWithArgs(fragmentTag, defaultFragmentName, null);
    }
    
    /** 默认立即执行事务的显示操作 */
    public void showFragmentWithArgs(String fragmentTag, String defaultFragmentName, Bundle args) {
        showFragmentWithArgs(fragmentTag, defaultFragmentName, args, true);
    }
    
    /** 尽量使用此带参的显示方法 */
    public void showFragmentWithArgs(String fragmentTag, String defaultFragmentName, Bundle args, boolean force) {
        // Showing the current tag again does nothing, new args included; updateFragmentArgs covers
        // that case.
        if (TextUtils.equals(fragmentTag, currentTag)) {
            return;
        }

        beginTransaction();

        // Detach and attach go into the same transaction, so the swap is committed as one step.
        detachCurrentFragment();

        // 目标fragment
        attachOrAddFragment(fragmentTag, defaultFragmentName, args);

        commitTransaction(force);
    }

    /**
     * 此处用于安全地改变某一个已显示Fragment的参数，先判断是否真的被显示在界面上了
     */
    public void updateFragmentArgs(String targetTag, Bundle args) {
        
        // Only the visible fragment is updated; a detached one gets its new args when
        // attachOrAddFragment shows it again.
        if (!TextUtils.equals(targetTag, currentTag)) {
            return;
        }
        
        SmartBaseFragment targetFragment = findFragmentByTag(targetTag);

        if (targetFragment != null && targetFragment.isAdded() && !targetFragment.isDetached()) {
            targetFragment.setArgs(args);
            targetFragment.onArgsUpdated();
        }
    }

    private void attachOrAddFragment(String fragmentTag, String defaultFragmentName, Bundle args) {
        SmartBaseFragment fragment = findFragmentByTag(fragmentTag);
        if (fragment != null) {
            // Args are replaced even when null, which is what showFragment passes.
            fragment.setArgs(args);

            // fragment已经被加入管理器,所以之前被add过但是没有remove掉，会再次显示
            transaction.attach(fragment);
        } else {
            // A new fragment gets the args stored in its entry; the args parameter is used only
            // when no entry exists yet.
            fragment = createFragment(fragmentTag, defaultFragmentName, args);

            // 不存在的fragment会被直接加入管理器
            transaction.add(containerId, fragment, fragmentTag);
        }

        currentTag = fragmentTag;
    }

    private void detachCurrentFragment() {
        // 当前显示的fragment隐藏
        if (!ParamUtils.isEmpty(currentTag)) {
            SmartBaseFragment current = findFragmentByTag(currentTag);

            if (current != null) {
                transaction.detach(current);
            }
        }
    }

    private void commitTransaction(boolean force) {
        // 提交事务
        transaction.commitAllowingStateLoss();

        // commitAllowingStateLoss lets a switch happen after the activity has saved its state, at
        // the cost of that change being lost on restore. With force, pending transactions run
        // before the call returns, so findFragment sees the new fragment at once.
        if (force) {
            // 立即执行
            fragmentManager.executePendingTransactions();
        }

        // Cleared so that a later call cannot reuse a committed transaction.
        transaction = null;
    }

    private SmartBaseFragment findFragmentByTag(String tag) {
        return (SmartBaseFragment) fragmentManager.findFragmentByTag(tag);
    }

    private void beginTransaction() {
        transaction = fragmentManager.beginTransaction();
    }

    private SmartBaseFragment createFragment(String tag, String defName, Bundle args) {
        FragmentEntry entry = entries.get(tag);

        // An unknown tag with a default name is registered, so later creations for that tag reuse
        // the same name and args.
        if (defName != null && entry == null) {
            entry = createEntry(tag, defName, args);
        }
        // With neither a registered entry nor a default name, the tag cannot be shown.
        if (entry == null) {
            Log.e("SmartFragmentAdapter", "fatal error,no fragment match tag[ " + tag + " ]!");
            throw new IllegalArgumentException("fragmentTag");
        }

        SmartBaseFragment ff = SmartBaseFragment.newInstance(activity,
                entry.fragmentName, entry.fragmentArgs);
        return ff;
    }
    
    private FragmentEntry createEntry(String tag, String defName, Bundle args) {
        // Registration is synchronized on the map itself.
        synchronized (entries) {
            FragmentEntry entry = new FragmentEntry(defName, args);
            entries.put(tag, entry);
            return entry;
        }
    }

    public SmartBaseFragment findFragment(String tag) {
        return findFragmentByTag(tag);
    }

    public Fragment getCurrentFragment() {
        return findFragmentByTag(currentTag);
    }

}
