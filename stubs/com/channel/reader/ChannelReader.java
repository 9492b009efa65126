// Stand-in for the channel reader library: reads the APK's channel, else the default.
package com.channel.reader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel reader library: reads the distribution channel written into the APK
 * as META-INF/channel, else the manifest meta-data UMENG_CHANNEL, else returns the default.
 */
public final class ChannelReader {
    private ChannelReader() {
    }

    public static String readChannel(Context context, String defaultChannel) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/channel");
            if (entry != null) {
                String channel = new Scanner(apk.getInputStream(entry), "UTF-8").useDelimiter("\\A").next().trim();
                if (!channel.isEmpty()) {
                    return channel;
                }
            }
        } catch (Exception e) {
            // no APK to read, or no channel in it
        }
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.getString("UMENG_CHANNEL") != null) {
                return meta.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        return defaultChannel;
    }
}
