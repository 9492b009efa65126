package com.velbeno.store.utils;

import android.content.Context;
import android.os.Parcel;

import com.velbeno.store.bean.HomeData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The last home layout on disk (tabs with their block groups), so a start whose server answer has
 * no tabs keeps the cached ones. Its version is the time it was written.
 */
public class HomeDataCache {

    private static File file(Context context) {
        return new File(context.getFilesDir(), "home_data");
    }

    public static String getCacheVersion(Context context) {
        File f = file(context);
        return f.exists() ? String.valueOf(f.lastModified()) : "";
    }

    public static HomeData readHomeData(Context context) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Files.readAllBytes(file(context).toPath());
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return HomeData.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static void saveHomeDataAsync(final Context context, final HomeData data) {
        if (data == null) return;
        com.velbeno.store.task.TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                Parcel parcel = Parcel.obtain();
                try (FileOutputStream out = new FileOutputStream(file(context))) {
                    data.writeToParcel(parcel, 0);
                    out.write(parcel.marshall());
                } catch (Exception e) {
                    AppLog.log("HomeDataCache", "save failed: " + e);
                } finally {
                    parcel.recycle();
                }
            }
        }, ThreadPools.ioExecutor);
    }
}
