/*
 * Builds the GET that reports this client's SDK level, package name, version code and channel to
 * the client-version endpoint. getParams extends the base parameter map and adds the
 * signing-certificate SHA-1 of the running package only when one could be read.
 */
package com.velbeno.store.request;

import com.velbeno.store.utils.CommonUtils;
import com.velbeno.clientcommon.util.ChannelUtil;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 服务器更新
 * 
  * 
 */
public class ClientVersionRequest extends BaseStoreRequest {

    public ClientVersionRequest(Context mContext, ClientResponse response) {
        super(mContext, response);

    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/oms/download/clientVersion.action");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();

        params.put("sdkLevel", ChannelUtil.getSdkVersion());
        params.put("pkgName", ChannelUtil.getPackageName(mContext));
        params.put("verCode", String.valueOf(CommonUtils.getVersionCode(mContext)));
        params.put("channelCode", ChannelUtil.getChannel(mContext));
        // A failed lookup leaves null here, which goes through the ParamUtils.isEmpty check, so
        // signatureFingerprint is added only for a non-empty value.
        String signatureFingerprint = getSignatureFingerprint();
        if (!ParamUtils.isEmpty(signatureFingerprint)) {
            params.put("signatureFingerprint", signatureFingerprint);
        }
        return params;
    }
    
    /**
     * Looks up by mContext.getPackageName(), prints and swallows any exception, and then returns
     * null.
     */
    private String getSignatureFingerprint() {
        String hex = null;
        try {
            hex = InstallHelper.getSignatureSha1(mContext, mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

}
