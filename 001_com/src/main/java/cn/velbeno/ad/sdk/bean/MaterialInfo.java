/*
 * Represents one ad material parsed by Gson and exposes its URL and md5 through AdMaterial. It
 * implements the raw Comparable, so sorting a collection of materials orders them by ascending
 * width. Every other member only returns a parsed field.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 广告素材
 */
public class MaterialInfo implements AdMaterial, Comparable {

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("materialUrl")
    private String materialUrl;

    @SerializedName("md5")
    private String md5;

    @SerializedName("action")
    private String action;

    @SerializedName("materialId")
    private String materialId;
    
    /**
     * 广告素材时长
     */
    @SerializedName("duration")
    private int duration;
    
    /**
     * 素材类型
     */
    @SerializedName("materialType")
    private int materialType;
    
    /**
     * 广告位id
     */
    @SerializedName("spaceCode")
    private String spaceCode;

    /**
     * Returns -1, 0 or 1 from the Integer comparison. For widths 1280 against 1920 it gives -1, so
     * the narrower material sorts first.
     */
    public int compareWidth(MaterialInfo info) {
        return Integer.valueOf(this.width).compareTo(info.getWidth());
    }

    /**
     * Casts its argument, so comparing against anything that is not a MaterialInfo throws
     * ClassCastException, and null throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWidth((MaterialInfo) another);
    }

    public String getMaterialId() {
        return materialId;
    }
    
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getMaterialUrl() {
        return materialUrl;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    public int getDuration() {
		return duration;
	}

	public int getMaterialType() {
		return materialType;
	}

	public String getSpaceCode() {
		return spaceCode;
	}

	public String getAction() {
		return action;
	}
}
