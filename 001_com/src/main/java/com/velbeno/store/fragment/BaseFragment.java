/*
 * Base fragment for tabs: it builds its content view once and returns the same view on later
 * onCreateView calls. A static SparseArray keyed by tab hash holds live instances, so
 * getOrCreateFragment returns one fragment per hash until it is destroyed. Subclasses supply the
 * view, initViews, loadData, refresh and a page name; onResume and onPause report page start and
 * end to MobclickAgent when that name is non-empty. tableData holds the tab's block groups and is
 * kept across instance state under "block_list".
 */
package com.velbeno.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.bean.ExtraBlock;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.bean.HomeData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends Fragment {
	
	protected HomeData.HomeTableData tableData;

	public void setTableData(HomeData.HomeTableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * True as soon as any non-null group holds more than one block; false when there is no data.
	 */
	public boolean hasMultipleBlocks() {
		boolean hasMultipleBlocks = false;
		if (tableData != null && tableData.getBlockGroups() != null) {
			SparseArray<HomeData.BlockGroup> blockGruops = tableData
					.getBlockGroups();
			HomeData.BlockGroup blockGroup;
			for (int i = 0; i < blockGruops.size(); i++) {
				blockGroup = blockGruops.valueAt(i);
				if (blockGroup != null && blockGroup.getBlockList().size() > 1) {
					hasMultipleBlocks = true;
					break;
				}
			}
		}
		return hasMultipleBlocks;
	}

	// the block's target package is taken from its "packageName" extra
	protected boolean isPackageNotInstalled(FrontPageBlock block) {
		// A package name is looked for only when the block has a non-empty action and at least one
		// extra; if several extras are named "packageName", the last one wins. A block with no
		// package name counts as not installed.
		String packageName = null;
		if (!TextUtils.isEmpty(block.getIntentAction())
				&& block.getIntentExtras() != null
				&& block.getIntentExtras().size() > 0) {
			List<ExtraBlock> extras = block.getIntentExtras();
			for (int j = 0; j < extras.size(); j++) {
				ExtraBlock extraBlock = extras.get(j);
				packageName = TextUtils.equals(extraBlock.getName(),
						"packageName") ? extraBlock.getValue()
						: packageName;
			}
		}
		return packageName == null
				|| !InstallHelper.isInstalled(
						BaseApplication.getInstance(), packageName);
	}

	protected View contentView;

	public static final String BUNDLE_EXTRA_TITLE = "tabName";

	public static final String BUNDLE_EXTRA_HASH = "tabHash";

	protected int tabName;

	protected int tabHash;

	protected int getTitleBarId() {
		return R.id.titlebar;
	}

	/**
	 * Shared by every subclass and keyed by tab hash; entries are added on creation and first view
	 * build, and removed in onDestroy.
	 */
	private static SparseArray<BaseFragment> fragmentCache;

	public static BaseFragment getOrCreateFragment(Context context,
			int titleRes, int hash, String fragmentClassName) {
		if (fragmentCache == null) {
			fragmentCache = new SparseArray<BaseFragment>();
		}
		BaseFragment fragment = fragmentCache.get(hash);
		// A new fragment gets its title resource and hash as arguments and is cached only when
		// instantiation returns an instance.
		if (fragment == null) {
			fragment = (BaseFragment) Fragment.instantiate(context,
					fragmentClassName);
			if (fragment != null) {
				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_EXTRA_TITLE, titleRes);
				bundle.putInt(BUNDLE_EXTRA_HASH, hash);
				fragment.setArguments(bundle);
				fragmentCache.put(hash, fragment);
			}
		}
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tableData = savedInstanceState.getParcelable("block_list");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// View creation, argument reading, registration, initViews and loadData all run only on
		// the first call; later calls return the same view.
		if (contentView == null) {
			contentView = createContentView(inflater, container,
					savedInstanceState);
			Bundle args = getArguments();
			if (args != null) {
				tabName = args.getInt(BUNDLE_EXTRA_TITLE);
				tabHash = args.getInt(BUNDLE_EXTRA_HASH);
			}
			if (fragmentCache == null) {
				fragmentCache = new SparseArray<BaseFragment>();
			}
			// Without arguments, tabHash stays 0 and the fragment is registered under 0.
			fragmentCache.put(tabHash, this);
			initViews();
			loadData();
		}
		// the view is reused, so detach it from its previous parent
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	protected abstract String getPageName();

	@Override
	public void onResume() {
		super.onResume();

		if (!ParamUtils.isEmpty(getPageName())) {
			MobclickAgent.onPageStart(getPageName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!ParamUtils.isEmpty(getPageName())) {
			MobclickAgent.onPageEnd(getPageName());
		}
	}

	protected abstract void loadData();

	protected abstract void initViews();

	public abstract void refresh();

	public void onItemUpdated(String appPackage) {
	}

	public void refreshItem(String downloadUrl) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes whatever entry is stored under this fragment's hash.
		if (fragmentCache != null) {
			fragmentCache.remove(tabHash);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// tableData is written before the superclass saves its own state.
		outState.putParcelable("block_list", tableData);
		super.onSaveInstanceState(outState);
	}

	public void onTabSelected() {
	}

	public View findView(int viewId) {
		// Returns null until the content view has been created.
		return contentView != null ? contentView.findViewById(viewId) : null;
	}
}
