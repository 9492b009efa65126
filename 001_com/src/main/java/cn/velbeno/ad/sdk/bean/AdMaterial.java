package cn.velbeno.ad.sdk.bean;

/**
 * 广告素材的接口
 */
public interface AdMaterial {
	
	/**
	 * 获取广告素材url
	 */
	public String getMaterialUrl();
	
	/**
	 * 获取广告素材MD5码
	 */
	public String getMd5();

}
