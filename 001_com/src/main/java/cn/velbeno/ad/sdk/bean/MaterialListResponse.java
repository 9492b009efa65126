/*
 * Maps a material list reply: BaseResponse status and msg plus the materialList array, which is
 * null when the key is absent.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 素材列表http返回bean
 */
public class MaterialListResponse extends BaseResponse {
	
	@SerializedName("materialList")
	private List<MaterialInfo> materialList;

	public List<MaterialInfo> getMaterialList() {
		return materialList;
	}

}
