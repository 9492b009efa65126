/*
 * Maps the ad list reply onto Gson fields. It holds a list of space items, each pairing a space
 * code with a turn value, a virtual-switch holder listing space codes, and a switch string.
 * Getters return the parsed objects as they are, so any key missing from the JSON comes back null.
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告列表返回bean
 */
public class AdListResponse extends BaseResponse {

    public static class AdSpaceItem {
        @SerializedName("spaceCode")
        private String spaceCode;

        @SerializedName("turn")
        private int turn;

        public int getTurn() {
            return turn;
        }

        public String getSpaceCode() {
            return spaceCode;
        }
    }

    @SerializedName("adVirSwitch")
    private VirtualSwitch virtualSwitch;

    public static class VirtualSwitch{

        @SerializedName("spaceCodeList")
        private List<String> spaceCodeList;

        public List<String> getSpaceCodeList() {
            return spaceCodeList;
        }
    }
    
    @SerializedName("baiduAdSwitch")
    private String baiduSwitch;
    
    @SerializedName("list")
    private List<AdSpaceItem> adList;

    public List<AdSpaceItem> getAdList() {
        return adList;
    }
    
    public String getBaiduSwitch() {
		return baiduSwitch;
	}

    public VirtualSwitch getVirtualSwitch() {
        return virtualSwitch;
    }
}
