/*
 * Receives an APK uploaded in an HTTP request body, saves it to the download directory and passes
 * it to the installer. handle reads the name and id query parameters through getQueryParam and
 * rejects names that do not end in .apk. Otherwise it streams the body through saveUploadedFile,
 * which calls installApkFile once the copy is finished. The reply is a small JSON object that
 * echoes the id, with status 1 when the file was written and 0 otherwise. Whether the install then
 * goes ahead or is skipped does not change that status.
 */
package com.velbeno.store.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ApkUploadHandler implements HttpRequestHandler {
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		
		// The cast requires a request that carries a body, as an upload POST does; the body stream
		// is taken before the name is checked.
		HttpEntity entity = ((BasicHttpEntityEnclosingRequest) request).getEntity();
		InputStream fileinputstream = entity.getContent();
		// The HTTP status is set to 200 up front, so the caller learns of success or failure only
		// from the JSON status field.
		response.setStatusCode(HttpStatus.SC_OK);
		String uri = request.getRequestLine().getUri();	
		String fileName = null;
		
		String statusTag = null;
		String tagId = null;

		fileName = getQueryParam(uri, "name");
		tagId = getQueryParam(uri, "id");
		Log.i("Catch", "name:" + fileName);
		boolean suc = false;
		// The suffix check is case-sensitive, so "game.APK" gets status 0 and its body is never
		// read.
		if (fileName == null || !fileName.endsWith(".apk")) {
			// A missing id is concatenated as the text null, giving {"status":0,"id":"null"}.
			statusTag = "{\"status\":" + 0 + ",\"id\":\"" + tagId + "\"}";
			StringEntity body = new StringEntity(statusTag, "UTF-8");
			response.setEntity(body);
			return;
		}

		suc = saveUploadedFile(fileinputstream, fileName);
		if (suc) {
			statusTag = "{\"status\":" + 1 + ",\"id\":\"" + tagId + "\"}";
			StringEntity body = new StringEntity(statusTag, "UTF-8");
			response.setEntity(body);
		} else {
			statusTag = "{\"status\":" + 0 + ",\"id\":\"" + tagId + "\"}";
			StringEntity body = new StringEntity(statusTag, "UTF-8");
			response.setEntity(body);
		}
	}

	/**
	 * Searches the whole request URI for the first "param=" and returns the percent-decoded text
	 * up to the next & or the end. Example: "/server/fileupload?name=my%20app.apk&id=7" gives "my
	 * app.apk" for name and "7" for id.
	 */
	private String getQueryParam(String query, String param)
			throws UnsupportedEncodingException {
		String searchStr = param + "=";
		String res = null;
		if (!query.contains(searchStr)) {
			return null;
		}
		int index = query.indexOf(searchStr) + searchStr.length();
		// The & search starts at the key, not after it; indexOf returns -1 when no & follows, and
		// the check below turns that into end of string.
		int nextIndex = query.indexOf("&", query.indexOf(searchStr));
		// An empty value followed by another parameter, as in "name=&id=3", yields null, while an
		// empty value at the very end yields an empty string.
		if (index == nextIndex) {
			return null;
		}
		if (nextIndex < index) {
			nextIndex = query.length();
		}
		res = URLDecoder.decode(query.substring(index, nextIndex), "UTF-8");
		return res;
	}

	/**
	 * Returns true only after the whole body has been copied. It returns false without reading the
	 * stream when the directory cannot be created or an older file cannot be deleted.
	 */
	private boolean saveUploadedFile(InputStream in, String fileName) throws IOException {
		boolean result = false;
		Log.i("HttpUploadHandler", "filename :" + fileName);
		// The stored name comes from DownloadFiles.getFileName applied to the uploaded name, with
		// ".apk" appended again.
		String actualFileName = DownloadFiles.getFileName(fileName) + ".apk";
		File directory = new File(DownloadFiles.getDownloadDir(BaseApplication.getInstance()));
		if (directory.exists() || directory.mkdirs()) {
			final File file = new File(directory, actualFileName);
			// An existing file with the same name is deleted so the upload replaces it.
			if (!file.exists() || file.delete()) {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) != -1) {
						out.write(b, 0, n);
					}
					out.flush();
				} finally {
					try {
						out.close();
					} finally {
						in.close();
					}
				}
				result = true;

				Log.i("HttpUploadHandler", "file:" + file.getPath());
				// Installation runs on the request thread before handle sets the response body.
				installApkFile(file);
			}
		}
		return result;
	}
	
	/**
	 * Reads the package name, label and version from the saved archive. A file that cannot be
	 * parsed as a package is deleted.
	 */
	private void installApkFile(File file) {
		if (file.getName().endsWith(".apk")) {
			final Context context = BaseApplication.getInstance();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String packageName = packageInfo.applicationInfo.packageName;
				final CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
				// The analytics event is sent before the version check, so uploads skipped below
				// are counted as well.
				AnalyticsEvents.reportRemoteApkInstall(packageName);
				// An equal or newer version is already installed: drop the upload and tell the user
				if (InstallHelper.isInstalled(context, packageName)
						&& InstallHelper.getVersionCode(context, packageName) >= packageInfo.versionCode) {
					file.delete();
					// handle runs on a connection worker thread, so the toast is posted to the
					// main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CustomToast.showLong(context, 
									context.getString(AppResourceIds.StringIds.remote_install_tip, label));
						}
					});
					
					return;
				}
				
				// The file is left in place for the installer; only the skip and error paths
				// delete it.
				InstallHelper.install(context, file.getAbsolutePath(), packageName);
				
			} else {
				Log.e("HttpUploadHandler", "this is not an apk");
				file.delete();
			}
		} else {
			Log.e("HttpUploadHandler", "this is not an apk");
			file.delete();
		}
		
	}
}
