package com.velbeno.store.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage volumes (internal and removable) as absolute paths.
 */
public class StoragePathProvider {

    private final Context context;

    public StoragePathProvider(Context context) {
        this.context = context;
    }

    public List<String> getVolumePaths() {
        List<String> paths = new ArrayList<String>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return paths;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null && dir.canRead()) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }
}
