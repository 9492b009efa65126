package org.zennetra.client;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi") public class LogUtil {

	public static String getTag(
			Class<?> clazz) {
		return "Androidpn_" + clazz.getSimpleName();
	}
	
	/**
	 * 追加一条日志到/sdcard/Download/log/yyyy-MM-dd.txt
	 */
	@SuppressLint("SimpleDateFormat") public static void appendLog(String tag, String content) {
		FileOutputStream bos = null;
		try {
			File file = new File("/sdcard/Download", "log");
			if (!file.exists()) {
				file.mkdirs();
			}

			String fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
			File destFile = new File(file.getAbsolutePath(), fileName + ".txt");
			
			bos = new FileOutputStream(destFile, true);
			bos.write((tag + ":" + content + "\n").getBytes(Charset.forName("UTF-8")));
            bos.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
