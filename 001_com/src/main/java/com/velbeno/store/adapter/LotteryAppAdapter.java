/*
 * Binds apps to LotteryItemView rows and pairs each AppInfo with the UserInfo2 found in infoMap
 * under the app's apk URL. The user's token, login flag and auto-login flag decide whether the row
 * shows the full name block or only the title. They also fill the tag text built from the
 * lottery_mibi_tip string. Icons are loaded in bindIcon and released in recycleItem.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.UserInfo2;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.LotteryItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;
import java.util.Map;

public class LotteryAppAdapter extends MetroRecyclerView.MetroAdapter<LotteryAppAdapter.LotteryViewHolder> {

	static class LotteryViewHolder extends MetroRecyclerView.MetroViewHolder {

		private LotteryItemView item;

		public LotteryViewHolder(View itemView) {
			super(itemView);

			this.item = (LotteryItemView) itemView;
		}
	}

	private Context context;

	private List<AppInfo> appList;

	private Map<String, UserInfo2> infoMap;

	/**
	 * infoMap must hold an entry for the apk URL of every app in appList, because bindItem uses
	 * the looked-up entry directly.
	 */
	public LotteryAppAdapter(Context context,List<AppInfo> appList, Map<String, UserInfo2> infoMap) {
		this.context = context;
		this.appList = appList;
		this.infoMap = infoMap;
	}

	@Override
	public void bindItem(LotteryViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.item.setDownloadStatus(info.getRank());
		holder.item.setProgress(info.getRating());

		UserInfo2 info2 = infoMap.get(info.getApkUrl());
		String token = info2.getToken();
		boolean isLogined = info2.isLoggedIn();
		boolean isAutoLogin = info2.isAutoLogin();
		// A non-empty token selects the full name view with package name and both login flags. An
		// empty token shows the title alone.
		if (!ParamUtils.isEmpty(token)) {
			holder.item.setName(info.getTitle(), info.getPackageName(), isAutoLogin, isLogined);
		}else{
			holder.item.setNameOnly(info.getTitle());
		}

		// The tag is set in both branches, and the token is formatted into lottery_mibi_tip even
		// when it is empty.
		holder.item.setTag(context.getResources().getString(R.string.lottery_mibi_tip, token), info.getPackageName(), isAutoLogin, isLogined);
	}

	@Override
	public void bindIcon(LotteryViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.item.loadIcon(UrlConfig.buildMainUrl(info.getIconUrl()));
	}

	@Override
	public void recycleItem(LotteryViewHolder holder) {
		holder.item.recycleIcon();
	}

	@Override
	public int getItemCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public LotteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LotteryItemView item = new LotteryItemView(parent.getContext());

		return new LotteryViewHolder(item);
	}
}
