/*
 * Holds one search-keyword ad as a plain Gson-mapped bean: the ad key, the keyword that triggers
 * it and the URL to open. All three fields can be read and written through getters and setters.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索关键字相关广告bean
 */
public class SearchAdInfo {
	
	/**
	 * 广告id
	 */
	@SerializedName("adKey")
	private String adKey;
	
	/**
	 * 搜索关键字
	 */
	@SerializedName("searchKey")
	private String searchKey;
	
	/**
	 * 跳转url
	 */
	@SerializedName("url")
	private String url;

	public String getAdKey() {
		return adKey;
	}

	public void setAdKey(String adKey) {
		this.adKey = adKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
