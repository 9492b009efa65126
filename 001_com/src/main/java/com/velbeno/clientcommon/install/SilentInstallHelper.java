/*
 * Works out whether this app can install packages without a user prompt, and stores the answer in
 * the default shared preferences next to a build string, so the probe only runs again after the
 * build changes or after reset. checkAndInstall calls checkDeviceChanged, which restores the
 * static flags from the saved status code; only when it returns true does it probe install
 * permission, then the platform signature, then the system uid, saving 101 or 100.
 * installTargetApk copies a raw APK to the cache directory, installs it through
 * SilentInstallUtils, then uninstalls the target package and deletes the file. The static flags
 * are shared by every instance and guarded by the class lock.
 */
package com.velbeno.clientcommon.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velbeno.clientcommon.AppResources;
import com.velbeno.clientcommon.log.Logger;
import com.velbeno.clientcommon.util.CmdUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * @description 静默安装相关操作，计算是否具备静默安装条件，是否具备静默安装权限
 *        及有利用的Api 执行静默安装
 *
 */
public class SilentInstallHelper {
	private static final String TAG = SilentInstallHelper.class.getSimpleName();
	private static final Logger logger = new Logger(TAG);
	//是否具备静默安装的权限
	private static boolean installEnabled = false;
	//是否安装成功
	private static boolean installSuccess = false;
	/**
	 * Used for every preference, resource and package manager lookup; the constructor stores it
	 * without a null check.
	 */
	private Context context = null;

	public static boolean isInstallEnabled() {
		// Taking the class lock makes a flag written by any instance on another thread visible
		// here.
		synchronized(SilentInstallHelper.class) {
			return installEnabled;
		}
	}

	private void setInstallEnabled(boolean enable) {
		synchronized(SilentInstallHelper.class) {
			installEnabled = enable;
		}
	}

	private void setInstallSuccess(boolean success) {
		synchronized(SilentInstallHelper.class) {
			installSuccess = success;
		}
	}

	public SilentInstallHelper(Context context) {
		this.context = context;
	}

	/**
	 * @description 1.判断设备机型、版本变更，如果变化，则进入重新检测。
	 * 机型相同跳过重新检测，使用上次检测结果；
	 * 2.校验是否具备安装权限、系统签名或系统uid，如果有直接开启安装
	 * 3.否则则跳出，不安装。
	 */
	public void checkAndInstall() {
		// True both when the build string differs and when it matches but no status code (-1) is
		// stored.
		boolean needCheck = checkDeviceChanged();
		if(needCheck) {
			String deviceInfo = getDeviceInfo();
			// The build string is saved before probing, so the next call matches it and takes the
			// cached path instead.
			saveDeviceInfo(deviceInfo);
			// The first check that passes wins, and all three success branches save 101.
			if(hasInstallPermission()) {
				setInstallEnabled(true);
				//已知都是支持，强行置可以静默安装
				saveInstallAvailable(101);
			} else if(hasSystemSignature()) {
			    setInstallEnabled(true);
			    //已知都是支持，强行置可以静默安装
			    saveInstallAvailable(101);
			} else if(isSystemUid()) {
                setInstallEnabled(true);
              //已知都是支持，强行置可以静默安装
                saveInstallAvailable(101);
            }else {
				// Only this branch clears installSuccess; the success branches leave it unchanged.
				setInstallEnabled(false);
				setInstallSuccess(false);
				saveInstallAvailable(100);
			}

		}
	}
	/**
	 * 设备型号，版本变更返回true， 否则返回false
	 * @return
	 */
	private boolean checkDeviceChanged() {
		boolean deviceChanged = true;
		String curDeviceInfo = getDeviceInfo();
		String savedDeviceInfo = getSavedDeviceInfo();
		if(!TextUtils.equals(curDeviceInfo, savedDeviceInfo)) {
			deviceChanged = true;
		} else {
			// Stored codes map to the flags as 102 enabled and succeeded, 101 enabled only, and
			// any other value such as 100 disabled; this class itself writes only 101 and 100.
			int installAvailable = getInstallAvailable();
			if(-1 != installAvailable) {
				//上次安装成功
				if(102 == installAvailable) {
					deviceChanged = false;
					setInstallEnabled(true);
					setInstallSuccess(true);
				} else if(101 == installAvailable) {
					deviceChanged = false;
					setInstallEnabled(true);
					setInstallSuccess(false);
				} else {
					deviceChanged = false;
					setInstallEnabled(false);
					setInstallSuccess(false);
				}
			}

		}
		return deviceChanged;
	}
	public String getDeviceInfo() {
		StringBuilder deviceInfo = new StringBuilder();
		// Fields are joined with two spaces, so an OS update that changes FINGERPRINT or RELEASE
		// gives a new string and forces a recheck.
		deviceInfo.append(android.os.Build.FINGERPRINT)
		.append("  ")
		.append(android.os.Build.MODEL)
		.append("  ")
		.append(android.os.Build.HARDWARE)
		.append("  ")
		.append(android.os.Build.MANUFACTURER)
		.append("  ")
		.append(android.os.Build.VERSION.RELEASE)
		.append("  ")
		.append(android.os.Build.VERSION.SDK_INT);
		return deviceInfo.toString();
	}
	public String getSavedDeviceInfo() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("silent_install_deviceinfo", "");
	}
	private void saveDeviceInfo(String deviceInfo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("silent_install_deviceinfo", deviceInfo);
		editor.commit();
	}
	/** Forgets the saved build string and result, so that the next check runs again. */
	public void reset() {
		// commit writes synchronously, so once this returns the next checkAndInstall finds no
		// saved build string and probes again.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove("silent_install_deviceinfo").remove("silent_install_avaliable").commit();
	}

	public boolean isSystemApp() {
		return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	public int getInstallAvailable() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("silent_install_avaliable", -1);
	}
	private void saveInstallAvailable(int avaliable) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("silent_install_avaliable", avaliable);
		editor.commit();
	}
	/**
	 * 该机型版本是否支持静默安装
	 * @return
	 */
	public boolean isSupported() {
		return SilentInstallUtils.isSupported(context);
	}
	/**
	 * 应用是否有静默安装的权限
	 */
	public boolean hasInstallPermission(){
      return  PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES", context.getPackageName());
    }

    public boolean isSystemUid() {
        // A negative result from the lookup falls back to this process's own uid.
        int uid = SilentInstallUtils.getPackageUid(context, context.getPackageName());
        if(uid < 0) {
            uid = Process.myUid();
        }
        if(uid == Process.SYSTEM_UID) {
            return true;
        }
        return false;
    }

	public boolean hasSystemSignature() {
		boolean hasSystemPermission = false;
		PackageManager pm = context.getPackageManager();
		// A direct signature match between the system uid and this process's uid ends the check at
		// once.
		int result = pm.checkSignatures(Process.SYSTEM_UID,Process.myUid());
		if(PackageManager.SIGNATURE_MATCH == result) {
			hasSystemPermission = true;
		} else {
			// Otherwise installed packages are scanned for one sharing android.uid.system, and the
			// last such package in the list is the one compared with this app.
			List<PackageInfo> infos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
			String systemPkgName = null;
			// A null or empty package list gives false.
			int size = (null == infos) ? 0 : infos.size();
			if(size <= 0) {
				return hasSystemPermission;
			}
			for(int i = 0; i <size; ++i) {
				PackageInfo pkgInfo = infos.get(i);
				if(TextUtils.equals("android.uid.system", pkgInfo.sharedUserId)) {
					systemPkgName = pkgInfo.packageName;
				}
			}
			if((result = (null != systemPkgName) ? pm.checkSignatures(systemPkgName, context.getPackageName()) : PackageManager.SIGNATURE_NO_MATCH) == PackageManager.SIGNATURE_MATCH) {
				hasSystemPermission = true;
			} else {
				hasSystemPermission = false;
			}

		}
		return hasSystemPermission;
	}
	/**
	 * 安装raw中的target APK
	 * @return
	 */
	public int installTargetApk() {
		// Return codes are 0 installed by the normal route, 1 installed by the adb route, and 2
		// when permission is missing, extraction fails or both attempts fail.
		int result = 2;
		// Unlike hasInstallPermission, this checks the calling process too when running inside an
		// IPC call.
		if(android.content.pm.PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")) {
			return result;
		}
		String targetApkPath = extractTargetApk();
		if(targetApkPath != null) {
			//先以非adb方式安装，失败再尝试adb方式安装
			if(1 == SilentInstallUtils.install(context, targetApkPath, false)) {
				cleanupTargetApk(targetApkPath, false);
				result = 0;
			} else if(1 == SilentInstallUtils.install(context, targetApkPath, true)) {
				// The isAdb flag is passed on, so the uninstall goes through the same route that
				// succeeded.
				cleanupTargetApk(targetApkPath, true);
				result = 1;
			}
		}
		return result;
	}
	/**
	 * 安装成功后，卸载target应用并删除安装包
	 * @param targetPath
	 */
	private void cleanupTargetApk(String targetPath, boolean isAdb) {
		CmdUtils.AtCmd("pm uninstall 'cn.bee.store.target.app'", isAdb,false);
		File targetFile = new File(targetPath);
		// The result of delete is ignored, so a leftover file does not change the return code.
		targetFile.delete();
	}

	/**
	 * 将raw:beestore_target中APK copy至cache目录，以供安装
	 * @return 不为空，则返回targetPath
	 */
	private String extractTargetApk() {
		String targetPath = null;
		String cacheDirPth = context.getCacheDir().getAbsolutePath();
		File apkFile = new File(cacheDirPth,"beestore_target.apk");
		InputStream is = null;
		OutputStream os = null;
		is = context.getResources().openRawResource(AppResources.BeeStrings.beestore_target_app);
		try {
			// Passing false truncates any copy left by an earlier run instead of appending to it.
			os = new FileOutputStream(apkFile, false);
			byte[] buffer = new byte[4096];
			int count = -1;
			while((count = is.read(buffer)) != -1) {
				os.write(buffer, 0 , count);
				//防止数据残留，用0重新清空
				Arrays.fill(buffer, (byte)0);
			}
			// 安装可执行文件必须执行chmod a+r命令，或是添加这一段代码
			// 跨用户安装时对文件权限有要求
			apkFile.setReadable(true, false);
			// The path is set only after the whole copy succeeds; any IOException leaves it null,
			// so installTargetApk returns 2.
			targetPath = apkFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(os != null) {
					os.close();
				}
				// The input stream is opened before the try, so if openRawResource throws, this
				// finally block never runs.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return targetPath;
	}
}
