/*
 * Base for list fragments whose rows follow download state. A subclass fills appList, and this
 * class registers with the host's DownloadService, keeps a map from each item's apk url to its row
 * index, and turns every download event into notifyItemChanged for that row. handleDownloadAction
 * picks, per item, between launching, pausing, starting or installing, based on install state and
 * the item's rank. The index must be rebuilt through reloadList or rebuildIndex whenever appList
 * changes, or events reach the wrong rows.
 */
package com.velbeno.store.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.BaseDownloadActivity;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.CommonUtils;

import java.io.File;
import java.util.List;

public abstract class BaseDownloadFragment extends SmartBaseFragment implements DownloadService.DownloadListener {
	protected List<AppInfo> appList;
	/**
	 * Despite its name, this is keyed by apk url and holds the row index, which is filled by
	 * rebuildIndex.
	 */
	private ArrayMap<String, Integer> indexByPackage = new ArrayMap<String, Integer>();
	private DownloadService downloadService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BaseDownloadActivity, otherwise creation fails with
		// IllegalArgumentException.
		if (!(activity instanceof BaseDownloadActivity)) {
			throw new IllegalArgumentException(
					"Activity must be BaseDownloadActivity!!!");
		}
		downloadService = ((BaseDownloadActivity) activity)
				.getDownloadService();
		if (downloadService != null) {
			downloadService.addListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onActivityCreated, so events stop once the view is gone.
		if (downloadService != null) {
			downloadService.removeListener(this);
		}
	}

	protected boolean launchApp(int position) {
		CommonUtils.launchApp(appList.get(position).getPackageName());
		// Returning true makes handleDownloadAction stop after the launch.
		return true;
	}

	protected void retryDownload(int position) {
		AppInfo appInfo = appList.get(position);
		// Pauses the item's download through the service and sets rank 7, the same rank set after
		// starting a download.
		downloadService.pauseDownload(appInfo);
		appInfo.setRank(7);
	}

	protected void reloadList() {
		if (downloadService != null) {
			// appList is replaced by the service's merged list, so the url index is rebuilt to
			// match the new positions.
			appList = downloadService
					.mergeCachedInfos(appList);
			rebuildIndex();
		}
	}

	// maps each app's download url to its position in the list
	protected final void rebuildIndex() {
		// If two items share a url, the later index overwrites the earlier one in the map.
		if (appList != null) {
			indexByPackage.clear();
			for (int i = 0; i < appList.size(); i++) {
				AppInfo info = appList.get(i);
				indexByPackage.put(info.getApkUrl(), i);
			}
		}
	}

	@Override
	protected void showData() {
		if (isNotAttached()) {
			return;
		}
		reloadList();
	}

	protected void handleDownloadAction(int position) {
		// An invalid position or missing list is logged and ignored.
		if (appList == null || position < 0 || position >= appList.size()) {
			Log.e("BaseDownloadFragment",
					"downloadList == null || position < 0 || position >= downloadList.size() !!!");
			return;
		}
		if (downloadService == null) {
			Log.e("BaseDownloadFragment", "downloadService == null !!!");
			return;
		}
		AppInfo appInfo = appList.get(position);
		// an installed, up-to-date app is launched instead of downloaded
		if (InstallHelper.isInstalled(
				BaseApplication.getInstance(), appInfo.getPackageName())) {
			int version = InstallHelper.getVersionCode(
					BaseApplication.getInstance(), appInfo.getPackageName());
			// An older installed version falls through to the rank switch, so the newer version
			// can still be downloaded.
			if (version >= appInfo.getVersionCode()) {
				if (launchApp(position)) {
					return;
				}
			}
		}
		// Ranks 1 and 9 go to retryDownload; 0, 3, 4 and 5 start a download and set rank 7; 2
		// installs the downloaded file; any other rank does nothing.
		switch (appInfo.getRank()) {
		case 1:
		case 9:
			retryDownload(position);
			break;
		case 0:
		case 3:
		case 4:
		case 5:
			downloadService.download(appInfo);
			appInfo.setRank(7);
			break;
		case 2:
			File downloadedFile = DownloadFiles.getDownloadedFile(
					BaseApplication.getInstance(), DownloadFiles.getFileName(appInfo
							.getApkUrl()));
			// If no downloaded file is found for the url, nothing is installed.
			if (downloadedFile != null) {
				String path = downloadedFile.getAbsolutePath();
				DownloadService.installApp(BaseApplication.getInstance()
						.getTopActivity(), appInfo.getPackageName(),
						appInfo.getVersionCode(), path);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshItem(String downloadUrl) {
		if (isNotAttached() || appList == null) {
			return;
		}
		Integer indx = indexByPackage.get(downloadUrl);
		// The bounds check skips an index left stale after the list shrank without a rebuild.
		if (indx != null && indx < appList.size()) {
			notifyItemChanged(indx);
		}
	}

	@Override
	public void onPaused(String downloadUrl) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onProgress(String downloadUrl, long downloadSize, long totalSize) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onCancelled(String downloadUrl) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onCompleted(String downloadUrl, File file) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onRemoved(String downloadUrl) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onStarted(String downloadUrl) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onFailed(String downloadUrl) {
		refreshItem(downloadUrl);
	}

	@Override
	public void onItemUpdated(String appPackage) {
		// Resets the first item with this package to rank 0 and redraws its row.
		if (isNotAttached()) {
			return;
		}
		if (appList == null || appList.size() == 0) {
			return;
		}
		for (int i = 0; i < appList.size(); i++) {
			AppInfo info = appList.get(i);
			if (TextUtils.equals(info.getPackageName(), appPackage)) {
				info.setRank(0);
				notifyItemChanged(i);
				return;
			}
		}
	}

	@Override
	public void onSubtitleChanged(String appPackage) {
		if (isNotAttached()) {
			return;
		}
		if (appList == null || appList.size() == 0) {
			return;
		}
		for (int i = 0; i < appList.size(); i++) {
			AppInfo info = appList.get(i);
			if (TextUtils.equals(info.getPackageName(), appPackage)) {
				info.setRank(0);
				notifyItemChanged(i);
				return;
			}
		}
	}

	/**
	 * Subclasses map the row index to their own adapter or view.
	 */
	protected abstract void notifyItemChanged(int position);
}
