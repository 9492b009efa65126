/*
 * Builds the POST whose body asks the store server which apps have upgrades, either for one
 * installed package or for a prepared batch. A caller sets packageName or jsonBody after
 * construction and before the body is built. getBody reads whichever is present, preferring the
 * single package, and getParams supplies no query map.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.bean.AppListBody;
import com.velbeno.store.utils.UrlConfig;

import java.util.ArrayList;

/**
 * 批量获取应用更新情况 POST
 * 
  */
public class CheckAppsUpgradeRequest extends BaseStoreRequest {
    
    private String packageName;//查询指定包名的更新
    private String jsonBody;//批量查询json串

    public CheckAppsUpgradeRequest(Context mContext, ClientResponse response) {
        super(mContext, response);
    }
    
    public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    
    public void setJsonBody(String jsonBody) {
    	this.jsonBody = jsonBody;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/manualCheckAppsUpgrade");
    }

	@Override
	protected ArrayMap<String, String> getParams() {
		return null;
	}

    @Override
    protected byte[] getBody() {
    	// Stays null when both inputs are empty, so no body bytes are produced in that case.
    	byte[] result = null;
    	// A non-empty packageName wins even if jsonBody was also set; the single entry carries the
    	// installed version code and signature SHA-1, and the signature is null when its lookup
    	// throws.
    	if(!TextUtils.isEmpty(packageName)) {
    		AppListBody body = new AppListBody();
    		AppListBody.AppListEntry entry = new AppListBody.AppListEntry();
    		entry.setPackageName(packageName);
    		entry.setVersionCode(InstallHelper.getVersionCode(mContext, packageName));
    		entry.setSignatureSha1(getSignature(packageName));
    		ArrayList<AppListBody.AppListEntry> list = new ArrayList<AppListBody.AppListEntry>();
    		list.add(entry);
    		body.setAppList(list);
        	String json = "json=" + new Gson().toJson(body);
        	result = json.getBytes();
    	} else if(!TextUtils.isEmpty(jsonBody)) {
    		// jsonBody is used as given after the json= prefix, without being parsed or
    		// re-serialised.
    		String json = "json=" + jsonBody;
            result = json.getBytes();
    	}
        return result;
    }
    
    /**
     * Prints any exception from the SHA-1 lookup and returns null, so building the body continues.
     */
    private String getSignature(String packageName) {
		String signatrue = null;
		try {
			signatrue = InstallHelper.getSignatureSha1(mContext, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signatrue;
	}

}
