/*
 * Answers with JSON of the form {"storage":"<size>"} for the download directory. formatStorage
 * takes the first element of the storage info for that directory. formatSize scales it by powers
 * of 1024 into the largest fitting unit, rounded to one decimal place.
 */
package com.velbeno.store.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.BaseApplication;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * 返回下载目录的存储空间信息
 */
public class StorageHandler implements HttpRequestHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException {
        Log.i("StroreageHandler", "target:" + URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8"));

        response.setStatusCode(HttpStatus.SC_OK);
        response.setHeader("Content-Type", "application/json");// 重要

        String returnStr = "{\"storage\":\""
                + formatStorage(BaseApplication.getInstance(),
                DownloadFiles.getDownloadDir(BaseApplication.getInstance())) + "\"}";
        response.setEntity(new StringEntity(returnStr, "UTF-8"));

    }

    /**
     * The thresholds are strict, so exactly 1024 bytes gives 1.0KB. For example, 1572864 is 1.5 ×
     * 1048576 and gives 1.5MB, and 500 gives 500.0Byte.
     */
    public static String formatSize(double fileSize) {
        StringBuilder sizeString = new StringBuilder();
        double KB = 1024;
        double MB = KB * KB;
        double GB = KB * MB;
        double TB = KB * GB;

        if (fileSize < KB) {
            sizeString.append(roundToOneDecimal(fileSize)).append("Byte");
        } else if (fileSize < MB) {
            sizeString.append(roundToOneDecimal(fileSize / KB)).append("KB");
        } else if (fileSize < GB) {
            sizeString.append(roundToOneDecimal(fileSize / MB)).append("MB");
        } else if (fileSize < TB) {
            sizeString.append(roundToOneDecimal(fileSize / GB)).append("GB");
        } else {
            sizeString.append(roundToOneDecimal(fileSize / TB)).append("TB");
        }
        return sizeString.toString();
    }

    /**
     * Rounding is HALF_UP on the exact binary value of the double, so 2.25 becomes 2.3 but 0.15,
     * stored just below 0.15, becomes 0.1. The result is narrowed to float before printing.
     */
    private static float roundToOneDecimal(double num) {
        BigDecimal bigDecimal = new BigDecimal(num);

        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 获取存储空间的方法需要API 18+
     */
    @TargetApi(18)
    public static String formatStorage(Context context, String localUrl) {
        // Index 0 of the storage info array is the value reported. @TargetApi only silences lint
        // and does not guard the call on older API levels.
        return formatSize(DownloadFiles.getStorageInfo(context, localUrl)[0]);
    }
}
