/*
 * Reads a link and a timeout from a JSON response and renders the link as a QR code image file,
 * sized from two dimension resources. handleResult stores the response and the timeout.
 * postProcess returns false when the response or its link is missing; otherwise it records the
 * path returned by QrcodeUtils.createQrcodeFile.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.zxing.QrcodeUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.BaseResponse;

public class QrCodeLoader extends BaseJsonLoader<QrCodeLoader.QrCodeData> {

    static class QrCodeData extends BaseResponse {
        @SerializedName("weiXinLink")
        private String link;
        @SerializedName("weiXinTimeOut")
        private int timeout;
    }

    /**
     * Null until postProcess has generated the image.
     */
    private String qrCodePath;
    private int timeout;

    private QrCodeData response;

    public String getQrCodePath() {
        return qrCodePath;
    }

    public int getTimeout() {
        return timeout;
    }

    public QrCodeLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(QrCodeData response) throws Exception {
        this.response = response;
        // Copied right away, so getTimeout has a value even when no QR code is produced.
        this.timeout = response.timeout;
        return true;
    }

    @Override
    protected boolean postProcess() {
        if (response == null || response.link == null) {
            return false;
        }

        // getDimensionPixelSize converts each dimension resource to whole pixels for the current
        // screen density.
        int width = context.getResources().getDimensionPixelSize(AppResourceIds.DimenRes.login_phone_qr_width);
        int height = context.getResources().getDimensionPixelSize(AppResourceIds.DimenRes.login_phone_qr_height);
        qrCodePath = QrcodeUtils.createQrcodeFile(context, response.link, width, height, true);
        return true;
    }
}
