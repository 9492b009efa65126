package com.zennetra.skydatareportimpl.area;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennetra.skydatareportimpl.database.DatabaseManager;
import com.zennetra.skydatareportimpl.manager.UploadManager;

/**
 * Looks up the device's area once, from the collector's IP lookup, and stores it.
 */
public final class AreaManager {
    private AreaManager() {
    }

    public static void startObtainAreaTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DatabaseManager.getInstance().obtainAreaInfo() != null) {
                    return;
                }
                try {
                    String answer = UploadManager.request("/area", null);
                    JSONObject data = answer == null ? null : JSON.parseObject(answer).getJSONObject("data");
                    if (data != null) {
                        DatabaseManager.getInstance().save(JSON.toJavaObject(data, AreaInfoTaobao.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "SkyDataArea").start();
    }
}
