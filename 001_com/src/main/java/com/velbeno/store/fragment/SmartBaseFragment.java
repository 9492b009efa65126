/*
 * Base for the store's fragments. It binds each fragment to its BaseActivity and request manager
 * on attach, keeps one root view across detach and reattach, and reports page start and end to
 * analytics under getPageName. Subclasses supply createContentView, getPageName, loadData and
 * showData, may extend initViews, and receive request results through RequestCallback. Arguments
 * travel in a separate Bundle set through setArgs, and SmartFragmentAdapter calls onArgsUpdated
 * after replacing them on a visible fragment.
 */
package com.velbeno.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类，包含一些常用方法
 * 主要处理：
 *      获取参数，延迟初始化view并防止重复性操作，错误处理，关联到activity，layout加载流程等
 */
public abstract class SmartBaseFragment extends Fragment implements RequestCallback {
	protected BaseActivity activity;
	protected View rootView;
	protected RequestManager dataCallback;
	protected Context appContext;

	// progress页面
	protected View progressView;
	// error页面
	protected View errorLayout;
	/**
	 * Kept apart from Fragment's own arguments; setArgs may replace it at any time, including
	 * while the fragment is shown.
	 */
	Bundle arguments;

	/** 工厂方法 */
	public static SmartBaseFragment newInstance(Context context, String fragmentName, Bundle args) {
		// Fragment.instantiate builds the class by name through its public no-argument
		// constructor, and a class that is not a SmartBaseFragment fails the cast.
		SmartBaseFragment fragment = (SmartBaseFragment) Fragment.instantiate(context,
		        fragmentName);
		fragment.setArgs(args);

		return fragment;
	}

	/** 模拟Fragment的setArguments接口 */
	public void setArgs(Bundle args) {
		arguments = args;
	}

	/** 模拟Fragment的getArguments接口 */
	public Bundle getArgs() {
		return arguments;
	}

	/**
	 * 起始调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		appContext = BaseApplication.getInstance();
		// The host must be a BaseActivity or this cast throws; its getAppHelper supplies the
		// request manager that subclasses queue tasks on.
		this.activity = (BaseActivity) activity;
		dataCallback = this.activity.getAppHelper();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 为空时重新获取
		if (dataCallback == null) {
			// Fetched again in case it was still null on attach.
			dataCallback = activity.getAppHelper();
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // An empty page name skips analytics; the start reported here pairs with the end in
        // onPause.
        if(!ParamUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageStart(getPageName());
        }
    }

	@Override
    public void onPause() {
        super.onPause();
        
        if(!ParamUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }

	/**
	 * 复用已创建的rootView，避免切换时重复初始化
	 */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view and its children are built and looked up only once. A detach and reattach
		// returns the same view, with its state, instead of inflating again.
		if (rootView == null) {
			rootView = createContentView(inflater, container, savedInstanceState);
			initViews();
		}
		
		// The reused view may still sit in the previous container, and a view that has a parent
		// cannot be added again, so it is removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 判断Fragment是否未添加或已分离
	 */
	protected boolean isNotAttached() {
		// Request callbacks may arrive after the fragment has left its activity; subclasses check
		// this before touching views.
		return !isAdded() || isDetached();
	}

	/**
	 * 初始化Fragment具体的view，findViewById等
	 */
	protected void initViews() {
		// Layouts without these ids leave the fields null, and showErrorState and showEmptyState
		// allow for that.
		progressView = rootView.findViewById(android.R.id.progress);
		errorLayout = rootView.findViewById(AppResourceIds.ViewIds.error_layout);
	}

	/**
	 * 当前Fragment的唯一界面,扩充布局
	 */
	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
	/**
     * 用于页面统计 
     */
	protected abstract String getPageName();
	
	/**
	 * 加载数据
	 */
	protected abstract void loadData();

	/**
	 * 数据加载完成后,处理各种信息流向
	 */
	protected abstract void showData();

	public void onFocusReset() {
	}

	public boolean isBackHandled() {
	    return false;
	}

    public boolean onKeyHandled(int keycode) {
        return false;
    }
	
	/** 设置错误面板的显示 */
	protected void showErrorState() { 
	    if (progressView != null) {
	        progressView.setVisibility(View.GONE);
	    }
	    
	    if (errorLayout != null) {
	        // The error and empty states share one layout and differ only in the text.
	        errorLayout.setVisibility(View.VISIBLE);
	        TextView tv = (TextView) errorLayout.findViewById(AppResourceIds.ViewIds.error_text);
	        tv.setText(AppResourceIds.StringIds.error_tip);
	    }
	}
	
	protected void showEmptyState() {
	    if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) errorLayout.findViewById(AppResourceIds.ViewIds.error_text);
            tv.setText(AppResourceIds.StringIds.empty_tip);
        }
	}
	
	/** 改变标题 */
	public void onTitleChanged(String newTitle) {}

	/** 改变副标题 */
	public void onSubtitleChanged(String newSubtitle) {}

	public void onArgsUpdated() {}

	/** A package was installed or updated: rows showing it refresh. */
	public void onItemUpdated(String appPackage) {}

	/** A download changed state: its row refreshes. */
	public void refreshItem(String downloadUrl) {}
}
